/*
 * Decodes a Thrift struct into a nested Endpoint (field 1) and a list of strings (field 2). read
 * switches on the field id and accepts a value only when its wire type matches. Every other field
 * is skipped, so an absent field leaves its reference as it was, null on a fresh instance.
 */
package app.discovery;

import java.io.Serializable;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class LookupRequest implements Serializable{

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
						// Each pass reads one string, so names keeps the wire order; a zero count
						// gives an empty list rather than null.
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
						// This break sits after the if/else and ends case 2 on both branches.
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
