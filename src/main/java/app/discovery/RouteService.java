package app.discovery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;

public final class RouteService {
	
	/**
	 * Argument field descriptors for servicesUpdate: a map (type 13) as field 1 and a list (type
	 * 15) as field 2.
	 */
	public static final class ServicesUpdateArgs implements Serializable {
		public static final protocol.FieldDesc SERVICES_MAP_DESC =
			new protocol.FieldDesc(
				(byte) 13,
				(short) 1
			);
		public static final protocol.FieldDesc SERVICES_LIST_DESC =
			new protocol.FieldDesc(
				(byte) 15,
				(short) 2
			);
	}
	public static final class RefreshCompleteArgs implements Serializable {
		public static final protocol.FieldDesc REFRESH_MAP_DESC =
			new protocol.FieldDesc(
				(byte) 13,
				(short) 1
			);
	}
	/**
	 * Blocking client in which each call writes a request, flushes, then reads the matching reply.
	 * Calls share sequenceId and both protocols, so calls on one instance must not overlap.
	 */
	public static final class RouteServiceClient implements rpc.ServiceClient, Iface {
		public int sequenceId;
		public protocol.Protocol inputProtocol;
		public protocol.Protocol outputProtocol;
		public RouteServiceClient(protocol.Protocol inputProtocol, protocol.Protocol outputProtocol) {
			this.inputProtocol = inputProtocol;
			this.outputProtocol = outputProtocol;
		}
		
		public static final class ClientFactory implements app.discovery.ClientFactory {
			@Override
			public final rpc.ServiceClient getClient(protocol.Protocol prot) {
				// The same protocol object serves both input and output.
				return new RouteServiceClient(prot, prot);
			}
		}
		
		@Override
		public final boolean servicesUpdate(final List arg1, final HashMap arg2)
		throws TException{
			// Message type 1 marks a call. Incrementing the id before writing lets the reply be
			// checked against the same sequenceId.
			outputProtocol.writeMessageBegin(new protocol.MessageDesc((byte) 1, ++sequenceId, "servicesUpdate"));
			{
				protocol.Protocol oprot = outputProtocol;
				oprot.writeStructBegin();
				// A null argument is left out of the struct entirely rather than written as empty.
				if (arg2 != null) {
					oprot.writeFieldBegin(ServicesUpdateArgs.SERVICES_MAP_DESC);
					// Both keys and values are written as strings (type 11), so any non-String
					// entry fails with a ClassCastException partway through the message.
					oprot.writeMapBegin(new protocol.MapDesc((byte) 11, (byte) 11, arg2.size()));
					for (Map.Entry entry : (Set<Map.Entry>) arg2.entrySet()) {
						oprot.writeString((String) entry.getKey());
						oprot.writeString((String) entry.getValue());
					}
					oprot.writeMapEnd();
					oprot.writeFieldEnd();
				}
				if (arg1 != null) {
					oprot.writeFieldBegin(ServicesUpdateArgs.SERVICES_LIST_DESC);
					// Each list element is written as a struct (type 12), and null members of an
					// element are omitted.
					oprot.writeListBegin(new protocol.ListDesc((byte) 12, arg1.size()));
					for (ServiceEndpointData data : (List<ServiceEndpointData>) arg1) {
						oprot.writeStructBegin();
						if (data.device != null) {
							oprot.writeFieldBegin(ServiceEndpointData.DEVICE_DESC);
							data.device.write(oprot);
							oprot.writeFieldEnd();
						}
						if (data.serviceDescription != null) {
							oprot.writeFieldBegin(ServiceEndpointData.SERVICE_DESCRIPTION_DESC);
							data.serviceDescription.write(oprot);
							oprot.writeFieldEnd();
						}
						if (data.channelIds != null) {
							oprot.writeFieldBegin(ServiceEndpointData.CHANNEL_IDS_DESC);
							oprot.writeListBegin(new protocol.ListDesc((byte) 11, data.channelIds.size()));
							for (String channelId : data.channelIds) {
								oprot.writeString(channelId);
							}
							oprot.writeListEnd();
							oprot.writeFieldEnd();
						}
						// Every struct is closed with a field stop, which is what the reading side
						// looks for when it reads a type-0 field.
						oprot.writeFieldStop();
						oprot.writeStructEnd();
					}
					oprot.writeListEnd();
					oprot.writeFieldEnd();
				}
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				outputProtocol.writeMessageEnd();
				outputProtocol.transport.flush();
			}
			protocol.MessageDesc msg = inputProtocol.readMessageBegin();
			// Message type 3 carries a server-side exception. The exception body is read and the
			// message is ended before throwing, so the input stream stays aligned.
			if (msg.type == 3) {
				TApplicationException exception = TApplicationException.a(inputProtocol);
				inputProtocol.readMessageEnd();
				throw exception;
			}
			// A reply whose seqid differs from the request's id is rejected with error code 4.
			if (msg.seqid != sequenceId) {
				throw new TApplicationException(4, "servicesUpdate failed: out of sequence response");
			}
			{
				final boolean[] result_isset = new boolean[1];
				boolean result = false;
				final protocol.Protocol iprot = inputProtocol;
				iprot.readStructBegin();
				while (true) {
					protocol.FieldDesc field = iprot.readFieldBegin();
					// Type 0 marks the field stop. Field 0 of type bool (type 2) holds the return
					// value, and every other field is skipped so that newer servers still parse.
					if (field.type == 0) break;
					switch (field.id) {
					case 0:
						if (field.type == 2) {
							result = iprot.readBool();
							result_isset[0] = true;
						}
						else {
							protocol.ProtocolUtil.skip(iprot, field.type);
						}
						break;
					default:
						protocol.ProtocolUtil.skip(iprot, field.type);
					}
					iprot.readFieldEnd();
				}
				iprot.readStructEnd();
				inputProtocol.readMessageEnd();
				{
					if (result_isset[0]) {
						return result;
					}
				}
				// A reply that has no return field raises error code 5 instead of defaulting to
				// false.
				throw new TApplicationException(5, "servicesUpdate failed: unknown result");
			}
		}
		
		@Override
		public final boolean refreshComplete(final HashMap arg1)
		throws TException{
			// Uses the same request and reply sequence as servicesUpdate, but with a single map
			// argument as field 1.
			outputProtocol.writeMessageBegin(new protocol.MessageDesc((byte) 1, ++sequenceId, "refreshComplete"));
			{
				protocol.Protocol oprot = outputProtocol;
				oprot.writeStructBegin();
				if (arg1 != null) {
					oprot.writeFieldBegin(RefreshCompleteArgs.REFRESH_MAP_DESC);
					oprot.writeMapBegin(new protocol.MapDesc((byte) 11, (byte) 11, arg1.size()));
					for (Map.Entry entry : (Set<Map.Entry>) arg1.entrySet()) {
						oprot.writeString((String) entry.getKey());
						oprot.writeString((String) entry.getValue());
					}
					oprot.writeMapEnd();
					oprot.writeFieldEnd();
				}
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				outputProtocol.writeMessageEnd();
				outputProtocol.transport.flush();
			}
			protocol.MessageDesc msg = inputProtocol.readMessageBegin();
			if (msg.type == 3) {
				TApplicationException exception = TApplicationException.a(inputProtocol);
				inputProtocol.readMessageEnd();
				throw exception;
			}
			if (msg.seqid != sequenceId) {
				throw new TApplicationException(4, "refreshComplete failed: out of sequence response");
			}
			{
				final boolean[] result_isset = new boolean[1];
				boolean result = false;
				final protocol.Protocol iprot = inputProtocol;
				iprot.readStructBegin();
				while (true) {
					protocol.FieldDesc field = iprot.readFieldBegin();
					if (field.type == 0) break;
					switch (field.id) {
					case 0:
						if (field.type == 2) {
							result = iprot.readBool();
							result_isset[0] = true;
						}
						else {
							protocol.ProtocolUtil.skip(iprot, field.type);
						}
						break;
					default:
						protocol.ProtocolUtil.skip(iprot, field.type);
					}
					iprot.readFieldEnd();
				}
				iprot.readStructEnd();
				inputProtocol.readMessageEnd();
				{
					if (result_isset[0]) {
						return result;
					}
				}
				throw new TApplicationException(5, "refreshComplete failed: unknown result");
			}
		}
	}
	
	public interface Iface  {
		public boolean servicesUpdate(List services, HashMap services_map) throws TException;
		public boolean refreshComplete(HashMap properties) throws TException;
	}
		
}
