/*
 * Serves one Thrift call per process invocation on the server side. It reads the message header,
 * picks a branch by method name, decodes that method's argument struct from iprot, and calls the
 * matching method on the wrapped iface. It then writes a reply under the caller's seqid to oprot
 * and flushes the transport. In every branch the request, including readMessageEnd, is fully read
 * before iface runs and before any reply is written. An unknown name or undecodable arguments
 * produce an exception message instead of a reply, and no state is kept between calls apart from
 * the iface reference.
 */
package app.discovery;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class DeviceServiceProcessor<I extends Iface> implements TProcessor {
    /**
     * Target of every dispatched call; it is public and not final, so reassigning it redirects
     * later calls.
     */
    public Iface iface;

    /**
     * The iface is stored unchecked, so a null here fails only when the first call reaches
     * this.iface.
     */
    public DeviceServiceProcessor(Iface iface) {
        this.iface = iface;
    }

    /**
     * Reads one call, dispatches it by method name and writes the reply.
     */
    @Override
    public final void process(TProtocol iprot, TProtocol oprot) throws TException {
        // Declared once for the whole method; the getFullDeviceInfo and getLocalService branches
        // use them respectively.
        Device2 result;
        Endpoint sei;
        // The header supplies the method name used for dispatch and the seqid that every reply or
        // exception below echoes back, so the client can match the answer to its request.
        TMessage msg = iprot.readMessageBegin();
        try {
            TField f;
            if (msg.name.equals("getFullDeviceInfo")) {
                iprot.readStructBegin();
                // This method takes no arguments: every incoming field, whatever its id, is
                // skipped until a field of type 0, Thrift's STOP, ends the struct.
                while (true) {
                    f = iprot.readFieldBegin();
                    if (f.type == (byte) 0) {
                        break;
                    }
                    TProtocolUtil.skip(iprot, f.type);
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                result = this.iface.getFullDeviceInfo();
                // Message type 2 is Thrift's REPLY; a null result leaves the result struct holding
                // only its stop field.
                oprot.writeMessageBegin(new TMessage("getFullDeviceInfo", (byte) 2, msg.seqid));
                oprot.writeStructBegin(new TStruct());
                if (result != null) {
                    // The result goes out under the DiscoveryFieldTypes.outerField descriptor, and
                    // the client must read that same field id to find it.
                    oprot.writeFieldBegin(DiscoveryFieldTypes.outerField);
                    result.write(oprot);
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                // The flush pushes the buffered reply to the peer; without it a buffered transport
                // could hold the reply back.
                oprot.getTransport().flush();
            } else if (msg.name.equals("registerUserListener")) {
                // Defaults for omitted fields: with no field 1, iface receives a null callback,
                // and with no field 2, syncData stays false.
                DeviceCallback deviceCallback = null;
                boolean syncData = false;
                iprot.readStructBegin();
                while (true) {
                    f = iprot.readFieldBegin();
                    if (f.type == (byte) 0) {
                        break;
                    }
                    // Field 1 must be a struct (type 12) and field 2 a bool (type 2); a known id
                    // with the wrong type is skipped instead of rejected, so that argument keeps
                    // its default.
                    switch (f.id) {
                        case 1:
                            if (f.type == (byte) 12) {
                                deviceCallback = new DeviceCallback();
                                deviceCallback.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, f.type);
                            }
                            break;
                        case 2:
                            if (f.type == (byte) 2) {
                                syncData = iprot.readBool();
                            } else {
                                TProtocolUtil.skip(iprot, f.type);
                            }
                            break;
                        default:
                            TProtocolUtil.skip(iprot, f.type);
                    }
                    // readFieldEnd runs after every non-stop field, skipped ones included, to keep
                    // the protocol's field state in step.
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                // Nothing is returned, so the reply struct carries only its stop field.
                this.iface.registerUserListener(deviceCallback, syncData);
                oprot.writeMessageBegin(new TMessage("registerUserListener", (byte) 2, msg.seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (msg.name.equals("deregisterUserListener")) {
                DeviceCallback deviceCallback = null;
                iprot.readStructBegin();
                while (true) {
                    f = iprot.readFieldBegin();
                    if (f.type == (byte) 0) {
                        // Same scheme with a single argument: only a struct at id 1 becomes the
                        // callback, and anything else is skipped.
                        break;
                    } else if (f.id != 1) {
                        TProtocolUtil.skip(iprot, f.type);
                    } else if (f.type == (byte) 12) {
                        deviceCallback = new DeviceCallback();
                        deviceCallback.read(iprot);
                    } else {
                        TProtocolUtil.skip(iprot, f.type);
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                this.iface.deregisterUserListener(deviceCallback);
                oprot.writeMessageBegin(new TMessage("deregisterUserListener", (byte) 2, msg.seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (msg.name.equals("getCurrentUserInfo")) {
                boolean syncData = false;
                iprot.readStructBegin();
                while (true) {
                    f = iprot.readFieldBegin();
                    if (f.type == (byte) 0) {
                        break;
                    } else if (f.id != 1) {
                        TProtocolUtil.skip(iprot, f.type);
                    } else if (f.type == (byte) 2) {
                        // Only a bool at id 1 sets syncData; a string sent at id 1, for example,
                        // is skipped and syncData stays false.
                        syncData = iprot.readBool();
                    } else {
                        TProtocolUtil.skip(iprot, f.type);
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                UserInfo userInfo = this.iface.getCurrentUserInfo(syncData);
                oprot.writeMessageBegin(new TMessage("getCurrentUserInfo", (byte) 2, msg.seqid));
                oprot.writeStructBegin(new TStruct());
                // UserInfo is written inline here, not through a write method: a nested struct
                // with its own stop field inside the result field.
                if (userInfo != null) {
                    oprot.writeFieldBegin(LookupRequestFields.outerField);
                    oprot.writeStructBegin(new TStruct());
                    // Each of the three strings is written only when non-null, so a UserInfo with
                    // only userId set yields a struct of one field followed by stop.
                    if (userInfo.userId != null) {
                        oprot.writeFieldBegin(UserInfo.USER_ID_DESC);
                        oprot.writeString(userInfo.userId);
                        oprot.writeFieldEnd();
                    }
                    if (userInfo.firstName != null) {
                        oprot.writeFieldBegin(UserInfo.FIRST_NAME_DESC);
                        oprot.writeString(userInfo.firstName);
                        oprot.writeFieldEnd();
                    }
                    if (userInfo.lastName != null) {
                        oprot.writeFieldBegin(UserInfo.LAST_NAME_DESC);
                        oprot.writeString(userInfo.lastName);
                        oprot.writeFieldEnd();
                    }
                    oprot.writeFieldStop();
                    oprot.writeStructEnd();
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (msg.name.equals("getLocalService")) {
                String serviceId = null;
                iprot.readStructBegin();
                while (true) {
                    f = iprot.readFieldBegin();
                    if (f.type == (byte) 0) {
                        break;
                    } else if (f.id != 1) {
                        TProtocolUtil.skip(iprot, f.type);
                    } else if (f.type == (byte) 11) {
                        serviceId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, f.type);
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                sei = this.iface.getLocalService(serviceId);
                oprot.writeMessageBegin(new TMessage("getLocalService", (byte) 2, msg.seqid));
                oprot.writeStructBegin(new TStruct());
                if (sei != null) {
                    // A null endpoint from iface yields an empty result struct, with no field
                    // written.
                    oprot.writeFieldBegin(ResponseFieldIds.RESPONSE_STRUCT_DESC);
                    sei.write(oprot);
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (msg.name.equals("getDeviceServices")) {
                iprot.readStructBegin();
                while (true) {
                    f = iprot.readFieldBegin();
                    // Here the reply is written inside the loop once STOP arrives and the loop
                    // then breaks, keeping the same order as the other branches: finish reading,
                    // call iface, write, flush.
                    if (f.type == (byte) 0) {
                        iprot.readStructEnd();
                        iprot.readMessageEnd();
                        DeviceServices deviceServices = this.iface.getDeviceServices();
                        oprot.writeMessageBegin(new TMessage("getDeviceServices", (byte) 2, msg.seqid));
                        oprot.writeStructBegin(new TStruct());
                        if (deviceServices != null) {
                            oprot.writeFieldBegin(ServiceListFields.outerField);
                            deviceServices.write(oprot);
                            oprot.writeFieldEnd();
                        }
                        oprot.writeFieldStop();
                        oprot.writeStructEnd();
                        oprot.writeMessageEnd();
                        oprot.getTransport().flush();
                        break;
                    } else {
                        // Every field sent before STOP is skipped, since this method takes no
                        // arguments.
                        TProtocolUtil.skip(iprot, f.type);
                        iprot.readFieldEnd();
                    }
                }
            } else if (msg.name.equals("exchangeDeviceServices")) {
                DeviceServices services = null;
                String serviceId = null;
                iprot.readStructBegin();
                while (true) {
                    f = iprot.readFieldBegin();
                    if (f.type == (byte) 0) {
                        break;
                    }
                    // Field 1 is the DeviceServices struct and field 2 the serviceId string; they
                    // may arrive in either order, and a repeated id overwrites the value read
                    // earlier.
                    switch (f.id) {
                        case 1:
                            if (f.type == (byte) 12) {
                                services = new DeviceServices();
                                services.read(iprot);
                            } else {
                                TProtocolUtil.skip(iprot, f.type);
                            }
                            break;
                        case 2:
                            if (f.type == (byte) 11) {
                                serviceId = iprot.readString();
                            } else {
                                TProtocolUtil.skip(iprot, f.type);
                            }
                            break;
                        default:
                            TProtocolUtil.skip(iprot, f.type);
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                // Either argument may be null when absent from the request, and both are passed on
                // as they are.
                DeviceServices result2 = this.iface.exchangeDeviceServices(services, serviceId);
                oprot.writeMessageBegin(new TMessage("exchangeDeviceServices", (byte) 2, msg.seqid));
                oprot.writeStructBegin(new TStruct());
                if (result2 != null) {
                    oprot.writeFieldBegin(ConnectionInfoFields.detailsField);
                    result2.write(oprot);
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (msg.name.equals("getDeviceServicesBySid")) {
                String itemId = null;
                iprot.readStructBegin();
                while (true) {
                    f = iprot.readFieldBegin();
                    if (f.type == (byte) 0) {
                        break;
                    } else if (f.id != 1) {
                        TProtocolUtil.skip(iprot, f.type);
                    } else if (f.type == (byte) 11) {
                        itemId = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, f.type);
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                // itemId is null when the request has no string at id 1.
                DeviceServices deviceServices = this.iface.getDeviceServicesBySid(itemId);
                oprot.writeMessageBegin(new TMessage("getDeviceServicesBySid", (byte) 2, msg.seqid));
                oprot.writeStructBegin(new TStruct());
                if (deviceServices != null) {
                    oprot.writeFieldBegin(ConfigRecordFields.outerField);
                    deviceServices.write(oprot);
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (msg.name.equals("remoteServicesFound")) {
                // Here the whole argument struct is decoded by one ServiceEndpointInfo.read call
                // instead of field by field, and its device, services and channelId become the
                // call's three arguments.
                ServiceEndpointInfo rsfr = new ServiceEndpointInfo();
                rsfr.read(iprot);
                iprot.readMessageEnd();
                this.iface.remoteServicesFound(rsfr.device, rsfr.services, rsfr.channelId);
                oprot.writeMessageBegin(new TMessage("remoteServicesFound", (byte) 2, msg.seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (msg.name.equals("remoteServicesLost")) {
                // Decoded the same way through ServiceEndpointState; the reply is an empty struct
                // because nothing is returned.
                ServiceEndpointState rsfr2 = new ServiceEndpointState();
                rsfr2.read(iprot);
                iprot.readMessageEnd();
                this.iface.remoteServicesLost(rsfr2.device, rsfr2.services, rsfr2.channelId);
                oprot.writeMessageBegin(new TMessage("remoteServicesLost", (byte) 2, msg.seqid));
                oprot.writeStructBegin(new TStruct());
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else if (msg.name.equals("getDataExporterFor")) {
                String dataType = null;
                iprot.readStructBegin();
                while (true) {
                    f = iprot.readFieldBegin();
                    if (f.type == (byte) 0) {
                        break;
                    } else if (f.id != 1) {
                        TProtocolUtil.skip(iprot, f.type);
                    } else if (f.type == (byte) 11) {
                        dataType = iprot.readString();
                    } else {
                        TProtocolUtil.skip(iprot, f.type);
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                iprot.readMessageEnd();
                // The callback found for dataType is written back, or left out when null.
                DeviceCallback result3 = this.iface.getDataExporterFor(dataType);
                oprot.writeMessageBegin(new TMessage("getDataExporterFor", (byte) 2, msg.seqid));
                oprot.writeStructBegin(new TStruct());
                if (result3 != null) {
                    oprot.writeFieldBegin(RegisterRequestFields.outerField);
                    result3.write(oprot);
                    oprot.writeFieldEnd();
                }
                oprot.writeFieldStop();
                oprot.writeStructEnd();
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            } else {
                // Unknown method: skip the arguments and answer with an exception message
                TProtocolUtil.skip(iprot, (byte) 12);
                // Skipping the arguments as one struct before readMessageEnd leaves the input
                // positioned after this whole message.
                iprot.readMessageEnd();
                // Code 1 is UNKNOWN_METHOD; the reply uses message type 3, EXCEPTION, and echoes
                // the incoming name and seqid.
                TApplicationException x = new TApplicationException(1, "Invalid method name: '" + msg.name + "'");
                oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
                x.write(oprot);
                oprot.writeMessageEnd();
                oprot.getTransport().flush();
            }
        } catch (TProtocolException e) {
            // Reached when the arguments cannot be decoded. The client still gets an exception
            // reply under the same seqid, with code 7, PROTOCOL_ERROR.
            iprot.readMessageEnd();
            // Only TProtocolException is caught here; any other TException from reading, from
            // iface or from writing propagates to the caller of process.
            TApplicationException x = new TApplicationException(7, e.getMessage());
            oprot.writeMessageBegin(new TMessage(msg.name, (byte) 3, msg.seqid));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
        }
    }
}
