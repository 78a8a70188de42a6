/*
 * Builds or decodes a record whose field 1 is a nested Endpoint, field 2 a list of strings and
 * field 3 a bool. read fills the public fields from a protocol, switching on the field id and
 * skipping any field with an unknown id or a mismatched type. The single entry in isSetFlags
 * records whether the bool was set, because its false default cannot otherwise be told from an
 * explicit false.
 */
package app.discovery;

import java.io.Serializable;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class RegisterRequest implements Serializable{

	public RegisterRequest () {

	}

	/**
	 * Only active gets a set flag; endpoint and names show absence by being null, and names is
	 * stored by reference as given.
	 */
	public RegisterRequest (final Endpoint endpoint, final List<String> names, final boolean active) {
		this.endpoint = endpoint;
		this.names = names;
		this.active = active;
		isSetFlags[0] = true;
	}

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
						// This break follows the whole if/else, so case 2 ends here whichever
						// branch ran.
						break;
				case 3:
					if (field.type== 2)  /* boolean */
					{
						this.active = iprot.readBool();
						// Slot 0 is the only slot, and it tracks active alone.
						isSetFlags[0] = true;
					}
					else 						TProtocolUtil.skip(iprot, field.type);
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
	public boolean active;
	public static final TField activeDesc = new TField("", (byte)2, (short)3);	
	public boolean[] isSetFlags = new boolean[1];	

}
