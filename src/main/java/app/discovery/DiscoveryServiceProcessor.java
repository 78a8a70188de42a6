package app.discovery;

import java.util.ArrayList;
import java.util.List;

import af.d_2;
import af.f_2;
import af.h_2;
import af.i_2;
import af.k_2;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolException;

/**
 * Server-side dispatcher: each call is matched by its method name, the handler is invoked, and a
 * reply message carrying the same sequence id is written.
 */
public final class DiscoveryServiceProcessor<I extends DeviceService> implements ze.d_2 {
    /**
     * Every call is forwarded to this handler. It is public and mutable, so replacing it changes
     * which object serves later calls.
     */
    public DeviceService handler;

    public DiscoveryServiceProcessor(DeviceService iface) {
        this.handler = iface;
    }

    /**
     * Interface entry point that only delegates to dispatch, so both names behave identically.
     */
    @Override
    public final boolean a(af.i_2 iProt, af.i_2 oProt) throws TException {
        return dispatch(iProt, oProt);
    }

    /**
     * Reads one call from the input protocol, invokes the handler and writes the reply.
     * Returns false when the request could not be parsed.
     */
    public final boolean dispatch(i_2 iprot, i_2 oprot) throws TException {
        // The message header carries the method name in a and the sequence id in c. Every reply
        // and every error reply echoes the sequence id so the caller can pair it with its request.
        h_2 message = iprot.o();
        int seqid = message.c;
        try {
            d_2 field;
            // The names compared here are the wire method names. Some differ from the handler
            // method they call, for example getLocalRegisteredServices calls getRemoteServices and
            // setDiscoverable calls updateServices, so renaming a handler method must not change
            // these strings.
            if (message.a.equals("registerService")) {
                LookupReply args = new LookupReply();
                args.read(iprot);
                // The input message must be fully consumed before the handler runs and before the
                // reply is written. Otherwise the next call would start reading in the middle of
                // this one.
                iprot.p();
                Endpoint result = this.handler.registerService(args.endpoint, args.names);
                // The reply uses message type 2 and the same method name as the request. The
                // result struct is begun here and ended by J after the field stop written by y.
                oprot.F(new h_2((byte) 2, seqid, "registerService"));
                oprot.I();
                // A null result writes no success field, so the reply is an empty result struct,
                // not an explicit null.
                if (result != null) {
                    oprot.w(ConnectionInfoFields.extraField);
                    result.write(oprot);
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                // Flushes the transport so the reply leaves now instead of waiting in a buffer.
                oprot.a().c();
            } else if (message.a.equals("deregisterService")) {
                Endpoint endPoint = null;
                // Arguments for this call are parsed inline, field by field, until a field of type
                // 0 (stop). Only field id 1 with struct type 12 is taken; any other id or type is
                // skipped, so the argument stays null and the handler receives null.
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            if (field.a != (byte) 12) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            Endpoint endPoint2 = new Endpoint();
                            endPoint2.read(iprot);
                            endPoint = endPoint2;
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    // Each field must be closed, whether it was read or skipped, before the next
                    // field header is read.
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                this.handler.deregisterService(endPoint);
                oprot.F(new h_2((byte) 2, seqid, "deregisterService"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("registerCallback")) {
                ServiceRegistrationRequest args2 = new ServiceRegistrationRequest();
                args2.read(iprot);
                iprot.p();
                Callback result2 = this.handler.registerCallback(args2.name, args2.domain, args2.ttl, args2.port, args2.flags);
                oprot.F(new h_2((byte) 2, seqid, "registerCallback"));
                oprot.I();
                if (result2 != null) {
                    oprot.w(CallbackRegistrationFields.resultField);
                    result2.write(oprot);
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("deregisterCallback")) {
                Callback key = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            if (field.a != (byte) 12) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            Callback key2 = new Callback();
                            key2.read(iprot);
                            key = key2;
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                this.handler.deregisterCallback(key);
                oprot.F(new h_2((byte) 2, seqid, "deregisterCallback"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("getLocalRegisteredServices")) {
                // This call takes no arguments, so every incoming field is skipped. Extra fields
                // from a newer caller are tolerated.
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    k_2.a(iprot, field.a);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                List<Endpoint> result3 = this.handler.getRemoteServices();
                oprot.F(new h_2((byte) 2, seqid, "getLocalRegisteredServices"));
                oprot.I();
                if (result3 != null) {
                    oprot.w(DiscoveryFieldTypes.namesField);
                    // The list header declares element type 12 (struct) and the exact element
                    // count. The loop must then write exactly that many elements; an empty list is
                    // still sent as a zero-length list.
                    oprot.B(new f_2((byte) 12, result3.size()));
                    for (Endpoint endpoint : result3) {
                        endpoint.write(oprot);
                    }
                    oprot.C();
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("search")) {
                RemoveRequest args3 = new RemoveRequest();
                args3.read(iprot);
                iprot.p();
                this.handler.search(args3.endpoint, args3.names);
                oprot.F(new h_2((byte) 2, seqid, "search"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("searchAll")) {
                RegisterRequest args4 = new RegisterRequest();
                args4.read(iprot);
                iprot.p();
                this.handler.searchAll(args4.endpoint, args4.names, args4.active);
                oprot.F(new h_2((byte) 2, seqid, "searchAll"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("cancelSearch")) {
                List<String> ids = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            // Field 1 must be type 15 (list). Its elements are read as strings
                            // without checking the declared element type, and the ArrayList is
                            // presized from the wire count.
                            if (field.a != (byte) 15) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            f_2 listHeader = iprot.k();
                            // If field 1 is absent, ids stays null and cancelSearch receives null,
                            // not an empty list.
                            ids = new ArrayList<>(listHeader.b);
                            for (int i = 0; i < listHeader.b; i++) {
                                ids.add(iprot.s());
                            }
                            iprot.l();
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                this.handler.cancelSearch(ids);
                oprot.F(new h_2((byte) 2, seqid, "cancelSearch"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("addRegistrarListener")) {
                Callback consumer = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            if (field.a != (byte) 12) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            Callback consumer2 = new Callback();
                            consumer2.read(iprot);
                            consumer = consumer2;
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                this.handler.addRegistrarListener(consumer);
                oprot.F(new h_2((byte) 2, seqid, "addRegistrarListener"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("removeRegistrarListener")) {
                Callback consumer3 = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            if (field.a != (byte) 12) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            Callback consumer4 = new Callback();
                            consumer4.read(iprot);
                            consumer3 = consumer4;
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                this.handler.removeRegistrarListener(consumer3);
                oprot.F(new h_2((byte) 2, seqid, "removeRegistrarListener"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("getKnownDevices")) {
                ServiceFilter filter = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            if (field.a != (byte) 12) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            ServiceFilter filter2 = new ServiceFilter();
                            filter2.read(iprot);
                            filter = filter2;
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                List<Device2> result4 = this.handler.getKnownDevices(filter);
                oprot.F(new h_2((byte) 2, seqid, "getKnownDevices"));
                oprot.I();
                if (result4 != null) {
                    oprot.w(ServiceListFields.namesField);
                    oprot.B(new f_2((byte) 12, result4.size()));
                    for (Device2 device : result4) {
                        device.write(oprot);
                    }
                    oprot.C();
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("verifyConnectivity")) {
                ServiceList args5 = new ServiceList();
                args5.read(iprot);
                iprot.p();
                this.handler.verifyConnectivity(args5.services);
                oprot.F(new h_2((byte) 2, seqid, "verifyConnectivity"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("getFilteredServices")) {
                ServiceFilter filter3 = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            if (field.a != (byte) 12) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            ServiceFilter filter4 = new ServiceFilter();
                            filter4.read(iprot);
                            filter3 = filter4;
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                List<Endpoint> result5 = this.handler.getFilteredServices(filter3);
                oprot.F(new h_2((byte) 2, seqid, "getFilteredServices"));
                oprot.I();
                if (result5 != null) {
                    oprot.w(ListFieldTypes.namesField);
                    oprot.B(new f_2((byte) 12, result5.size()));
                    for (Endpoint endpoint : result5) {
                        endpoint.write(oprot);
                    }
                    oprot.C();
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("getAllServices")) {
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    k_2.a(iprot, field.a);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                List<DeviceServices> result6 = this.handler.getAllServices();
                oprot.F(new h_2((byte) 2, seqid, "getAllServices"));
                oprot.I();
                if (result6 != null) {
                    oprot.w(DiscoveryFieldTypes.listField);
                    oprot.B(new f_2((byte) 12, result6.size()));
                    for (DeviceServices services : result6) {
                        services.write(oprot);
                    }
                    oprot.C();
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("getServicesByDevice")) {
                Device2 device = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            if (field.a != (byte) 12) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            Device2 device2 = new Device2();
                            device2.read(iprot);
                            device = device2;
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                List<Endpoint> result7 = this.handler.getServicesByDevice(device);
                oprot.F(new h_2((byte) 2, seqid, "getServicesByDevice"));
                oprot.I();
                if (result7 != null) {
                    oprot.w(ResponseFieldIds.RESPONSE_LIST_DESC);
                    oprot.B(new f_2((byte) 12, result7.size()));
                    for (Endpoint endpoint : result7) {
                        endpoint.write(oprot);
                    }
                    oprot.C();
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("getDevice")) {
                String name = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            // Type 11 is a string. A field of any other type is skipped and name
                            // stays null.
                            if (field.a != (byte) 11) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            name = iprot.s();
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                Device2 result8 = this.handler.getDevice(name);
                oprot.F(new h_2((byte) 2, seqid, "getDevice"));
                oprot.I();
                if (result8 != null) {
                    oprot.w(LookupRequestFields.innerField);
                    result8.write(oprot);
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("getDevicesAndAllExplorerRoutes")) {
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    k_2.a(iprot, field.a);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                List<DeviceServices> result9 = this.handler.getLocalServices();
                oprot.F(new h_2((byte) 2, seqid, "getDevicesAndAllExplorerRoutes"));
                oprot.I();
                if (result9 != null) {
                    oprot.w(LookupReplyFields.namesField);
                    oprot.B(new f_2((byte) 12, result9.size()));
                    for (DeviceServices services : result9) {
                        services.write(oprot);
                    }
                    oprot.C();
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("getConnectionInfo")) {
                String id = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            if (field.a != (byte) 11) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            id = iprot.s();
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                ServiceInfo result10 = this.handler.getSubscriptionById(id);
                oprot.F(new h_2((byte) 2, seqid, "getConnectionInfo"));
                oprot.I();
                if (result10 != null) {
                    oprot.w(ConnectionInfoFields.payloadField);
                    result10.write(oprot);
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("getConnectionInfo2")) {
                String name2 = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            if (field.a != (byte) 11) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            name2 = iprot.s();
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                ServiceInfo result11 = this.handler.getSubscriptionByName(name2);
                oprot.F(new h_2((byte) 2, seqid, "getConnectionInfo2"));
                oprot.I();
                if (result11 != null) {
                    oprot.w(ThriftFieldConstants.SUCCESS_FIELD);
                    result11.write(oprot);
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("clearDiscoveredCache")) {
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    k_2.a(iprot, field.a);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                this.handler.clearDiscoveredCache();
                oprot.F(new h_2((byte) 2, seqid, "clearDiscoveredCache"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("getAvailableExplorers")) {
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    k_2.a(iprot, field.a);
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                List<String> result12 = this.handler.getAvailableExplorers();
                oprot.F(new h_2((byte) 2, seqid, "getAvailableExplorers"));
                oprot.I();
                if (result12 != null) {
                    oprot.w(ResultFieldIds.RESULT_EXCEPTION_DESC);
                    // Unlike the other list replies, this list declares element type 11 because
                    // its elements are strings written with H.
                    oprot.B(new f_2((byte) 11, result12.size()));
                    for (String explorer : result12) {
                        oprot.H(explorer);
                    }
                    oprot.C();
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("setDiscoverable")) {
                ConfigRecord args6 = new ConfigRecord();
                args6.read(iprot);
                iprot.p();
                this.handler.updateServices(args6.count, args6.names, args6.flag);
                oprot.F(new h_2((byte) 2, seqid, "setDiscoverable"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("registerDataExporter")) {
                LookupRequest args7 = new LookupRequest();
                args7.read(iprot);
                iprot.p();
                this.handler.registerDataExporter(args7.endpoint, args7.names);
                oprot.F(new h_2((byte) 2, seqid, "registerDataExporter"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("deregisterDataExporter")) {
                Endpoint endPoint3 = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            if (field.a != (byte) 12) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            Endpoint endPoint4 = new Endpoint();
                            endPoint4.read(iprot);
                            endPoint3 = endPoint4;
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                this.handler.deregisterDataExporter(endPoint3);
                oprot.F(new h_2((byte) 2, seqid, "deregisterDataExporter"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("whisperlinkConsumerInit")) {
                String name3 = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            if (field.a != (byte) 11) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            name3 = iprot.s();
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                this.handler.whisperlinkConsumerInit(name3);
                oprot.F(new h_2((byte) 2, seqid, "whisperlinkConsumerInit"));
                oprot.I();
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else if (message.a.equals("getAppId")) {
                String name4 = null;
                iprot.t();
                while (true) {
                    field = iprot.f();
                    if (field.a == (byte) 0) {
                        break;
                    }
                    switch (field.b) {
                        case (short) 1:
                            if (field.a != (byte) 11) {
                                k_2.a(iprot, field.a);
                                break;
                            }
                            name4 = iprot.s();
                            break;
                        default:
                            k_2.a(iprot, field.a);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                iprot.p();
                String result13 = this.handler.getAppId(name4);
                oprot.F(new h_2((byte) 2, seqid, "getAppId"));
                oprot.I();
                if (result13 != null) {
                    oprot.w(ResponseFieldIds.RESPONSE_STRING_DESC);
                    oprot.H(result13);
                    oprot.x();
                }
                oprot.y();
                oprot.J();
                oprot.G();
                oprot.a().c();
            } else {
                // Unknown method: skip the arguments and reply with an exception message
                k_2.a(iprot, (byte) 12);
                iprot.p();
                TApplicationException x = new TApplicationException(1, "Invalid method name: '" + message.a + "'");
                oprot.F(new h_2((byte) 3, seqid, message.a));
                x.b(oprot);
                oprot.G();
                oprot.a().c();
            }
            // True means the call was read and answered, including calls to an unknown method.
            return true;
        } catch (TProtocolException e) {
            // Ends the input message before replying, even though parsing failed part way through.
            iprot.p();
            TApplicationException x2 = new TApplicationException(7, e.getMessage());
            oprot.F(new h_2((byte) 3, seqid, message.a));
            x2.b(oprot);
            oprot.G();
            oprot.a().c();
            return false;
        }
    }
}
