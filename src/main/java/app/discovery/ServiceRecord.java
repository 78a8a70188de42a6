/*
 * Holds two strings, an i32, an i16 and another i32 taken from Thrift fields 1 to 5. It is built
 * either by the full constructor or by calling read on an empty instance. read switches on the
 * field id, accepts a value only when its wire type matches, and skips everything else. isSetFlags
 * has one slot per primitive field, so an absent ttl, port or flags can be told apart from a zero
 * value.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class ServiceRecord implements Serializable{

	public ServiceRecord () {

	}

	/**
	 * Sets all three flags: slot 0 for ttl, 1 for port and 2 for flags. name and domain have no
	 * flag and signal absence by being null.
	 */
	public ServiceRecord (final String name, final String domain, final int ttl, final short port, final int flags) {
		this.name = name;
		this.domain = domain;
		this.ttl = ttl;
		isSetFlags[0] = true;
		this.port = port;
		isSetFlags[1] = true;
		this.flags = flags;
		isSetFlags[2] = true;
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
					if (field.type== 11)  /* String */
						this.name = iprot.readString();
					else 						TProtocolUtil.skip(iprot, field.type);
					break;
				case 2:
					if (field.type== 11)  /* String */
						this.domain = iprot.readString();
					else 						TProtocolUtil.skip(iprot, field.type);
					break;
				case 3:
					if (field.type== 8)  /* int */
					{
						this.ttl = iprot.readI32();
						isSetFlags[0] = true;
					}
					else 						TProtocolUtil.skip(iprot, field.type);
					break;
				case 4:
					if (field.type== 6)  /* short */
					{
						// readI16 yields a signed Java short, so port holds values from -32768 to
						// 32767.
						this.port = iprot.readI16();
						isSetFlags[1] = true;
					}
					else 						TProtocolUtil.skip(iprot, field.type);
					break;
				case 5:
					if (field.type== 8)  /* int */
					{
						this.flags = iprot.readI32();
						isSetFlags[2] = true;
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
	public String name;
	public static final TField nameDesc = new TField("", (byte)11, (short)1);	
	public String domain;
	public static final TField domainDesc = new TField("", (byte)11, (short)2);	
	public int ttl;
	public static final TField ttlDesc = new TField("", (byte)8, (short)3);	
	public short port;
	public static final TField portDesc = new TField("", (byte)6, (short)4);	
	public int flags;
	public static final TField flagsDesc = new TField("", (byte)8, (short)5);	
	public boolean[] isSetFlags = new boolean[3];	

}
