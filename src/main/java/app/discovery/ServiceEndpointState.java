package app.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;

/**
 * Same layout and read logic as ServiceEndpointInfo: a device as field 1, a list of endpoints as
 * field 2 and a channelId as field 3.
 */
public final class ServiceEndpointState implements Serializable {
	public Device2 device;
	public static final protocol.FieldDesc DEVICE_DESC =
		new protocol.FieldDesc(
			(byte) 12,
			(short) 1
		);
	public List<Endpoint> services;
	public static final protocol.FieldDesc SERVICES_DESC =
		new protocol.FieldDesc(
			(byte) 15,
			(short) 2
		);
	public String channelId;
	public static final protocol.FieldDesc CHANNEL_ID_DESC =
		new protocol.FieldDesc(
			(byte) 11,
			(short) 3
		);
	/**
	 * Reads fields until a type-0 stop. Mismatched types and unknown ids are skipped, and fields
	 * that never appear stay null.
	 */
	public final void read(final protocol.Protocol iprot)
	throws TException {
		iprot.readStructBegin();
		while (true) {
			protocol.FieldDesc field = iprot.readFieldBegin();
			if (field.type == 0) break;
			switch (field.id) {
			case 1:
				if (field.type == 12) {
					this.device = new Device2();
					this.device.read(iprot);
				}
				else {
					protocol.ProtocolUtil.skip(iprot, field.type);
				}
				break;
			case 2:
				if (field.type == 15) {
					{
						protocol.ListDesc lst = iprot.readListBegin();
						// Each occurrence of field 2 replaces the list. A size of 0 yields an
						// empty list rather than null.
						this.services = new ArrayList<>();
						for (int i = 0; i < lst.size; ++i) {
							Endpoint _elem;
							_elem = new Endpoint();
							_elem.read(iprot);
							this.services.add(_elem);
						}
						iprot.readListEnd();
					}
				}
				else {
					protocol.ProtocolUtil.skip(iprot, field.type);
				}
				break;
			case 3:
				if (field.type == 11) {
					this.channelId = iprot.readString();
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
	}}
