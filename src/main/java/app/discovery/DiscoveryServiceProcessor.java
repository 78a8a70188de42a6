/*
 * Serves a Thrift RPC interface. It reads one call at a time from an input protocol, routes it by
 * method name to a DeviceService handler, and writes the reply to an output protocol. Each branch
 * keeps the same order: decode the argument struct completely, close the input message, invoke the
 * handler, write a reply whose result struct holds at most one field, then flush the transport.
 * Arguments come either from an argument object's own read method or from an inline field loop
 * that keeps only field id 1. Unknown method names and protocol errors are answered with an
 * application exception message instead of a normal reply.
 */
package app.discovery;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Keeps no per-call state in fields. Everything decoded for a call lives in local variables of
 * dispatch, and the handler is the only object shared between calls.
 */
public final class DiscoveryServiceProcessor<I extends DeviceService> implements TProcessor {
    /**
     * Every recognized method name ends in exactly one call on this handler. It is public and not
     * checked for null here, so whatever is assigned at call time is what dispatch uses.
     */
    public DeviceService handler;

    /**
     * Stores the given implementation as the handler without copying or validating it.
     */
    public DiscoveryServiceProcessor(DeviceService iface) {
        this.handler = iface;
    }

    /**
     * Discards the boolean from dispatch. A protocol error has already been answered with an
     * exception message by the time dispatch returns false, so the caller only sees exceptions
     * that dispatch itself rethrows.
     */
    @Override
    public final void process(TProtocol iProt, TProtocol oProt) throws TException {
        dispatch(iProt, oProt);
    }

    /**
     * Reads one call from the input protocol, invokes the handler and writes the reply.
     * Returns false when the request could not be parsed.
     */
    public final boolean dispatch(TProtocol iprot, TProtocol oprot) throws TException {
        // The message header carries the method name and the sequence id. Every reply
        // and every error reply echoes the sequence id so the caller can pair it with its request.
        TMessage message = iprot.readMessageBegin();
        // Captured before the try block, together with message, so the catch handler can still
        // address its exception reply to the right request.
        int seqid = message.seqid;
        // Only TProtocolException is caught below. Transport failures and anything thrown by the
        // handler leave dispatch without a reply being written for this call.
        try {
            // Reused by every inline argument loop below to hold the current field header.
            TField field;
            // Decodes the arguments through a LookupReply object, passes its endpoint and names to
            // reregisterLocalService, and returns the resulting Endpoint as the single result
            // field.
            if (message.name.equals("registerService")) {
                LookupReply args = new LookupReply();
                args.read(iprot);
                iprot.readMessageEnd();
                // The handler runs only after readMessageEnd, so the input is already positioned
                // at the next message even if the reply fails to write.
                Endpoint result = this.handler.reregisterLocalService(args.endpoint, args.names);
                // The reply uses message type 2 and the same method name as the request. The
                // result struct is begun here and ended by writeStructEnd after the field stop.
                oprot.writeMessageBegin(new TMessage("registerService", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                // A null result writes no field at all, so the client receives an empty result
                // struct rather than an explicit null value.
                if (result != null) {
                    oprot.writeFieldBegin(ConnectionInfoFields.extraField);
                    result.write(oprot);
                    oprot.writeFieldEnd();
                }
                // The stop marker is what tells the reader the struct has no more fields. It is
                // written even when no result field was written.
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                // Flushing here pushes the whole reply out before dispatch returns. Without it a
                // buffered transport could hold the reply until a later call.
                oprot.getTransport().flush();
            } else if (message.name.equals("deregisterService")) {
                // Stays null unless field 1 arrives with struct type. In that case
                // unpublishLocalService receives null.
                Endpoint endPoint = null;
                iprot.readStructBegin();
                // Standard argument loop: read field headers until the stop marker, decode the one
                // expected field, and skip everything else, so unknown fields from a different
                // client version do not break parsing.
                while (true) {
                    field = iprot.readFieldBegin();
                    // Type 0 is the Thrift stop marker that ends the argument struct; any other
                    // type means another field follows.
                    if (field.type == (byte) 0) {
                        break;
                    }
                    // Only field id 1 is recognized. Any other id is skipped whole, including
                    // nested structs or lists, via TProtocolUtil.skip.
                    switch (field.id) {
                        case (short) 1:
                            // Type 12 is a struct. A field 1 of any other type is skipped and the
                            // argument stays null, rather than being read with the wrong decoder.
                            if (field.type != (byte) 12) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            // A fresh object is decoded for each occurrence, so if field 1 appears
                            // twice the later value replaces the earlier one.
                            Endpoint endPoint2 = new Endpoint();
                            endPoint2.read(iprot);
                            endPoint = endPoint2;
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    // Called after every field, decoded or skipped, to keep the protocol's field
                    // framing balanced.
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                this.handler.unpublishLocalService(endPoint);
                // The reply for this void-style call is an empty result struct. It still carries
                // the request's sequence id so the client knows the call finished.
                oprot.writeMessageBegin(new TMessage("deregisterService", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("registerCallback")) {
                ServiceRecord args2 = new ServiceRecord();
                args2.read(iprot);
                iprot.readMessageEnd();
                DeviceCallback result2 = this.handler.createDataExporter(args2.name, args2.domain, args2.ttl, args2.port, args2.flags);
                oprot.writeMessageBegin(new TMessage("registerCallback", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                if (result2 != null) {
                    oprot.writeFieldBegin(CallbackRegistrationFields.resultField);
                    result2.write(oprot);
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("deregisterCallback")) {
                // Same single-field loop as deregisterService, but field 1 is decoded as a
                // DeviceCallback. If it is missing or has the wrong type, clearUserListener
                // receives null.
                DeviceCallback key = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 12) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            DeviceCallback key2 = new DeviceCallback();
                            key2.read(iprot);
                            key = key2;
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                this.handler.clearUserListener(key);
                oprot.writeMessageBegin(new TMessage("deregisterCallback", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("getLocalRegisteredServices")) {
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                // The reply lists the endpoints returned by getRemoteServices. A null list writes
                // no field, while an empty list writes a list with zero elements.
                List<Endpoint> result3 = this.handler.getRemoteServices();
                oprot.writeMessageBegin(new TMessage("getLocalRegisteredServices", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                if (result3 != null) {
                    oprot.writeFieldBegin(DiscoveryFieldTypes.namesField);
                    // The list header declares struct elements and the count taken from size()
                    // before any element is written. For three endpoints the header says 3 and
                    // exactly three struct writes follow, so the collection must not change during
                    // the loop.
                    oprot.writeListBegin(new TList((byte) 12, result3.size()));
                    for (Endpoint endpoint : result3) {
                        endpoint.write(oprot);
                    }
                    oprot.writeListEnd();
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("search")) {
                RemoveRequest args3 = new RemoveRequest();
                args3.read(iprot);
                iprot.readMessageEnd();
                this.handler.publishLocalService(args3.endpoint, args3.names);
                oprot.writeMessageBegin(new TMessage("search", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("searchAll")) {
                RegisterRequest args4 = new RegisterRequest();
                args4.read(iprot);
                iprot.readMessageEnd();
                this.handler.replaceLocalService(args4.endpoint, args4.names, args4.active);
                oprot.writeMessageBegin(new TMessage("searchAll", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("cancelSearch")) {
                // Stays null unless field 1 arrives as a list. Type 15 is the Thrift list type, so
                // setDeviceList can receive null.
                ArrayList<String> ids = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 15) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            // The header's size drives both the initial capacity and the loop
                            // count. For a size of 2, exactly two strings are read before
                            // readListEnd.
                            TList listHeader = iprot.readListBegin();
                            ids = new ArrayList<>(listHeader.size);
                            for (int i = 0; i < listHeader.size; i++) {
                                // Each element is read as a string without checking the element
                                // type recorded in the list header.
                                ids.add(iprot.readString());
                            }
                            iprot.readListEnd();
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                this.handler.setDeviceList(ids);
                oprot.writeMessageBegin(new TMessage("cancelSearch", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("addRegistrarListener")) {
                // Decodes field 1 as a DeviceCallback and passes it, or null if absent, to
                // addUserListener. The reply is empty.
                DeviceCallback consumer = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 12) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            DeviceCallback consumer2 = new DeviceCallback();
                            consumer2.read(iprot);
                            consumer = consumer2;
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                this.handler.addUserListener(consumer);
                oprot.writeMessageBegin(new TMessage("addRegistrarListener", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("removeRegistrarListener")) {
                // Mirrors addRegistrarListener but calls removeUserListener with the decoded
                // DeviceCallback or null.
                DeviceCallback consumer3 = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 12) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            DeviceCallback consumer4 = new DeviceCallback();
                            consumer4.read(iprot);
                            consumer3 = consumer4;
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                this.handler.removeUserListener(consumer3);
                oprot.writeMessageBegin(new TMessage("removeRegistrarListener", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("getKnownDevices")) {
                // The optional ServiceFilter in field 1 is passed to findServices. A missing
                // filter reaches the handler as null.
                ServiceFilter filter = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 12) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            ServiceFilter filter2 = new ServiceFilter();
                            filter2.read(iprot);
                            filter = filter2;
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                List<Device2> result4 = this.handler.findServices(filter);
                oprot.writeMessageBegin(new TMessage("getKnownDevices", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                // The Device2 list is written under ServiceListFields.namesField as a list of
                // structs. A null result writes no field.
                if (result4 != null) {
                    oprot.writeFieldBegin(ServiceListFields.namesField);
                    oprot.writeListBegin(new TList((byte) 12, result4.size()));
                    for (Device2 device : result4) {
                        device.write(oprot);
                    }
                    oprot.writeListEnd();
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("verifyConnectivity")) {
                // Decodes a ServiceList argument object and passes its services to setDevices. The
                // reply is empty.
                ServiceList args5 = new ServiceList();
                args5.read(iprot);
                iprot.readMessageEnd();
                this.handler.setDevices(args5.services);
                oprot.writeMessageBegin(new TMessage("verifyConnectivity", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("getFilteredServices")) {
                // Same filter decoding as getKnownDevices, but the filter goes to queryServices
                // and the reply lists Endpoint structs under ListFieldTypes.namesField.
                ServiceFilter filter3 = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 12) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            ServiceFilter filter4 = new ServiceFilter();
                            filter4.read(iprot);
                            filter3 = filter4;
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                List<Endpoint> result5 = this.handler.queryServices(filter3);
                oprot.writeMessageBegin(new TMessage("getFilteredServices", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                if (result5 != null) {
                    oprot.writeFieldBegin(ListFieldTypes.namesField);
                    oprot.writeListBegin(new TList((byte) 12, result5.size()));
                    for (Endpoint endpoint : result5) {
                        endpoint.write(oprot);
                    }
                    oprot.writeListEnd();
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("getAllServices")) {
                // Takes no arguments. After skipping any fields, listDevices supplies
                // DeviceServices structs written under DiscoveryFieldTypes.listField.
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                List<DeviceServices> result6 = this.handler.listDevices();
                oprot.writeMessageBegin(new TMessage("getAllServices", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                if (result6 != null) {
                    oprot.writeFieldBegin(DiscoveryFieldTypes.listField);
                    oprot.writeListBegin(new TList((byte) 12, result6.size()));
                    for (DeviceServices services : result6) {
                        services.write(oprot);
                    }
                    oprot.writeListEnd();
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("getServicesByDevice")) {
                // Field 1 is decoded as a Device2. getServicesForDevice receives it, or null, and
                // its endpoint list is written under ResponseFieldIds.RESPONSE_LIST_DESC.
                Device2 device = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 12) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            Device2 device2 = new Device2();
                            device2.read(iprot);
                            device = device2;
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                List<Endpoint> result7 = this.handler.getServicesForDevice(device);
                oprot.writeMessageBegin(new TMessage("getServicesByDevice", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                if (result7 != null) {
                    oprot.writeFieldBegin(ResponseFieldIds.RESPONSE_LIST_DESC);
                    oprot.writeListBegin(new TList((byte) 12, result7.size()));
                    for (Endpoint endpoint : result7) {
                        endpoint.write(oprot);
                    }
                    oprot.writeListEnd();
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("getDevice")) {
                // Type 11 is the Thrift string type. A missing field 1 or one of any other type
                // leaves name null for getDevice.
                String name = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 11) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            name = iprot.readString();
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                Device2 result8 = this.handler.getDevice(name);
                oprot.writeMessageBegin(new TMessage("getDevice", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                // A found device is written as a struct under LookupRequestFields.innerField. A
                // null result leaves the result struct empty.
                if (result8 != null) {
                    oprot.writeFieldBegin(LookupRequestFields.innerField);
                    result8.write(oprot);
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("getDevicesAndAllExplorerRoutes")) {
                // Takes no arguments. getLocalServices supplies the DeviceServices list written
                // under LookupReplyFields.namesField.
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                List<DeviceServices> result9 = this.handler.getLocalServices();
                oprot.writeMessageBegin(new TMessage("getDevicesAndAllExplorerRoutes", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                if (result9 != null) {
                    oprot.writeFieldBegin(LookupReplyFields.namesField);
                    oprot.writeListBegin(new TList((byte) 12, result9.size()));
                    for (DeviceServices services : result9) {
                        services.write(oprot);
                    }
                    oprot.writeListEnd();
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("getConnectionInfo")) {
                // Reads field 1 as a string id, calls getSubscriptionById, and writes a non-null
                // ServiceInfo under ConnectionInfoFields.payloadField.
                String id = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 11) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            id = iprot.readString();
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                ServiceInfo result10 = this.handler.getSubscriptionById(id);
                oprot.writeMessageBegin(new TMessage("getConnectionInfo", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                if (result10 != null) {
                    oprot.writeFieldBegin(ConnectionInfoFields.payloadField);
                    result10.write(oprot);
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("getConnectionInfo2")) {
                // Same string decoding as getConnectionInfo, but the lookup is
                // getSubscriptionByName and the result goes under
                // ThriftFieldConstants.SUCCESS_FIELD.
                String name2 = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 11) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            name2 = iprot.readString();
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                ServiceInfo result11 = this.handler.getSubscriptionByName(name2);
                oprot.writeMessageBegin(new TMessage("getConnectionInfo2", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                if (result11 != null) {
                    oprot.writeFieldBegin(ThriftFieldConstants.SUCCESS_FIELD);
                    result11.write(oprot);
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("clearDiscoveredCache")) {
                // Takes no arguments and calls disconnect. The reply is empty once the handler
                // returns.
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                this.handler.disconnect();
                oprot.writeMessageBegin(new TMessage("clearDiscoveredCache", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("getAvailableExplorers")) {
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, field.type);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                // The result is a list of strings, so the header uses element type 11 and each
                // element is written with writeString rather than a struct write.
                List<String> result12 = this.handler.getAllServices();
                oprot.writeMessageBegin(new TMessage("getAvailableExplorers", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                if (result12 != null) {
                    oprot.writeFieldBegin(ResultFieldIds.RESULT_EXCEPTION_DESC);
                    oprot.writeListBegin(new TList((byte) 11, result12.size()));
                    for (String explorer : result12) {
                        oprot.writeString(explorer);
                    }
                    oprot.writeListEnd();
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("setDiscoverable")) {
                // Decodes a ConfigRecord argument object and passes its count, names and flag to
                // updateServices. The reply is empty.
                ConfigRecord args6 = new ConfigRecord();
                args6.read(iprot);
                iprot.readMessageEnd();
                this.handler.updateServices(args6.count, args6.names, args6.flag);
                oprot.writeMessageBegin(new TMessage("setDiscoverable", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("registerDataExporter")) {
                // Decodes a LookupRequest argument object and passes its endpoint and names to
                // refreshLocalService. The reply is empty.
                LookupRequest args7 = new LookupRequest();
                args7.read(iprot);
                iprot.readMessageEnd();
                this.handler.refreshLocalService(args7.endpoint, args7.names);
                oprot.writeMessageBegin(new TMessage("registerDataExporter", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("deregisterDataExporter")) {
                // Field 1 is decoded as an Endpoint and handed, or null, to withdrawLocalService.
                // The reply is empty.
                Endpoint endPoint3 = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 12) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            Endpoint endPoint4 = new Endpoint();
                            endPoint4.read(iprot);
                            endPoint3 = endPoint4;
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                this.handler.withdrawLocalService(endPoint3);
                oprot.writeMessageBegin(new TMessage("deregisterDataExporter", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("whisperlinkConsumerInit")) {
                // Field 1 is read as a string and passed, or null, to removeDevice. The reply is
                // empty.
                String name3 = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 11) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            name3 = iprot.readString();
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                this.handler.removeDevice(name3);
                oprot.writeMessageBegin(new TMessage("whisperlinkConsumerInit", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (message.name.equals("getAppId")) {
                // Field 1 is read as a string for getDeviceAlias. A non-null alias is written as a
                // string field under ResponseFieldIds.RESPONSE_STRING_DESC.
                String name4 = null;
                iprot.readStructBegin();
                while (true) {
                    field = iprot.readFieldBegin();
                    if (field.type == (byte) 0) {
                        break;
                    }
                    switch (field.id) {
                        case (short) 1:
                            if (field.type != (byte) 11) {
                                TProtocolUtil.skip(iprot, field.type);
                                break;
                            }
                            name4 = iprot.readString();
                            break;
                        default:
                            TProtocolUtil.skip(iprot, field.type);
                            break;
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                String result13 = this.handler.getDeviceAlias(name4);
                oprot.writeMessageBegin(new TMessage("getAppId", (byte) 2, seqid));
                oprot.writeStructBegin(new TStruct());
                if (result13 != null) {
                    oprot.writeFieldBegin(ResponseFieldIds.RESPONSE_STRING_DESC);
                    oprot.writeString(result13);
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else {
                // Unknown method: skip the arguments and reply with an exception message
                TProtocolUtil.skip(iprot, (byte) 12);
                // Skipping the arguments as one struct and closing the message leaves the input
                // aligned on the next call, so the connection stays usable after a bad name.
                iprot.readMessageEnd();
                // Code 1 is the Thrift unknown-method application error. The message embeds the
                // requested name, for example "Invalid method name: 'foo'".
                TApplicationException x = new TApplicationException(1, "Invalid method name: '" + message.name + "'");
                // Message type 3 marks an exception reply. It reuses the request's name and
                // sequence id so the client can match it to its call.
                oprot.writeMessageBegin(new TMessage(message.name, (byte) 3, seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
            // Reached after every branch, including an unknown method name. Only a caught protocol
            // error makes dispatch return false.
            return true;
        } catch (TProtocolException e) {
            // Closes the input message after a decode failure so the exception reply can follow.
            // Data left unread from the failed message is not skipped here.
            iprot.readMessageEnd();
            // Code 7 is the Thrift protocol-error application code. The exception's own message is
            // passed through to the client.
            TApplicationException x2 = new TApplicationException(7, e.getMessage());
            oprot.writeMessageBegin(new TMessage(message.name, (byte) 3, seqid));
            x2.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            // Returning false marks an argument struct that could not be decoded, after the client
            // has already been sent an exception message.
            return false;
        }
    }
}
