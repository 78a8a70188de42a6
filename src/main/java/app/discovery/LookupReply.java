/*
 * Decodes a Thrift struct whose field 1 is a nested Endpoint and whose field 2 is a list of
 * strings into public fields. A caller creates an instance and calls read. The endpoint reads
 * itself from the same protocol, and a field that is absent or has the wrong wire type leaves its
 * reference unchanged, which is null on a fresh instance.
 */
package app.discovery;

import java.io.Serializable;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class LookupReply implements Serializable{

	public void read (final TProtocol iprot) throws TException {
		iprot.readStructBegin();
		while (true) {
			TField field = iprot.readFieldBegin();
			if (field.type== 0)  /* STOP */
				break;
			switch (field.id)
			{
				case 1:
					if (field.type== 12)  /* Endpoint */
					{
						this.endpoint = new Endpoint();
						this.endpoint.read(iprot);
					}
					else 						TProtocolUtil.skip(iprot, field.type);
					break;
				case 2:
					if (field.type== 15)  /* List<String> */
					{
						// The list header gives the element count; a count of 0 still yields an
						// empty, non-null list, unlike an absent field.
						TList _elem0 = iprot.readListBegin();
						this.names = new java.util.ArrayList<String>();
						for (int _i1 = 0; _i1 < _elem0.size; _i1++) {
							String _elem2;
							_elem2 = iprot.readString();
							this.names.add(_elem2);
						}
						iprot.readListEnd();
					}
					
				else
						TProtocolUtil.skip(iprot, field.type);
						break;
				default:
					TProtocolUtil.skip(iprot, field.type);
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}
	public Endpoint endpoint;
	public static final TField endpointDesc = new TField("", (byte)12, (short)1);	
	public List<String> names;
	public static final TField namesDesc = new TField("", (byte)15, (short)2);	

}
