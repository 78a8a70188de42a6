/*
 * Serves the two discovery calls over Thrift. process reads the message header, decodes
 * addServiceFilter or refresh arguments with CallbackMapResult, calls the handler, and answers
 * through reply with the caller's method name and sequence id. Unknown names and protocol errors
 * are answered with a TApplicationException in place of a result.
 */
package app.discovery;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Server side of the endpoint-discovery service: addServiceFilter and refresh, each with the filter
 * map and the callback as CallbackMapResult reads them; refresh answers a bool.
 */
public final class EndpointDiscoveryProcessor<I extends EndpointDiscoveryHandler> implements TProcessor {
    /**
     * Field id 0, of Thrift bool type, carries refresh's return value.
     */
    private static final TField SUCCESS_FIELD = new TField("", (byte) 2, (short) 0);

    public final EndpointDiscoveryHandler handler;

    public EndpointDiscoveryProcessor(EndpointDiscoveryHandler handler) {
        this.handler = handler;
    }

    @Override
    public void process(TProtocol iprot, TProtocol oprot) throws TException {
        TMessage msg = iprot.readMessageBegin();
        try {
            if (!msg.name.equals("addServiceFilter") && !msg.name.equals("refresh")) {
                // The unread argument struct is skipped and the message end read before replying,
                // which keeps the input aligned for the next message.
                TProtocolUtil.skip(iprot, (byte) 12);
                iprot.readMessageEnd();
                reply(oprot, msg, TMessageType.EXCEPTION, new TApplicationException(TApplicationException.UNKNOWN_METHOD,
                        "Invalid method name: '" + msg.name + "'"), null);
                return;
            }
            CallbackMapResult args = new CallbackMapResult();
            args.read(iprot);
            iprot.readMessageEnd();
            if (msg.name.equals("addServiceFilter")) {
                // subscribe returns nothing, so the reply holds only a stop field.
                handler.subscribe(args.values, args.callback);
                reply(oprot, msg, TMessageType.REPLY, null, null);
            } else {
                // The boolean result is boxed and never null here, so reply writes field 0.
                reply(oprot, msg, TMessageType.REPLY, null, handler.refresh(args.values, args.callback));
            }
        } catch (TProtocolException e) {
            // Only protocol errors get an error reply here; other TExceptions leave process
            // without one.
            iprot.readMessageEnd();
            reply(oprot, msg, TMessageType.EXCEPTION, new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage()), null);
        }
    }

    /**
     * An error takes precedence over a result. The transport is flushed after every message so the
     * reply is not held in a buffer.
     */
    private static void reply(TProtocol oprot, TMessage msg, byte type, TApplicationException error, Boolean result) throws TException {
        oprot.writeMessageBegin(new TMessage(msg.name, type, msg.seqid));
        if (error != null) {
            error.write(oprot);
        } else {
            oprot.writeStructBegin(new TStruct());
            if (result != null) {
                oprot.writeFieldBegin(SUCCESS_FIELD);
                oprot.writeBool(result);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
    }
}
