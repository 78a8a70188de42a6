/*
 * Holds a boolean, an int and a list of strings that map to Thrift fields 1 (bool), 2 (i32) and 3
 * (list of strings). It is either built directly by the full constructor, or created empty and
 * filled by calling read on a protocol. isSetFlags records which primitive fields hold real
 * values, since a primitive cannot be null.
 */
package app.discovery;

import java.io.Serializable;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class ConfigRecord implements Serializable{

	public ConfigRecord () {

	}

	/**
	 * Marks flag (slot 0) and count (slot 1) as set; names has no flag, and its presence is shown
	 * by a non-null reference stored as given.
	 */
	public ConfigRecord (final int count, final List names, final boolean flag) {
		this.flag = flag;
		isSetFlags[0] = true;
		this.count = count;
		isSetFlags[1] = true;
		this.names = names;
	}

	/**
	 * Fields missing from the stream keep whatever this object already held. A field whose wire
	 * type does not match its id is skipped, not read.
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
					if (field.type== 2)  /* bool */
					{
						this.flag = iprot.readBool();
						isSetFlags[0] = true;
					}
					else 						TProtocolUtil.skip(iprot, field.type);
					break;
				case 2:
					if (field.type== 8)  /* int */
					{
						this.count = iprot.readI32();
						isSetFlags[1] = true;
					}
					else 						TProtocolUtil.skip(iprot, field.type);
					break;
				case 3:
					if (field.type== 15)  /* vector<string> */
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
						// This break follows the whole if/else, so it ends case 3 on both branches
						// whatever the indentation suggests.
						break;
				default:
					TProtocolUtil.skip(iprot, field.type);
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}
	public boolean flag;
	public static final TField flagDesc = new TField("", (byte)2, (short)1);	
	public int count;
	public static final TField countDesc = new TField("", (byte)8, (short)2);	
	public List<String> names;
	public static final TField namesDesc = new TField("", (byte)15, (short)3);	
	public boolean[] isSetFlags = new boolean[2];	

}
