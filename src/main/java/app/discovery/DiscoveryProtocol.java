/*
 * Carries four discovery callbacks over Thrift, in both directions. Client encodes each Handler2
 * call as a CALL message (type 1) with a pre-incremented sequenceId, writes each non-null argument
 * as a field and flushes; only discoveryComplete then blocks for a reply. Processor handles one
 * incoming message per process call: it decodes the arguments with ServiceAddedArgs,
 * ServiceRemovedArgs or an inline loop, calls its handler, and writes a reply only for
 * discoveryComplete. Both sides share one field layout: service as struct 1, endpoint as struct 2
 * and context as string 3, or a single query string as field 1.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class DiscoveryProtocol {

	/**
	 * Implemented by Client, which sends each call to the peer, and by the handler a Processor
	 * passes decoded calls to.
	 */
	public interface Handler2 {

		void discoveryComplete (final String query) throws TException;
		void serviceAdded (final Device2 service, final Endpoint endpoint, final String context) throws TException;
		void searchComplete (final String query) throws TException;
		void serviceRemoved (final Device2 service, final Endpoint endpoint, final String context) throws TException;
	}

	public static final class Client extends TServiceClient implements Handler2{

		/**
		 * Incremented before every send, so the first call uses 1; only discoveryComplete checks a
		 * reply against it.
		 */
		public int sequenceId;
		public TProtocol input;
		public TProtocol output;

		/**
		 * Keeps its own references to both protocols; passing the same object twice gives a client
		 * that reads and writes on one protocol.
		 */
		public Client (final TProtocol input, final TProtocol output) {
			super(input, output);
			this.input = input;
			this.output = output;
		}

		@Override
		public void discoveryComplete (final String query) throws TException {
			output.writeMessageBegin(new TMessage("discoveryComplete", (byte)1, ++sequenceId));
			final TProtocol oprot = output;
			oprot.writeStructBegin(new TStruct());
			// A null query writes no field, and the Processor then passes null to its handler.
			if (query != null)
			{
				oprot.writeFieldBegin(DiscoveryCompleteFields.nameDesc);
				oprot.writeString(query);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
			output.writeMessageEnd();
			// Flushing here sends the request out before this thread blocks waiting for the reply.
			output.getTransport().flush();
			// two-way call: wait for the (empty) reply
			TMessage msg = input.readMessageBegin();
			// An EXCEPTION reply (type 3) is decoded, its message end is consumed, and it is
			// rethrown without its sequence id being checked.
			if (msg.type == 3)  /* EXCEPTION */
			{
				final TApplicationException x = TApplicationException.readFrom(input);
				input.readMessageEnd();
				throw x;
			}
			// Example: after three calls sequenceId is 3, so a reply carrying seqid 2 fails here
			// with BAD_SEQUENCE_ID.
			if (msg.seqid != sequenceId)
			{
				throw new TApplicationException(TApplicationException.BAD_SEQUENCE_ID, "discoveryComplete failed: out of sequence response");
			}
			final TProtocol iprot = input;
			iprot.readStructBegin();
			// The reply struct carries no result, so every field up to STOP is skipped.
			while (true) {
				TField field = iprot.readFieldBegin();
				if (field.type== 0)  /* STOP */
					break;
				TProtocolUtil.skip(iprot, field.type);
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
			input.readMessageEnd();
		}

		@Override
		public void serviceAdded (final Device2 service, final Endpoint endpoint, final String context) throws TException {
			output.writeMessageBegin(new TMessage("serviceAdded", (byte)1, ++sequenceId));
			final TProtocol oprot = output;
			oprot.writeStructBegin(new TStruct());
			// Each null argument is omitted. The service goes out under the descriptor with id 1,
			// the endpoint under id 2 and the context under id 3, the ids ServiceAddedArgs.read
			// expects; service and endpoint write themselves between field begin and end.
			if (service != null)
			{
				oprot.writeFieldBegin(ServiceAddedArgs.endpointDesc);
				service.write(oprot);
				oprot.writeFieldEnd();
			}
			if (endpoint != null)
			{
				oprot.writeFieldBegin(ServiceAddedArgs.contextDesc);
				endpoint.write(oprot);
				oprot.writeFieldEnd();
			}
			if (context != null)
			{
				oprot.writeFieldBegin(ServiceAddedArgs.serviceDesc);
				oprot.writeString(context);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
			output.writeMessageEnd();
			// Returns after the flush without reading anything; the Processor writes no reply for
			// this name.
			output.getTransport().flush();
		}

		@Override
		public void searchComplete (final String query) throws TException {
			output.writeMessageBegin(new TMessage("searchComplete", (byte)1, ++sequenceId));
			final TProtocol oprot = output;
			oprot.writeStructBegin(new TStruct());
			if (query != null)
			{
				oprot.writeFieldBegin(SearchCompleteFields.queryDesc);
				oprot.writeString(query);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
			output.writeMessageEnd();
			// No reply is read, which matches the Processor writing none for searchComplete.
			output.getTransport().flush();
		}

		@Override
		public void serviceRemoved (final Device2 service, final Endpoint endpoint, final String context) throws TException {
			output.writeMessageBegin(new TMessage("serviceRemoved", (byte)1, ++sequenceId));
			final TProtocol oprot = output;
			oprot.writeStructBegin(new TStruct());
			// Same layout as serviceAdded: service as field 1, endpoint as field 2 and context as
			// field 3, each written only when non-null.
			if (service != null)
			{
				oprot.writeFieldBegin(ServiceRemovedArgs.endpointDesc);
				service.write(oprot);
				oprot.writeFieldEnd();
			}
			if (endpoint != null)
			{
				oprot.writeFieldBegin(ServiceRemovedArgs.contextDesc);
				endpoint.write(oprot);
				oprot.writeFieldEnd();
			}
			if (context != null)
			{
				oprot.writeFieldBegin(ServiceRemovedArgs.serviceDesc);
				oprot.writeString(context);
				oprot.writeFieldEnd();
			}
			oprot.writeFieldStop();
			oprot.writeStructEnd();
			output.writeMessageEnd();
			output.getTransport().flush();
		}

		/**
		 * Builds clients for TServiceClient-based callers; the single-protocol form uses one
		 * protocol for both reading and writing.
		 */
		public static final class Factory implements TServiceClientFactory<Client> {

			@Override
			public Client getClient (final TProtocol input) {
				return new Client(input, input);
			}

			@Override
			public Client getClient (final TProtocol input, final TProtocol output) {
				return new Client(input, output);
			}
		}
	}

	public static final class Processor<I extends Handler2> implements TProcessor {

		public Handler2 handler;

		public Processor (final Handler2 handler) {
			this.handler = handler;
		}

		@Override
		public void process (final TProtocol iprot, final TProtocol oprot) throws TException {
			TMessage msg = iprot.readMessageBegin();
			int seqid = msg.seqid;
			try{
				if(msg.name.equals("serviceAdded")) {
					final ServiceAddedArgs args = new ServiceAddedArgs();
					args.read(iprot);
					iprot.readMessageEnd();
					// No reply is written; a TException from the handler other than
					// TProtocolException propagates out of process.
					handler.serviceAdded(args.service, args.endpoint, args.context);
				}
				else if(msg.name.equals("serviceRemoved")) {
					final ServiceRemovedArgs args = new ServiceRemovedArgs();
					args.read(iprot);
					iprot.readMessageEnd();
					handler.serviceRemoved(args.service, args.endpoint, args.context);
				}
				else if(msg.name.equals("searchComplete")) {
					// the single string argument is read in place
					String query = null;
					iprot.readStructBegin();
					while (true) {
						TField field = iprot.readFieldBegin();
						if (field.type== 0)  /* STOP */
							break;
						switch (field.id)
						{
							case 1:
								// Only a string (type 11) under id 1 is taken; otherwise query
								// stays null and the handler still runs.
								if (field.type== 11)  /* String */
									query = iprot.readString();
								else 						TProtocolUtil.skip(iprot, field.type);
								break;
							default:
								TProtocolUtil.skip(iprot, field.type);
						}
						iprot.readFieldEnd();
					}
					iprot.readStructEnd();
					iprot.readMessageEnd();
					handler.searchComplete(query);
				}
				else if(msg.name.equals("discoveryComplete")) {
					// the single string argument is read in place
					String query = null;
					iprot.readStructBegin();
					while (true) {
						TField field = iprot.readFieldBegin();
						if (field.type== 0)  /* STOP */
							break;
						switch (field.id)
						{
							case 1:
								if (field.type== 11)  /* String */
									query = iprot.readString();
								else 						TProtocolUtil.skip(iprot, field.type);
								break;
							default:
								TProtocolUtil.skip(iprot, field.type);
						}
						iprot.readFieldEnd();
					}
					iprot.readStructEnd();
					iprot.readMessageEnd();
					handler.discoveryComplete(query);
					// A REPLY (type 2) that echoes the request's seqid with an empty struct;
					// Client.discoveryComplete matches that seqid and skips through to STOP.
					oprot.writeMessageBegin(new TMessage("discoveryComplete", (byte)2, seqid));
					oprot.writeStructBegin(new TStruct());
					oprot.writeFieldStop();
					oprot.writeStructEnd();
					oprot.writeMessageEnd();
					oprot.getTransport().flush();
				}
				else {
					// The unknown call's argument struct is skipped whole, so the next message
					// starts at the right place.
					TProtocolUtil.skip(iprot, (byte)12);  /* STRUCT */
					iprot.readMessageEnd();
					final TApplicationException x = new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: \'" + msg.name + "\'");
					// An EXCEPTION message (type 3) with the same name and seqid lets the caller
					// match the UNKNOWN_METHOD error to its request.
					oprot.writeMessageBegin(new TMessage(msg.name, (byte)3, msg.seqid));
					x.write(oprot);
					oprot.writeMessageEnd();
					oprot.getTransport().flush();
				}
			}
			catch (TProtocolException e) {
				// A malformed message is closed and answered with a PROTOCOL_ERROR exception under
				// the incoming name and seqid. This reply is written for every method name,
				// including names that normally get no reply.
				iprot.readMessageEnd();
				final TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
				oprot.writeMessageBegin(new TMessage(msg.name, (byte)3, seqid));
				x.write(oprot);
				oprot.writeMessageEnd();
				oprot.getTransport().flush();
			}
		}
	}

	public static final class DiscoveryCompleteFields implements Serializable{

		/**
		 * Descriptor for the discoveryComplete query: a string with id 1, the id the Processor
		 * reads it from.
		 */
		public static final TField nameDesc = new TField("", (byte)11, (short)1);	
	}

	public static final class SearchCompleteFields implements Serializable{

		public static final TField queryDesc = new TField("", (byte)11, (short)1);	
	}

	public static final class ServiceRemovedArgs implements Serializable{

		/**
		 * Reads fields by id: 1 as a nested Device2, 2 as a nested Endpoint and 3 as a string.
		 * Each nested struct reads itself from the same protocol, and a field of an unexpected
		 * type is skipped, leaving its reference null on a fresh instance.
		 */
		public void read (final TProtocol iprot) throws TException {
			iprot.readStructBegin();
			while (true) {
				TField field = iprot.readFieldBegin();
				if (field.type== 0)  /* STOP */
					break;
				switch (field.id)
				{
					case 1:
						if (field.type== 12)  /* Device */
						{
							this.service = new Device2();
							this.service.read(iprot);
						}
						else 						TProtocolUtil.skip(iprot, field.type);
						break;
					case 2:
						if (field.type== 12)  /* Endpoint */
						{
							this.endpoint = new Endpoint();
							this.endpoint.read(iprot);
						}
						else 						TProtocolUtil.skip(iprot, field.type);
						break;
					case 3:
						if (field.type== 11)  /* String */
							this.context = iprot.readString();
						else 						TProtocolUtil.skip(iprot, field.type);
						break;
					default:
						TProtocolUtil.skip(iprot, field.type);
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
		}
		public Device2 service;
		/**
		 * Client writes the service under this id-1 struct descriptor; contextDesc (id 2, struct)
		 * carries the endpoint and serviceDesc (id 3, string) carries the context.
		 */
		public static final TField endpointDesc = new TField("", (byte)12, (short)1);	
		public Endpoint endpoint;
		public static final TField contextDesc = new TField("", (byte)12, (short)2);	
		public String context;
		public static final TField serviceDesc = new TField("", (byte)11, (short)3);	

	}

	public static final class ServiceAddedArgs implements Serializable{

		/**
		 * Same layout and skipping rules as ServiceRemovedArgs.read; the Processor calls it for
		 * serviceAdded before invoking the handler.
		 */
		public void read (final TProtocol iprot) throws TException {
			iprot.readStructBegin();
			while (true) {
				TField field = iprot.readFieldBegin();
				if (field.type== 0)  /* STOP */
					break;
				switch (field.id)
				{
					case 1:
						if (field.type== 12)  /* Device */
						{
							this.service = new Device2();
							this.service.read(iprot);
						}
						else 						TProtocolUtil.skip(iprot, field.type);
						break;
					case 2:
						if (field.type== 12)  /* Endpoint */
						{
							this.endpoint = new Endpoint();
							this.endpoint.read(iprot);
						}
						else 						TProtocolUtil.skip(iprot, field.type);
						break;
					case 3:
						if (field.type== 11)  /* String */
							this.context = iprot.readString();
						else 						TProtocolUtil.skip(iprot, field.type);
						break;
					default:
						TProtocolUtil.skip(iprot, field.type);
				}
				iprot.readFieldEnd();
			}
			iprot.readStructEnd();
		}
		public Device2 service;
		/**
		 * As in ServiceRemovedArgs, Client.serviceAdded writes service under this id-1 descriptor,
		 * endpoint under contextDesc and context under serviceDesc.
		 */
		public static final TField endpointDesc = new TField("", (byte)12, (short)1);	
		public Endpoint endpoint;
		public static final TField contextDesc = new TField("", (byte)12, (short)2);	
		public String context;
		public static final TField serviceDesc = new TField("", (byte)11, (short)3);	

	}

}
