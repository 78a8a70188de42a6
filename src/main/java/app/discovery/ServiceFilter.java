/*
 * Selects services and converts the selection to and from Thrift. read keeps a field only when
 * both its id and type match and skips the rest. write sends sid and device when non-null, and
 * includeInactive only when its flag is set. device is a nested struct handled by Device2's own
 * read and write.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

/**
 * Selects services: by service id (id 1), by device (id 2) and whether inactive ones are included
 * (id 3, set when issetVector[0]).
 */
public class ServiceFilter implements Serializable {
    public String sid;
    public Device2 device;
    public boolean includeInactive;
    /**
     * Only read sets this flag, so a value assigned directly to includeInactive is not written
     * unless issetVector[0] is also set.
     */
    public boolean[] issetVector = new boolean[1];

    public static final TField SID_FIELD_DESC = new TField("", (byte) 11, (short) 1);
    public static final TField DEVICE_FIELD_DESC = new TField("", (byte) 12, (short) 2);
    public static final TField INCLUDE_INACTIVE_FIELD_DESC = new TField("", (byte) 2, (short) 3);

    public ServiceFilter() {
    }

    /**
     * includeInactive stays unset, so write omits field 3.
     */
    public ServiceFilter(String sid, Device2 device) {
        this.sid = sid;
        this.device = device;
    }

    public final void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            if (field.id == 1 && field.type == 11) {
                sid = iprot.readString();
            } else if (field.id == 2 && field.type == 12) {
                // A new Device2 is made per occurrence, so when id 2 repeats the last one is kept.
                device = new Device2();
                device.read(iprot);
            } else if (field.id == 3 && field.type == 2) {
                includeInactive = iprot.readBool();
                issetVector[0] = true;
            } else {
                // For example, id 3 sent as a string is skipped, leaving includeInactive and its
                // flag unchanged.
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    public final void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct());
        if (sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(sid);
            oprot.writeFieldEnd();
        }
        if (device != null) {
            oprot.writeFieldBegin(DEVICE_FIELD_DESC);
            device.write(oprot);
            oprot.writeFieldEnd();
        }
        if (issetVector[0]) {
            oprot.writeFieldBegin(INCLUDE_INACTIVE_FIELD_DESC);
            oprot.writeBool(includeInactive);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
