/*
 * Runs each Iface operation as a blocking Thrift call: it writes a call message holding an
 * argument struct to outputProtocol, flushes the transport, and then reads one reply from
 * inputProtocol. Every method follows the same order: send with a pre-incremented seqId, read the
 * reply header, rethrow a server TApplicationException, check the sequence id, then walk the
 * result struct field by field and skip anything unexpected. Methods that return a value accept
 * only field 0 holding a struct, and they throw MISSING_RESULT when none arrives. Void methods
 * read the reply struct and ignore it. All calls share the two protocol fields and seqId, so calls
 * on one instance must not overlap.
 */
package app.discovery;

import java.util.List;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * The return statements cast each result to its own declared type, and this suppression keeps
 * those casts from raising compiler warnings.
 */
@SuppressWarnings("cast")
public final class Client extends TServiceClient implements Iface {
    /**
     * Builds Clients for code that works through TServiceClientFactory; the one-protocol form
     * reads and writes through a single protocol object, and the two-protocol form keeps the
     * directions separate.
     */
    public static final class ClientFactory implements TServiceClientFactory<Client> {
        @Override
        public final Client getClient(TProtocol prot) {
            // Both directions use the same protocol instance, so requests and replies go through
            // one transport.
            return new Client(prot, prot);
        }

        @Override
        public final Client getClient(TProtocol iprot, TProtocol oprot) {
            return new Client(iprot, oprot);
        }
    }
    /**
     * Passes both protocols to TServiceClient and also keeps them in public fields; every method
     * here reads and writes through those fields, so reassigning them changes where later calls
     * go.
     */
    public Client(TProtocol iprot, TProtocol oprot) {
        super(iprot, oprot);
        inputProtocol = iprot;
        outputProtocol = oprot;
    }
    
    /**
     * Source of replies; after its request is flushed, each call reads one message from it, up to
     * that message's end.
     */
    public TProtocol inputProtocol;
    public TProtocol outputProtocol;
    /**
     * Sequence id of the latest request. It starts at 0, so the first call sends 1. It is
     * incremented before each send and compared with each reply's seqid, and as a Java int it
     * wraps to Integer.MIN_VALUE after Integer.MAX_VALUE.
     */
    public int seqId;
    
    // Message types: 1 = call, 3 = exception. Field types: 0 = stop, 11 = string, 12 = struct.
    @Override
    public final UserInfo getCurrentUserInfo(
            final boolean fresh
    ) throws TException {
        {
            // The pre-increment both advances seqId and sends the new value, so the reply check
            // below compares against this call's id; with seqId at 4, the request goes out as 5
            // and only a reply carrying 5 is accepted.
            outputProtocol.writeMessageBegin(new TMessage("getCurrentUserInfo", (byte) 1, ++(this.seqId)));
            {
                TProtocol protocol = outputProtocol;
                // The argument struct is written with an unnamed TStruct, so on the wire each
                // argument is identified by its field header, not by a struct name.
                protocol.writeStructBegin(new TStruct());
                {
                    // The boolean is always written, because a primitive has no null to leave out.
                    // The field header comes from RecordFieldTypes.flagField.
                    protocol.writeFieldBegin(RecordFieldTypes.flagField);
                    protocol.writeBool(fresh);
                    protocol.writeFieldEnd();
                }
                // The stop field ends the argument struct; without it, the reader on the other
                // side would keep looking for more fields.
                protocol.writeFieldStop();
                protocol.writeStructEnd();
            }
            outputProtocol.writeMessageEnd();
            // Flushing sends the buffered request before the blocking read below; without it, a
            // buffering transport could wait forever for a reply to a request still held locally.
            outputProtocol.getTransport().flush();
        }
        
        {
            TMessage msg = inputProtocol.readMessageBegin();
            
            // A type 3 reply carries a TApplicationException from the server instead of a result.
            // This check runs before the sequence test, so a server exception is thrown even when
            // its seqid does not match. Every other message type falls through to normal decoding.
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(this.inputProtocol);
                
                // Closing the exception message before throwing leaves inputProtocol at a message
                // boundary.
                this.inputProtocol.readMessageEnd();
                throw x;
            }
            
            // A reply whose seqid differs from the id just sent is rejected before its body is
            // read, so the rest of that message is left unread on inputProtocol.
            if (msg.seqid != this.seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getCurrentUserInfo failed: out of sequence response");
            }
            
            // Stays null unless field 0 arrives as a struct; a null here leads to MISSING_RESULT
            // after the message is closed.
            UserInfo result = null;
            {
                TProtocol protocol = inputProtocol;
                TField field;
                
                protocol.readStructBegin();
                // Reads fields until the stop marker (type 0). Fields are matched by id, in any
                // order, and unknown ids or wrong types are skipped with TProtocolUtil.skip, so
                // the stream stays aligned for the next field.
                while (true) {
                    field = protocol.readFieldBegin();
                    if (field.type == 0) { 
                        break;
                    }
                    
                    switch (field.id)
                      {
                      // Field 0 holds the return value; if it appears more than once, each copy
                      // builds a new UserInfo and the last one is kept.
                      case 0:
                        if (field.type == 12) {
                            // UserInfo is decoded inline here rather than through a read method,
                            // and its fields reuse the outer field variable; the outer loop does
                            // not read that variable again until its next readFieldBegin.
                            result = new UserInfo();
                            {
                                protocol.readStructBegin();
                                while (true) {
                                    field = protocol.readFieldBegin();
                                    if (field.type == 0) { 
                                        break;
                                    }
                                    
                                    switch (field.id)
                                      {
                                      // Inner ids 1, 2 and 3 fill userId, firstName and lastName,
                                      // each only from a string; for example, id 2 with type 11
                                      // sets firstName, while id 2 with type 8 is skipped and
                                      // firstName stays null.
                                      case 1:
                                        if (field.type == 11) {
                                            result.userId = protocol.readString();
                                        } else {
                                            TProtocolUtil.skip(protocol, field.type);
                                        }
                                        break;
                                          
                                      case 2:
                                        if (field.type == 11) {
                                            result.firstName = protocol.readString();
                                        } else {
                                            TProtocolUtil.skip(protocol, field.type);
                                        }
                                        break;
                                          
                                      case 3:
                                        if (field.type == 11) {
                                            result.lastName = protocol.readString();
                                        } else {
                                            TProtocolUtil.skip(protocol, field.type);
                                        }
                                        break;
                                          
                                      // Unknown inner ids are skipped whole, including nested
                                      // containers, so extra fields in the reply are ignored.
                                      default:
                                        TProtocolUtil.skip(protocol, field.type);
                                        break;
                                      }
                                    protocol.readFieldEnd();
                                }
                                
                                protocol.readStructEnd();
                            }
                        } else { 
                            // Field 0 with a non-struct type is skipped and leaves result null,
                            // which ends in MISSING_RESULT.
                            TProtocolUtil.skip(protocol, field.type);
                        }
                        break;
                          
                      default:
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                      }
                    
                    // readFieldEnd is called after every field, matched or skipped, so begin and
                    // end calls stay paired for protocols that track nesting.
                    protocol.readFieldEnd();
                }
                
                protocol.readStructEnd();
            }
            
            // The message is closed before the null check, so the reply is fully read even when
            // the call then fails with MISSING_RESULT.
            this.inputProtocol.readMessageEnd();
            
            // A UserInfo whose inner fields were all absent is still non-null and comes back with
            // null strings; only a missing or mistyped field 0 triggers the exception.
            if (null != result) {
                return (UserInfo) result;
            }
            
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getCurrentUserInfo failed: unknown result");
        }
    }
    
    /**
     * Takes no arguments, so the request is an empty struct holding only the stop field; the reply
     * is decoded as in getCurrentUserInfo, except that DeviceServices.read parses the nested
     * struct.
     */
    @Override
    public final DeviceServices getDeviceServices()
            throws TException {
        {
            outputProtocol.writeMessageBegin(new TMessage("getDeviceServices", (byte) 1, ++(this.seqId)));
            {
                TProtocol protocol = outputProtocol;
                protocol.writeStructBegin(new TStruct());
                protocol.writeFieldStop();
                protocol.writeStructEnd();
            }
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();
        }
        
        {
            TMessage msg = inputProtocol.readMessageBegin();
            
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(this.inputProtocol);
                
                this.inputProtocol.readMessageEnd();
                throw x;
            }
            
            // This check uses the id sent just above; a reply left over from an earlier failed
            // call would carry a lower id and be rejected here.
            if (msg.seqid != this.seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDeviceServices failed: out of sequence response");
            }
            
            DeviceServices result = null;
            {
                TProtocol protocol = inputProtocol;
                TField field;
                
                protocol.readStructBegin();
                while (true) {
                    field = protocol.readFieldBegin();
                    if (field.type == 0) { 
                        break;
                    }
                    
                    switch (field.id)
                      {
                      case 0:
                        if (field.type == 12) {
                            result = new DeviceServices();
                            // The nested struct is parsed by DeviceServices.read on the same
                            // protocol; the outer loop then calls readFieldEnd and reads the next
                            // header, so read must leave the stream just past the nested struct.
                            result.read(protocol);
                        } else { 
                            TProtocolUtil.skip(protocol, field.type);
                        }
                        break;
                          
                      default:
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                      }
                    
                    protocol.readFieldEnd();
                }
                
                protocol.readStructEnd();
            }
            
            this.inputProtocol.readMessageEnd();
            
            // No default value is returned; a reply without a DeviceServices struct at field 0
            // always becomes an exception.
            if (null != result) {
                return (DeviceServices) result;
            }
            
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDeviceServices failed: unknown result");
        }
    }
    
    /**
     * Sends a device, its endpoints and a channel id and returns nothing; each null argument is
     * left out of the request, not sent as an empty value.
     */
    @Override
    public final void remoteServicesFound(
            final Device2 device,
            final List<Endpoint> endpoints,
            final String channelId
    ) throws TException {
        {
            outputProtocol.writeMessageBegin(new TMessage("remoteServicesFound", (byte) 1, ++(this.seqId)));
            {
                TProtocol protocol = outputProtocol;
                protocol.writeStructBegin(new TStruct());
                {
                    if (null != (device)) {
                        protocol.writeFieldBegin(ServiceEndpointInfo.DEVICE_DESC);
                        (device).write(protocol);
                        protocol.writeFieldEnd();
                    }
                    // An empty list is still sent, as a header with count 0, which differs from a
                    // null list, whose field is left out entirely.
                    if (null != (endpoints)) {
                        protocol.writeFieldBegin(ServiceEndpointInfo.SERVICES_DESC);
                        {
                            // The list header declares element type 12 (struct) and the count from
                            // size(), and then each Endpoint writes itself; every element must be
                            // non-null, because write is called on it directly.
                            protocol.writeListBegin(new TList((byte) 12, (endpoints).size()));
                            
                            for (Endpoint endpoint : (endpoints)) {
                                (endpoint).write(protocol);
                            }
                            
                            protocol.writeListEnd();
                        }
                        protocol.writeFieldEnd();
                    }
                    // The channel id is written last, after the device and the list; fields are
                    // matched by id on reading, so this order is a convention of the writer only.
                    if (null != (channelId)) {
                        protocol.writeFieldBegin(ServiceEndpointInfo.CHANNEL_ID_DESC);
                        protocol.writeString(channelId);
                        protocol.writeFieldEnd();
                    }
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
            }
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();
        }
        
        {
            // The reply is still read in full even though nothing is returned: this is how a
            // server exception reaches the caller, and it leaves the stream at a message boundary
            // for the next call.
            TMessage msg = inputProtocol.readMessageBegin();
            
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(this.inputProtocol);
                
                this.inputProtocol.readMessageEnd();
                throw x;
            }
            
            if (msg.seqid != this.seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "remoteServicesFound failed: out of sequence response");
            }
            
            {
                TProtocol protocol = inputProtocol;
                TField field;
                
                protocol.readStructBegin();
                while (true) {
                    field = protocol.readFieldBegin();
                    if (field.type == 0) { 
                        break;
                    }
                    
                    // Every result field is skipped, so success means only that no exception
                    // message arrived and the seqid matched.
                    switch (field.id)
                      {
                      default:
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                      }
                    protocol.readFieldEnd();
                }
                
                protocol.readStructEnd();
            }
            
            this.inputProtocol.readMessageEnd();
        }
    }
    
    /**
     * Sends the hardware address, left out when null, and returns the Endpoint from field 0 of the
     * reply, or throws MISSING_RESULT when no Endpoint arrives.
     */
    @Override
    public final Endpoint getLocalService(
            final String hardwareAddr
    ) throws TException {
        {
            outputProtocol.writeMessageBegin(new TMessage("getLocalService", (byte) 1, ++(this.seqId)));
            {
                TProtocol protocol = outputProtocol;
                protocol.writeStructBegin(new TStruct());
                {
                    if (null != (hardwareAddr)) {
                        protocol.writeFieldBegin(RouteFieldIds.HARDWARE_ADDR_DESC);
                        protocol.writeString(hardwareAddr);
                        protocol.writeFieldEnd();
                    }
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
            }
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();
        }
        
        {
            TMessage msg = inputProtocol.readMessageBegin();
            
            // As in every method here, a server exception ends the call before any result is
            // decoded.
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(this.inputProtocol);
                
                this.inputProtocol.readMessageEnd();
                throw x;
            }
            
            if (msg.seqid != this.seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getLocalService failed: out of sequence response");
            }
            
            Endpoint result = null;
            {
                TProtocol protocol = inputProtocol;
                TField field;
                
                protocol.readStructBegin();
                while (true) {
                    field = protocol.readFieldBegin();
                    if (field.type == 0) { 
                        break;
                    }
                    
                    switch (field.id)
                      {
                      case 0:
                        if (field.type == 12) {
                            // Endpoint.read parses the nested struct on the same protocol, as
                            // DeviceServices.read does in getDeviceServices.
                            result = new Endpoint();
                            result.read(protocol);
                        } else { 
                            TProtocolUtil.skip(protocol, field.type);
                        }
                        break;
                          
                      default:
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                      }
                    
                    protocol.readFieldEnd();
                }
                
                protocol.readStructEnd();
            }
            
            this.inputProtocol.readMessageEnd();
            
            // A reply whose field 0 was skipped for having the wrong type ends the same way as a
            // reply with no field 0.
            if (null != result) {
                return (Endpoint) result;
            }
            
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getLocalService failed: unknown result");
        }
    }
    
    /**
     * Sends the sid string, left out when null, under the ListFieldTypes.nameField header, and
     * returns the DeviceServices from field 0.
     */
    @Override
    public final DeviceServices getDeviceServicesBySid(
            final String sid
    ) throws TException {
        {
            outputProtocol.writeMessageBegin(new TMessage("getDeviceServicesBySid", (byte) 1, ++(this.seqId)));
            {
                TProtocol protocol = outputProtocol;
                protocol.writeStructBegin(new TStruct());
                {
                    if (null != (sid)) {
                        protocol.writeFieldBegin(ListFieldTypes.nameField);
                        protocol.writeString(sid);
                        protocol.writeFieldEnd();
                    }
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
            }
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();
        }
        
        {
            TMessage msg = inputProtocol.readMessageBegin();
            
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(this.inputProtocol);
                
                this.inputProtocol.readMessageEnd();
                throw x;
            }
            
            // A mismatched id throws BAD_SEQUENCE_ID with this method's name in the message, which
            // tells the failing call apart in logs.
            if (msg.seqid != this.seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDeviceServicesBySid failed: out of sequence response");
            }
            
            DeviceServices result = null;
            {
                TProtocol protocol = inputProtocol;
                TField field;
                
                protocol.readStructBegin();
                while (true) {
                    field = protocol.readFieldBegin();
                    if (field.type == 0) { 
                        break;
                    }
                    
                    switch (field.id)
                      {
                      case 0:
                        if (field.type == 12) {
                            result = new DeviceServices();
                            result.read(protocol);
                        } else { 
                            TProtocolUtil.skip(protocol, field.type);
                        }
                        break;
                          
                      default:
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                      }
                    
                    protocol.readFieldEnd();
                }
                
                protocol.readStructEnd();
            }
            
            this.inputProtocol.readMessageEnd();
            
            if (null != result) {
                return (DeviceServices) result;
            }
            
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDeviceServicesBySid failed: unknown result");
        }
    }
    
    /**
     * Sends a DeviceServices struct and a string, each left out when null, and returns a
     * DeviceServices decoded from field 0; the returned object is a fresh instance, never the
     * session argument itself.
     */
    @Override
    public final DeviceServices exchangeDeviceServices(
            final DeviceServices session,
            final String value
    ) throws TException {
        {
            outputProtocol.writeMessageBegin(new TMessage("exchangeDeviceServices", (byte) 1, ++(this.seqId)));
            {
                TProtocol protocol = outputProtocol;
                protocol.writeStructBegin(new TStruct());
                {
                    // session writes its own fields through write(protocol), nested inside the
                    // field header opened just before.
                    if (null != (session)) {
                        protocol.writeFieldBegin(ServiceRegistrationFields.sessionField);
                        (session).write(protocol);
                        protocol.writeFieldEnd();
                    }
                    if (null != (value)) {
                        protocol.writeFieldBegin(ServiceRegistrationFields.valueField);
                        protocol.writeString(value);
                        protocol.writeFieldEnd();
                    }
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
            }
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();
        }
        
        {
            TMessage msg = inputProtocol.readMessageBegin();
            
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(this.inputProtocol);
                
                this.inputProtocol.readMessageEnd();
                throw x;
            }
            
            // The id compared here is the one pre-incremented for this call, so any call made on
            // this instance in between would have changed it.
            if (msg.seqid != this.seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "exchangeDeviceServices failed: out of sequence response");
            }
            
            DeviceServices result = null;
            {
                TProtocol protocol = inputProtocol;
                TField field;
                
                protocol.readStructBegin();
                while (true) {
                    field = protocol.readFieldBegin();
                    if (field.type == 0) { 
                        break;
                    }
                    
                    switch (field.id)
                      {
                      case 0:
                        if (field.type == 12) {
                            result = new DeviceServices();
                            result.read(protocol);
                        } else { 
                            TProtocolUtil.skip(protocol, field.type);
                        }
                        break;
                          
                      default:
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                      }
                    
                    protocol.readFieldEnd();
                }
                
                protocol.readStructEnd();
            }
            
            this.inputProtocol.readMessageEnd();
            
            // A session that was sent does not stand in for a missing reply; without field 0, the
            // call fails.
            if (null != result) {
                return (DeviceServices) result;
            }
            
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "exchangeDeviceServices failed: unknown result");
        }
    }
    
    /**
     * Takes no arguments and returns the Device2 in field 0 of the reply; a reply with no struct
     * at field 0 ends in MISSING_RESULT instead of null.
     */
    @Override
    public final Device2 getFullDeviceInfo() throws TException {
        {
            outputProtocol.writeMessageBegin(new TMessage("getFullDeviceInfo", (byte) 1, ++(this.seqId)));
            {
                TProtocol protocol = outputProtocol;
                protocol.writeStructBegin(new TStruct());
                protocol.writeFieldStop();
                protocol.writeStructEnd();
            }
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();
        }
        
        {
            TMessage msg = inputProtocol.readMessageBegin();
            
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(this.inputProtocol);
                
                this.inputProtocol.readMessageEnd();
                throw x;
            }
            
            // As elsewhere, the sequence check happens only after the exception check, so server
            // errors take precedence.
            if (msg.seqid != this.seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getFullDeviceInfo failed: out of sequence response");
            }
            
            Device2 result = null;
            {
                TProtocol protocol = inputProtocol;
                TField field;
                
                protocol.readStructBegin();
                while (true) {
                    field = protocol.readFieldBegin();
                    if (field.type == 0) { 
                        break;
                    }
                    
                    switch (field.id)
                      {
                      case 0:
                        if (field.type == 12) {
                            result = new Device2();
                            result.read(protocol);
                        } else { 
                            TProtocolUtil.skip(protocol, field.type);
                        }
                        break;
                          
                      default:
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                      }
                    
                    protocol.readFieldEnd();
                }
                
                protocol.readStructEnd();
            }
            
            this.inputProtocol.readMessageEnd();
            
            if (null != result) {
                return (Device2) result;
            }
            
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getFullDeviceInfo failed: unknown result");
        }
    }
    
    /**
     * Sends the name string, left out when null, and returns the DeviceCallback decoded from field
     * 0 of the reply.
     */
    @Override
    public final DeviceCallback getDataExporterFor(
            final String name
    ) throws TException {
        {
            outputProtocol.writeMessageBegin(new TMessage("getDataExporterFor", (byte) 1, ++(this.seqId)));
            {
                TProtocol protocol = outputProtocol;
                protocol.writeStructBegin(new TStruct());
                {
                    if (null != (name)) {
                        protocol.writeFieldBegin(LookupReplyFields.nameField);
                        protocol.writeString(name);
                        protocol.writeFieldEnd();
                    }
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
            }
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();
        }
        
        {
            TMessage msg = inputProtocol.readMessageBegin();
            
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(this.inputProtocol);
                
                this.inputProtocol.readMessageEnd();
                throw x;
            }
            
            // On a mismatch, the body of this reply stays unread on inputProtocol.
            if (msg.seqid != this.seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "getDataExporterFor failed: out of sequence response");
            }
            
            DeviceCallback result = null;
            {
                TProtocol protocol = inputProtocol;
                TField field;
                
                protocol.readStructBegin();
                while (true) {
                    field = protocol.readFieldBegin();
                    if (field.type == 0) { 
                        break;
                    }
                    
                    switch (field.id)
                      {
                      case 0:
                        if (field.type == 12) {
                            result = new DeviceCallback();
                            result.read(protocol);
                        } else { 
                            TProtocolUtil.skip(protocol, field.type);
                        }
                        break;
                          
                      default:
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                      }
                    
                    protocol.readFieldEnd();
                }
                
                protocol.readStructEnd();
            }
            
            this.inputProtocol.readMessageEnd();
            
            if (null != result) {
                return (DeviceCallback) result;
            }
            
            throw new TApplicationException(TApplicationException.MISSING_RESULT, "getDataExporterFor failed: unknown result");
        }
    }
    
    /**
     * Sends a DeviceCallback, left out when null, and the tcp flag, both under ResultFieldIds
     * headers; the reply carries no value.
     */
    @Override
    public final void registerUserListener(
            final DeviceCallback deviceCallback,
            final boolean tcp
    ) throws TException {
        {
            outputProtocol.writeMessageBegin(new TMessage("registerUserListener", (byte) 1, ++(this.seqId)));
            {
                TProtocol protocol = outputProtocol;
                protocol.writeStructBegin(new TStruct());
                {
                    if (null != (deviceCallback)) {
                        protocol.writeFieldBegin(ResultFieldIds.RESULT_STRUCT_DESC);
                        (deviceCallback).write(protocol);
                        protocol.writeFieldEnd();
                    }
                    // Unlike the callback, the flag has no null check, so false is sent explicitly
                    // rather than left out.
                    protocol.writeFieldBegin(ResultFieldIds.RESULT_BOOL_DESC);
                    protocol.writeBool(tcp);
                    protocol.writeFieldEnd();
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
            }
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();
        }
        
        {
            TMessage msg = inputProtocol.readMessageBegin();
            
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(this.inputProtocol);
                
                this.inputProtocol.readMessageEnd();
                throw x;
            }
            
            // Even a void call checks the sequence id, so a stray reply fails the call instead of
            // being taken as success.
            if (msg.seqid != this.seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "registerUserListener failed: out of sequence response");
            }
            
            {
                TProtocol protocol = inputProtocol;
                TField field;
                
                protocol.readStructBegin();
                while (true) {
                    field = protocol.readFieldBegin();
                    if (field.type == 0) { 
                        break;
                    }
                    
                    switch (field.id)
                      {
                      default:
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                      }
                    protocol.readFieldEnd();
                }
                
                protocol.readStructEnd();
            }
            
            this.inputProtocol.readMessageEnd();
        }
    }
    
    /**
     * Sends one DeviceCallback, left out when null, so a null argument still makes a call, just
     * with an argument struct holding only the stop field.
     */
    @Override
    public final void deregisterUserListener(
            final DeviceCallback devices
    ) throws TException {
        {
            outputProtocol.writeMessageBegin(new TMessage("deregisterUserListener", (byte) 1, ++(this.seqId)));
            {
                TProtocol protocol = outputProtocol;
                protocol.writeStructBegin(new TStruct());
                {
                    if (null != (devices)) {
                        protocol.writeFieldBegin(ThriftFieldConstants.STRUCT_ARG_FIELD);
                        (devices).write(protocol);
                        protocol.writeFieldEnd();
                    }
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
            }
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();
        }
        
        {
            TMessage msg = inputProtocol.readMessageBegin();
            
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(this.inputProtocol);
                
                this.inputProtocol.readMessageEnd();
                throw x;
            }
            
            // The same sequence rule applies as in the calls that return values.
            if (msg.seqid != this.seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "deregisterUserListener failed: out of sequence response");
            }
            
            {
                TProtocol protocol = inputProtocol;
                TField field;
                
                protocol.readStructBegin();
                while (true) {
                    field = protocol.readFieldBegin();
                    if (field.type == 0) { 
                        break;
                    }
                    
                    switch (field.id)
                      {
                      default:
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                      }
                    protocol.readFieldEnd();
                }
                
                protocol.readStructEnd();
            }
            
            this.inputProtocol.readMessageEnd();
        }
    }
    
    /**
     * Writes the same three arguments as remoteServicesFound, in the same order, but takes its
     * field headers from ServiceEndpointState; the reply is read and discarded the same way.
     */
    @Override
    public final void remoteServicesLost(
            final Device2 device,
            final List<Endpoint> endpoints,
            final String channelId
    ) throws TException {
        {
            outputProtocol.writeMessageBegin(new TMessage("remoteServicesLost", (byte) 1, ++(this.seqId)));
            {
                TProtocol protocol = outputProtocol;
                protocol.writeStructBegin(new TStruct());
                {
                    if (null != (device)) {
                        protocol.writeFieldBegin(ServiceEndpointState.DEVICE_DESC);
                        (device).write(protocol);
                        protocol.writeFieldEnd();
                    }
                    if (null != (endpoints)) {
                        protocol.writeFieldBegin(ServiceEndpointState.SERVICES_DESC);
                        {
                            // As in remoteServicesFound, the count comes from size() before
                            // iterating, so the list must not change while it is being written.
                            protocol.writeListBegin(new TList((byte) 12, (endpoints).size()));
                            
                            for (Endpoint endpoint : (endpoints)) {
                                (endpoint).write(protocol);
                            }
                            
                            protocol.writeListEnd();
                        }
                        protocol.writeFieldEnd();
                    }
                    // A null channel id leaves its field out, so the server receives only the
                    // device and the list.
                    if (null != (channelId)) {
                        protocol.writeFieldBegin(ServiceEndpointState.CHANNEL_ID_DESC);
                        protocol.writeString(channelId);
                        protocol.writeFieldEnd();
                    }
                }
                protocol.writeFieldStop();
                protocol.writeStructEnd();
            }
            outputProtocol.writeMessageEnd();
            outputProtocol.getTransport().flush();
        }
        
        {
            TMessage msg = inputProtocol.readMessageBegin();
            
            // A server exception is the only way this void call reports a server-side failure.
            if (msg.type == 3) {
                TApplicationException x = TApplicationException.readFrom(this.inputProtocol);
                
                this.inputProtocol.readMessageEnd();
                throw x;
            }
            
            if (msg.seqid != this.seqId) {
                throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "remoteServicesLost failed: out of sequence response");
            }
            
            {
                TProtocol protocol = inputProtocol;
                TField field;
                
                protocol.readStructBegin();
                while (true) {
                    field = protocol.readFieldBegin();
                    if (field.type == 0) { 
                        break;
                    }
                    
                    switch (field.id)
                      {
                      default:
                        TProtocolUtil.skip(protocol, field.type);
                        break;
                      }
                    protocol.readFieldEnd();
                }
                
                protocol.readStructEnd();
            }
            
            // Closing the message leaves inputProtocol at the start of the next reply for
            // whichever call comes after.
            this.inputProtocol.readMessageEnd();
        }
    }
}
