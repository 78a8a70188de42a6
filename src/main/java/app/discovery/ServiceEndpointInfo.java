/*
 * Deserializes a device, a list of endpoints and a channel id from a Thrift struct into this
 * object. Its read loop dispatches on field id and checks the Thrift type before decoding. Fields
 * with an unknown id or an unexpected type are skipped, so the reader tolerates extra or changed
 * fields from the sender.
 */
package app.discovery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class ServiceEndpointInfo implements Serializable {
	public Device2 device;
	public static final TField DEVICE_DESC =
		new TField(
			"", (byte) 12,
			(short) 1
		);
	public List<Endpoint> services;
	public static final TField SERVICES_DESC =
		new TField(
			"", (byte) 15,
			(short) 2
		);
	public String channelId;
	public static final TField CHANNEL_ID_DESC =
		new TField(
			"", (byte) 11,
			(short) 3
		);
	/**
	 * Reads into this instance without resetting it first: a field missing from the input keeps
	 * whatever value it held before.
	 */
	public final void read(final TProtocol iprot)
	throws TException {
		iprot.readStructBegin();
		while (true) {
			TField field = iprot.readFieldBegin();
			// Type 0 is the STOP marker that ends the struct.
			if (field.type == 0) break;
			switch (field.id) {
			case 1:
				if (field.type == 12) {
					this.device = new Device2();
					this.device.read(iprot);
				}
				else {
					TProtocolUtil.skip(iprot, field.type);
				}
				break;
			case 2:
				if (field.type == 15) {
					{
						TList lst = iprot.readListBegin();
						// A fresh list replaces any earlier one, and the loop reads exactly
						// lst.size endpoints, each decoding itself from the same protocol.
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
					TProtocolUtil.skip(iprot, field.type);
				}
				break;
			case 3:
				if (field.type == 11) {
					this.channelId = iprot.readString();
				}
				else {
					TProtocolUtil.skip(iprot, field.type);
				}
				break;
			// Unknown ids are skipped with TProtocolUtil.skip, which consumes the field's whole
			// value, nested contents included.
			default:
				TProtocolUtil.skip(iprot, field.type);
			}
			iprot.readFieldEnd();
		}
		iprot.readStructEnd();
	}}
