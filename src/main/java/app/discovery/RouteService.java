/*
 * Implements the client side of a two-call Thrift RPC service over a pair of protocols. Each call
 * writes a CALL message tagged with a new sequence number, serializes its arguments as a struct,
 * and flushes the transport. It then blocks to read the reply, so the calls on one client must run
 * one at a time. A reply is accepted only if it is not an exception message and carries the
 * matching sequence number; its bool at field id 0 becomes the return value. The nested Args
 * classes supply the field ids and Thrift types used when writing.
 */
package app.discovery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class RouteService {
	
	/**
	 * The map is written at id 1 and the list at id 2, with Thrift types MAP and LIST.
	 */
	public static final class ServicesUpdateArgs implements Serializable {
		public static final TField SERVICES_MAP_DESC =
			new TField(
				"", (byte) 13,
				(short) 1
			);
		public static final TField SERVICES_LIST_DESC =
			new TField(
				"", (byte) 15,
				(short) 2
			);
	}
	public static final class RefreshCompleteArgs implements Serializable {
		public static final TField REFRESH_MAP_DESC =
			new TField(
				"", (byte) 13,
				(short) 1
			);
	}
	/**
	 * Keeps its own protocol references and sequence counter; servicesUpdate and refreshComplete
	 * both advance the counter and check replies against it.
	 */
	public static final class RouteServiceClient extends TServiceClient implements Iface {
		/**
		 * The counter is pre-incremented per call, so the first request carries 1; the reply must
		 * echo that same value.
		 */
		public int sequenceId;
		public TProtocol inputProtocol;
		public TProtocol outputProtocol;
		public RouteServiceClient(TProtocol inputProtocol, TProtocol outputProtocol) {
			super(inputProtocol, outputProtocol);
			this.inputProtocol = inputProtocol;
			this.outputProtocol = outputProtocol;
		}
		
		public static final class ClientFactory implements TServiceClientFactory<RouteServiceClient> {
			/**
			 * The one-argument factory uses the same protocol both to read and to write.
			 */
			@Override
			public final RouteServiceClient getClient(TProtocol prot) {
				return new RouteServiceClient(prot, prot);
			}

			@Override
			public final RouteServiceClient getClient(TProtocol iprot, TProtocol oprot) {
				return new RouteServiceClient(iprot, oprot);
			}
		}
		
		/**
		 * arg2 is the string map and arg1 the list of ServiceEndpointData. They are written in
		 * field-id order, map (1) before list (2), which is the reverse of the parameter order. A
		 * null argument is simply left out of the struct.
		 */
		@Override
		public final boolean servicesUpdate(final List arg1, final HashMap arg2)
		throws TException{
			outputProtocol.writeMessageBegin(new TMessage("servicesUpdate", (byte) 1, ++sequenceId));
			{
				TProtocol oprot = outputProtocol;
				oprot.writeStructBegin(new TStruct());
				if (arg2 != null) {
					oprot.writeFieldBegin(ServicesUpdateArgs.SERVICES_MAP_DESC);
					// Keys and values are cast to String and written with string type code 11. Any
					// other type throws ClassCastException partway through the message.
					oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, arg2.size()));
					for (Map.Entry entry : (Set<Map.Entry>) arg2.entrySet()) {
						oprot.writeString((String) entry.getKey());
						oprot.writeString((String) entry.getValue());
					}
					oprot.writeMapEnd();
					oprot.writeFieldEnd();
				}
				if (arg1 != null) {
					oprot.writeFieldBegin(ServicesUpdateArgs.SERVICES_LIST_DESC);
					// Type code 12 declares each element to be a struct; the element is cast to
					// ServiceEndpointData and written inline below.
					oprot.writeListBegin(new TList((byte) 12, arg1.size()));
					for (ServiceEndpointData data : (List<ServiceEndpointData>) arg1) {
						oprot.writeStructBegin(new TStruct());
						// The wire ids and types come from ServiceEndpointData's descriptors;
						// device and serviceDescription serialize themselves through their own
						// write methods.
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
							oprot.writeListBegin(new TList((byte) 11, data.channelIds.size()));
							for (String channelId : data.channelIds) {
								oprot.writeString(channelId);
							}
							oprot.writeListEnd();
							oprot.writeFieldEnd();
						}
						// The field stop marks the end of this element's struct; the outer one at
						// the end of the method closes the argument struct.
						oprot.writeFieldStop();
						oprot.writeStructEnd();
					}
					oprot.writeListEnd();
					oprot.writeFieldEnd();
				}
				oprot.writeFieldStop();
				oprot.writeStructEnd();
				outputProtocol.writeMessageEnd();
				// Flushing pushes the buffered request out before the blocking read of the reply.
				outputProtocol.getTransport().flush();
			}
			TMessage msg = inputProtocol.readMessageBegin();
			// Type 3 is a Thrift EXCEPTION message; the server's TApplicationException is read in
			// full and then rethrown.
			if (msg.type == 3) {
				TApplicationException exception = TApplicationException.readFrom(inputProtocol);
				inputProtocol.readMessageEnd();
				throw exception;
			}
			// Code 4 is BAD_SEQUENCE_ID. A reply from an earlier call, for example seqid 2 when
			// sequenceId is 3, is rejected here.
			if (msg.seqid != sequenceId) {
				throw new TApplicationException(4, "servicesUpdate failed: out of sequence response");
			}
			{
				final boolean[] result_isset = new boolean[1];
				boolean result = false;
				final TProtocol iprot = inputProtocol;
				iprot.readStructBegin();
				while (true) {
					TField field = iprot.readFieldBegin();
					// Type 0 is the STOP marker that ends the result struct.
					if (field.type == 0) break;
					switch (field.id) {
					// Only a bool at id 0 counts as the result; if the type differs it is skipped,
					// so result_isset stays false.
					case 0:
						if (field.type == 2) {
							result = iprot.readBool();
							result_isset[0] = true;
						}
						else {
							TProtocolUtil.skip(iprot, field.type);
						}
						break;
					default:
						TProtocolUtil.skip(iprot, field.type);
					}
					iprot.readFieldEnd();
				}
				iprot.readStructEnd();
				inputProtocol.readMessageEnd();
				{
					// Code 5 is MISSING_RESULT: it is raised when the reply struct ended without a
					// bool at id 0.
					if (result_isset[0]) {
						return result;
					}
				}
				throw new TApplicationException(5, "servicesUpdate failed: unknown result");
			}
		}
		
		@Override
		public final boolean refreshComplete(final HashMap arg1)
		throws TException{
			// Follows the same request, validation and result path as servicesUpdate, but with a
			// single optional string map at field id 1.
			outputProtocol.writeMessageBegin(new TMessage("refreshComplete", (byte) 1, ++sequenceId));
			{
				TProtocol oprot = outputProtocol;
				oprot.writeStructBegin(new TStruct());
				if (arg1 != null) {
					oprot.writeFieldBegin(RefreshCompleteArgs.REFRESH_MAP_DESC);
					oprot.writeMapBegin(new TMap((byte) 11, (byte) 11, arg1.size()));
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
				outputProtocol.getTransport().flush();
			}
			TMessage msg = inputProtocol.readMessageBegin();
			if (msg.type == 3) {
				TApplicationException exception = TApplicationException.readFrom(inputProtocol);
				inputProtocol.readMessageEnd();
				throw exception;
			}
			if (msg.seqid != sequenceId) {
				throw new TApplicationException(4, "refreshComplete failed: out of sequence response");
			}
			{
				final boolean[] result_isset = new boolean[1];
				boolean result = false;
				final TProtocol iprot = inputProtocol;
				iprot.readStructBegin();
				while (true) {
					TField field = iprot.readFieldBegin();
					if (field.type == 0) break;
					switch (field.id) {
					case 0:
						if (field.type == 2) {
							result = iprot.readBool();
							result_isset[0] = true;
						}
						else {
							TProtocolUtil.skip(iprot, field.type);
						}
						break;
					default:
						TProtocolUtil.skip(iprot, field.type);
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
	
	/**
	 * Both methods return the server's bool and throw TException on transport, protocol or
	 * server-reported failures.
	 */
	public interface Iface  {
		public boolean servicesUpdate(List services, HashMap services_map) throws TException;
		public boolean refreshComplete(HashMap properties) throws TException;
	}
		
}
