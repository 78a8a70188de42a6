/*
 * Holds the description of one service and converts it to and from the Thrift wire format. read
 * fills fields by field id and sets the isset flag of each number it accepts. write sends strings
 * only when non-null and numbers only when their flag is set, so the flags, not the values, decide
 * which numbers travel. deepEquals, equals and hashCode follow the same presence rule, so the
 * value of an unset number never affects comparison or hashing. The copy constructor takes values
 * and flags together, so a copy writes exactly what its source would.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import util.HashBuilder;

/**
 * Description of one service on a device. Strings count as set when non-null; the numbers carry
 * isset flags: issetVector[0] accessLevel, [1] security, [2] flags, [3] version,
 * [4] minSupportedVersion.
 */
public final class Endpoint implements Serializable {
    public String sid;
    public String friendlyName;
    public int accessLevel;
    public short version;
    public int security;
    public int flags;
    public short minSupportedVersion;
    public String appData;
    /**
     * One entry per number field. hashCode pairs index i with position i of its values array, so
     * adding a number field means growing this array and keeping both orders in step.
     */
    public boolean[] issetVector = new boolean[5];

    /**
     * Each descriptor pairs a Thrift type code (11 string, 8 i32, 6 i16) with a field id, and read
     * checks the same pairs, so a change here needs the matching case in read.
     */
    public static final TField SID_FIELD_DESC = new TField("", (byte) 11, (short) 1);
    public static final TField FRIENDLY_NAME_FIELD_DESC = new TField("", (byte) 11, (short) 2);
    public static final TField ACCESS_LEVEL_FIELD_DESC = new TField("", (byte) 8, (short) 3);
    public static final TField VERSION_FIELD_DESC = new TField("", (byte) 6, (short) 4);
    /**
     * No field uses id 5, so read drops it through its default case.
     */
    public static final TField SECURITY_FIELD_DESC = new TField("", (byte) 8, (short) 6);
    public static final TField FLAGS_FIELD_DESC = new TField("", (byte) 8, (short) 7);
    public static final TField MIN_SUPPORTED_VERSION_FIELD_DESC = new TField("", (byte) 6, (short) 8);
    public static final TField APP_DATA_FIELD_DESC = new TField("", (byte) 11, (short) 9);

    public Endpoint() {
    }

    /**
     * Both numbers are flagged even when zero, so write always sends them; the other numbers stay
     * unset and are omitted.
     */
    public Endpoint(String sid, int accessLevel, short version) {
        this.sid = sid;
        this.accessLevel = accessLevel;
        this.issetVector[0] = true;
        this.version = version;
        this.issetVector[3] = true;
    }

    public Endpoint(Endpoint other) {
        // The flags are copied into this object's own array, so later flag changes on either
        // object do not affect the other.
        System.arraycopy(other.issetVector, 0, issetVector, 0, issetVector.length);
        sid = other.sid;
        friendlyName = other.friendlyName;
        accessLevel = other.accessLevel;
        version = other.version;
        security = other.security;
        flags = other.flags;
        minSupportedVersion = other.minSupportedVersion;
        appData = other.appData;
    }

    /**
     * Loops until the stop field. A known id with an unexpected type and any unknown id are
     * skipped rather than failing. Flags are only ever set here, so reading into a used instance
     * keeps older values and flags for fields the stream omits.
     */
    public final void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                break;
            }
            switch (field.id) {
                case 1: if (field.type == 11) { sid = iprot.readString(); } else TProtocolUtil.skip(iprot, field.type); break;
                case 2: if (field.type == 11) { friendlyName = iprot.readString(); } else TProtocolUtil.skip(iprot, field.type); break;
                // For example, id 3 with type 8 stores an i32 and sets issetVector[0], while id 3
                // sent as a string is skipped and the flag is left as it was.
                case 3: if (field.type == 8) { accessLevel = iprot.readI32(); issetVector[0] = true; } else TProtocolUtil.skip(iprot, field.type); break;
                case 4: if (field.type == 6) { version = iprot.readI16(); issetVector[3] = true; } else TProtocolUtil.skip(iprot, field.type); break;
                case 6: if (field.type == 8) { security = iprot.readI32(); issetVector[1] = true; } else TProtocolUtil.skip(iprot, field.type); break;
                case 7: if (field.type == 8) { flags = iprot.readI32(); issetVector[2] = true; } else TProtocolUtil.skip(iprot, field.type); break;
                case 8: if (field.type == 6) { minSupportedVersion = iprot.readI16(); issetVector[4] = true; } else TProtocolUtil.skip(iprot, field.type); break;
                case 9: if (field.type == 11) { appData = iprot.readString(); } else TProtocolUtil.skip(iprot, field.type); break;
                default: TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    /**
     * Fields go out in id order 1, 2, 3, 4, 6, 7, 8, 9 and end with a stop field, which read's
     * loop needs in order to terminate.
     */
    public final void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(new TStruct());
        if (sid != null) {
            oprot.writeFieldBegin(SID_FIELD_DESC);
            oprot.writeString(sid);
            oprot.writeFieldEnd();
        }
        if (friendlyName != null) {
            oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
            oprot.writeString(friendlyName);
            oprot.writeFieldEnd();
        }
        if (issetVector[0]) {
            oprot.writeFieldBegin(ACCESS_LEVEL_FIELD_DESC);
            oprot.writeI32(accessLevel);
            oprot.writeFieldEnd();
        }
        if (issetVector[3]) {
            oprot.writeFieldBegin(VERSION_FIELD_DESC);
            oprot.writeI16(version);
            oprot.writeFieldEnd();
        }
        if (issetVector[1]) {
            oprot.writeFieldBegin(SECURITY_FIELD_DESC);
            oprot.writeI32(security);
            oprot.writeFieldEnd();
        }
        if (issetVector[2]) {
            oprot.writeFieldBegin(FLAGS_FIELD_DESC);
            oprot.writeI32(flags);
            oprot.writeFieldEnd();
        }
        if (issetVector[4]) {
            oprot.writeFieldBegin(MIN_SUPPORTED_VERSION_FIELD_DESC);
            oprot.writeI16(minSupportedVersion);
            oprot.writeFieldEnd();
        }
        if (appData != null) {
            oprot.writeFieldBegin(APP_DATA_FIELD_DESC);
            oprot.writeString(appData);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Set fields must match in presence and value; unset numbers are not compared.
     */
    public final boolean deepEquals(Endpoint that) {
        if (that == null) {
            return false;
        }
        // Presence must match first: accessLevel 0 flagged on one side and unset on the other is
        // unequal, though both hold 0.
        for (int i = 0; i < issetVector.length; i++) {
            if (issetVector[i] != that.issetVector[i]) {
                return false;
            }
        }
        // Because the flags already match, testing this side's flag is enough to know whether both
        // sides carry the number.
        return same(sid, that.sid) && same(friendlyName, that.friendlyName) && same(appData, that.appData)
                && (!issetVector[0] || accessLevel == that.accessLevel)
                && (!issetVector[1] || security == that.security)
                && (!issetVector[2] || flags == that.flags)
                && (!issetVector[3] || version == that.version)
                && (!issetVector[4] || minSupportedVersion == that.minSupportedVersion);
    }

    @Override
    public final boolean equals(Object that) {
        // instanceof rejects null, so equals(null) is false without reaching deepEquals.
        return that instanceof Endpoint && deepEquals((Endpoint) that);
    }

    @Override
    public final int hashCode() {
        // Feeds the three strings, then each number's flag and, only when flagged, its value, so
        // any two objects that deepEquals accepts give the same inputs.
        HashBuilder hb = new HashBuilder();
        hb.addObject(sid).addObject(friendlyName).addObject(appData);
        // The order matches the issetVector indexes: accessLevel 0, security 1, flags 2, version
        // 3, minSupportedVersion 4. The shorts widen to int.
        int[] values = {accessLevel, security, flags, version, minSupportedVersion};
        for (int i = 0; i < values.length; i++) {
            hb.addBoolean(issetVector[i]);
            if (issetVector[i]) {
                hb.addInt(values[i]);
            }
        }
        return hb.hash;
    }

    @Override
    public final String toString() {
        // sid is always printed, as "null" when unset; the rest follow write's order and appear
        // only when present.
        StringBuilder sb = new StringBuilder("Description(sid:").append(sid);
        if (friendlyName != null) sb.append(", friendlyName:").append(friendlyName);
        if (issetVector[0]) sb.append(", accessLevel:").append(accessLevel);
        if (issetVector[3]) sb.append(", version:").append(version);
        if (issetVector[1]) sb.append(", security:").append(security);
        if (issetVector[2]) sb.append(", flags:").append(flags);
        if (issetVector[4]) sb.append(", minSupportedVersion:").append(minSupportedVersion);
        if (appData != null) sb.append(", appData:").append(appData);
        return sb.append(")").toString();
    }
}
