/*
 * Decodes a Thrift struct whose only recognised field, id 1, is a list of structs. Each element is
 * read into a new Device2 and appended in wire order. Any other field is skipped, and without
 * field 1 services stays null.
 */
package app.discovery;

import java.io.Serializable;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class ServiceList implements Serializable{

	public void read (final TProtocol iprot) throws TException {
		iprot.readStructBegin();
		while (true) {
			TField field = iprot.readFieldBegin();
			if (field.type== 0)  /* STOP */
				break;
			switch (field.id)
			{
				case 1:
					if (field.type== 15)  /* List<Device> */
					{
						// Each element is a whole struct, so Device2.read must consume exactly one
						// element for the next pass to start in the right place.
						TList _elem0 = iprot.readListBegin();
						this.services = new java.util.ArrayList<Device2>();
						for (int _i1 = 0; _i1 < _elem0.size; _i1++) {
							Device2 _elem2;
							_elem2 = new Device2();
							_elem2.read(iprot);
							this.services.add(_elem2);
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
	public List<Device2> services;
	public static final TField servicesDesc = new TField("", (byte)15, (short)1);	

}
