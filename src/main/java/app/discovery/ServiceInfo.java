/*
 * Connection details for a device, converted to and from Thrift. read accepts a field only when
 * its id and type both match, building a fresh Device2 for each struct field, and skips everything
 * else. write sends the two devices and servicesHash when non-null, and status only when its flag
 * is set. Only read sets that flag.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * How to connect to a device: the device (id 1), the local device (id 2), the hash of the local
 * services (id 3) and a status (id 4, set when issetVector[0]).
 */
public final class ServiceInfo implements Serializable {
    public Device2 device;
    public Device2 localDevice;
    public String servicesHash;
    /**
     * A status of 0 left unset and a received 0 differ only in issetVector[0].
     */
    public int status;
    public boolean[] issetVector = new boolean[1];

    public static final TField DEVICE_FIELD_DESC = new TField("", (byte) 12, (short) 1);
    public static final TField LOCAL_DEVICE_FIELD_DESC = new TField("", (byte) 12, (short) 2);
    public static final TField SERVICES_HASH_FIELD_DESC = new TField("", (byte) 11, (short) 3);
    public static final TField STATUS_FIELD_DESC = new TField("", (byte) 8, (short) 4);

    /**
     * A fresh instance has no field present, so write sends just the stop field.
     */
    public ServiceInfo() {
    }

    public final void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 12) {
                device = new Device2();
                device.read(iprot);
            } else if (field.id == 2 && field.type == 12) {
                localDevice = new Device2();
                // localDevice gets its own Device2, separate from device even when both carry the
                // same data.
                localDevice.read(iprot);
            } else if (field.id == 3 && field.type == 11) {
                servicesHash = iprot.readString();
            } else if (field.id == 4 && field.type == 8) {
                // For example, id 4 with type 8 sets status and the flag, while id 4 with any
                // other type is skipped, leaving both as they were.
                status = iprot.readI32();
                issetVector[0] = true;
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public final void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct());
        if (device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (localDevice != null) {
            oprot.writeFieldBegin(LOCAL_DEVICE_FIELD_DESC);
            localDevice.write(oprot);
            oprot.writeFieldEnd();
        }
        if (servicesHash != null) {
            oprot.writeFieldBegin(SERVICES_HASH_FIELD_DESC);
            oprot.writeString(servicesHash);
            oprot.writeFieldEnd();
        }
        if (issetVector[0]) {
            oprot.writeFieldBegin(STATUS_FIELD_DESC);
            oprot.writeI32(status);
            oprot.writeFieldEnd();
        }
        // The stop field ends the struct, and read's loop breaks on it.
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
