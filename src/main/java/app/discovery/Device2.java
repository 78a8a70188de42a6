/*
 * Holds a device record (two name strings, an int type, nested extended info, a string-keyed map
 * of routes, three hint strings and an optional version) and converts it to and from a Thrift
 * protocol by hand. The nested ExtendedInfo, Capabilities and Route values are decoded and encoded
 * inline inside read and write. Reference fields count as present when non-null, while the two int
 * fields track presence in issetFlags. read, write, toString, isEqualTo and hashCode each consult
 * presence before using a field. The field ids and type codes in write must stay in step with the
 * cases in read.
 */
package app.discovery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import util.HashBuilder;

/**
 * Every field is public and mutable, so callers may assign fields directly. Assigning deviceType
 * or extProtocolVersion directly bypasses issetFlags; only the setters and read raise the flags. A
 * directly assigned extProtocolVersion with its flag still false is never written, printed,
 * compared or hashed.
 */
public final class Device2
implements Serializable {
    public String friendlyName;
    public String uuid;
    /**
     * Presence flag is slot 0 of issetFlags, but write always emits this field and isEqualTo
     * treats it as always present, so an unset value travels as 0.
     */
    public int deviceType;
    public ExtendedInfo exInfo;
    /**
     * read replaces this whole map when field 5 arrives, whereas putRoute adds one entry at a time
     * to any existing map.
     */
    public Map<String, Route> routes;
    public String accountHint;
    public String familyHint;
    public String cdsId;
    /**
     * Optional: governed by issetFlags[1], so a value of 0 with the flag set is still written,
     * while the same 0 with the flag clear is left out.
     */
    public int extProtocolVersion;
    /**
     * In each descriptor the byte is the Thrift type code (11 string, 8 i32, 12 struct, 13 map)
     * and the short is the field id; read matches on both, so changing either here requires the
     * matching case in read to change too.
     */
    public static final TField FRIENDLY_NAME_FIELD_DESC = new TField("", (byte)11, (short)1);
    public static final TField UUID_FIELD_DESC = new TField("", (byte)11, (short)2);
    public static final TField DEVICE_TYPE_FIELD_DESC = new TField("", (byte)8, (short)3);
    public static final TField EX_INFO_FIELD_DESC = new TField("", (byte)12, (short)4);
    public static final TField ROUTES_FIELD_DESC = new TField("", (byte)13, (short)5);
    public static final TField ACCOUNT_HINT_FIELD_DESC = new TField("", (byte)11, (short)6);
    public static final TField FAMILY_HINT_FIELD_DESC = new TField("", (byte)11, (short)7);
    public static final TField CDS_ID_FIELD_DESC = new TField("", (byte)11, (short)8);
    public static final TField EXT_PROTOCOL_VERSION_FIELD_DESC = new TField("", (byte)8, (short)9);
    // [0]: deviceType is set, [1]: extProtocolVersion is set
    public boolean[] issetFlags = new boolean[2];

    /**
     * Copy constructor: strings are shared, which is harmless because String is immutable, while
     * the extended info and every route value go through their own copy constructors so the copy
     * holds its own objects for them.
     */
    public Device2(Device2 other) {
        // A fresh array keeps the two instances from sharing presence flags; after the copy,
        // setting a flag on one leaves the other unchanged.
        this.issetFlags = new boolean[this.issetFlags.length];
        System.arraycopy(other.issetFlags, 0, this.issetFlags, 0, other.issetFlags.length);
        if (other.friendlyName != null) {
            this.friendlyName = other.friendlyName;
        }
        if (other.uuid != null) {
            this.uuid = other.uuid;
        }
        // Primitives are copied whatever their flags say, and the flags themselves were already
        // copied above, so presence and value stay paired.
        this.deviceType = other.deviceType;
        if (other.exInfo != null) {
            this.exInfo = new ExtendedInfo(other.exInfo);
        }
        if (other.routes != null) {
            // A new HashMap means later putRoute calls on the copy do not reach the original's
            // map; keys are reused as they are, and each value passes through Route's copy
            // constructor.
            HashMap<String, Route> __this__routes = new HashMap<String, Route>();
            for (Map.Entry<String, Route> other_element : other.routes.entrySet()) {
                String other_element_key = other_element.getKey();
                Route other_element_value = other_element.getValue();
                String __this__routes_copy_key = other_element_key;
                Route __this__routes_copy_value = new Route(other_element_value);
                __this__routes.put(__this__routes_copy_key, __this__routes_copy_value);
            }
            this.routes = __this__routes;
        }
        if (other.accountHint != null) {
            this.accountHint = other.accountHint;
        }
        if (other.familyHint != null) {
            this.familyHint = other.familyHint;
        }
        if (other.cdsId != null) {
            this.cdsId = other.cdsId;
        }
        this.extProtocolVersion = other.extProtocolVersion;
    }

    /**
     * Starts with every reference null, both ints 0 and both presence flags false, so write emits
     * only deviceType (as 0) plus the stop marker.
     */
    public Device2() {
        this.issetFlags = new boolean[this.issetFlags.length];
    }

    /**
     * Raising slot 0 mirrors what read does for field 3; write does not consult this flag.
     */
    public final void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
        this.issetFlags[0] = true;
    }

    /**
     * Raising slot 1 is what makes write, toString, isEqualTo and hashCode include the value; for
     * example setExtProtocolVersion(0) causes field 9 to be written even though 0 equals the
     * default.
     */
    public final void setExtProtocolVersion(int extProtocolVersion) {
        this.extProtocolVersion = extProtocolVersion;
        this.issetFlags[1] = true;
    }

    /**
     * Treats a null map as empty, so callers can count routes without a null check.
     */
    public final int routeCount() {
        return this.routes == null ? 0 : this.routes.size();
    }

    /**
     * Creates the map on first use. The element comes before the key in the parameter list; a key
     * already present has its route replaced, and HashMap accepts a null key.
     */
    public final void putRoute(Route element, String key) {
        if (this.routes == null) {
            this.routes = new HashMap<String, Route>();
        }
        this.routes.put(key, element);
    }

    /**
     * Fills this instance from iProt. Fields absent from the input keep whatever value they
     * already had, so reuse a fresh instance when stale data matters. The loop only returns when a
     * field with a code of 0 in field.type arrives.
     */
    public final void read(TProtocol iProt) throws TException {
        // Pairs with readStructEnd on the stop path below; the protocol's struct nesting must be
        // balanced for the next read to start at the right place.
        iProt.readStructBegin();
        while (true) {
            // Each header carries a type code and an id; type 0 is Thrift's stop marker that ends
            // the struct.
            TField field = iProt.readFieldBegin();
            if (field.type == 0) {
                iProt.readStructEnd();
                return;
            }
            // Dispatch is by field id first, then the type code is checked against the one the
            // matching descriptor declares before anything is stored.
            switch (field.id) {
                case 1: {
                    if (field.type == 11) {
                        this.friendlyName = iProt.readString();
                        break;
                    }
                    // If the id is known but the type code differs, the field goes to TProtocolUtil.skip
                    // instead of being stored. So does any id not listed below, and the same
                    // pattern repeats in every nested struct.
                    TProtocolUtil.skip(iProt, field.type);
                    break;
                }
                case 2: {
                    if (field.type == 11) {
                        this.uuid = iProt.readString();
                        break;
                    }
                    TProtocolUtil.skip(iProt, field.type);
                    break;
                }
                case 3: {
                    if (field.type == 8) {
                        this.deviceType = iProt.readI32();
                        // Marks deviceType as received, the same flag setDeviceType raises.
                        this.issetFlags[0] = true;
                        break;
                    }
                    TProtocolUtil.skip(iProt, field.type);
                    break;
                }
                case 4: {
                    if (field.type == 12) {
                        // A fresh ExtendedInfo replaces any earlier one, so nested values from a
                        // previous read do not survive, unlike absent top-level fields.
                        this.exInfo = new ExtendedInfo();
                        iProt.readStructBegin();
                        // The loop reuses the outer field variable for nested headers; that is
                        // harmless because the outer code does not look at it again before
                        // readFieldEnd. The nested struct ends at its own stop marker.
                        while ((field = iProt.readFieldBegin()).type != 0) {
                            switch (field.id) {
                                case 1: {
                                    if (field.type == 11) {
                                        this.exInfo.deviceClassMajor = iProt.readString();
                                        break;
                                    }
                                    TProtocolUtil.skip(iProt, field.type);
                                    break;
                                }
                                case 2: {
                                    if (field.type == 11) {
                                        this.exInfo.deviceClassMinor = iProt.readString();
                                        break;
                                    }
                                    TProtocolUtil.skip(iProt, field.type);
                                    break;
                                }
                                case 3: {
                                    if (field.type == 11) {
                                        this.exInfo.manufacturer = iProt.readString();
                                        break;
                                    }
                                    TProtocolUtil.skip(iProt, field.type);
                                    break;
                                }
                                case 4: {
                                    if (field.type == 11) {
                                        this.exInfo.model = iProt.readString();
                                        break;
                                    }
                                    TProtocolUtil.skip(iProt, field.type);
                                    break;
                                }
                                case 5: {
                                    if (field.type == 11) {
                                        this.exInfo.osMajor = iProt.readString();
                                        break;
                                    }
                                    TProtocolUtil.skip(iProt, field.type);
                                    break;
                                }
                                case 6: {
                                    if (field.type == 11) {
                                        this.exInfo.osMinor = iProt.readString();
                                        break;
                                    }
                                    TProtocolUtil.skip(iProt, field.type);
                                    break;
                                }
                                case 7: {
                                    if (field.type == 12) {
                                        // Capabilities is a struct nested two levels deep; it gets
                                        // its own begin, field loop and end, balanced before
                                        // control returns to the ExtendedInfo loop.
                                        this.exInfo.capabilities = new Capabilities();
                                        iProt.readStructBegin();
                                        while ((field = iProt.readFieldBegin()).type != 0) {
                                            switch (field.id) {
                                                case 1: {
                                                    if (field.type == 6) {
                                                        // Type code 6 is Thrift's i16; the flag is stored
                                                        // and its presence bit in Capabilities raised
                                                        // together.
                                                        this.exInfo.capabilities.flag = iProt.readI16();
                                                        this.exInfo.capabilities.issetFlags[0] = true;
                                                        break;
                                                    }
                                                    TProtocolUtil.skip(iProt, field.type);
                                                    break;
                                                }
                                                case 2: {
                                                    if (field.type == 13) {
                                                        TMap map = iProt.readMapBegin();
                                                        // Asking for twice the entry count keeps HashMap's
                                                        // default 0.75 load factor from forcing a resize
                                                        // while filling; for 3 entries the request is 6,
                                                        // above the 4 needed.
                                                        this.exInfo.capabilities.extras = new HashMap<String, String>(2 * map.size);
                                                        int _i = 0;
                                                        // Exactly map.size key/value pairs are consumed.
                                                        // Reading fewer or more would misalign everything
                                                        // that follows.
                                                        while (_i < map.size) {
                                                            String _key0 = iProt.readString();
                                                            String _val1 = iProt.readString();
                                                            // If the wire repeats a key, the later value
                                                            // overwrites the earlier one, so the map can end up
                                                            // smaller than map.size.
                                                            this.exInfo.capabilities.extras.put(_key0, _val1);
                                                            ++_i;
                                                        }
                                                        iProt.readMapEnd();
                                                        break;
                                                    }
                                                    TProtocolUtil.skip(iProt, field.type);
                                                    break;
                                                }
                                                default: {
                                                    TProtocolUtil.skip(iProt, field.type);
                                                    break;
                                                }
                                            }
                                            // readFieldEnd follows every field, including skipped
                                            // and unknown ones, to keep the protocol state
                                            // balanced.
                                            iProt.readFieldEnd();
                                        }
                                        iProt.readStructEnd();
                                        break;
                                    }
                                    TProtocolUtil.skip(iProt, field.type);
                                    break;
                                }
                                default: {
                                    TProtocolUtil.skip(iProt, field.type);
                                    break;
                                }
                            }
                            iProt.readFieldEnd();
                        }
                        // Closes the ExtendedInfo struct that was opened after the type check;
                        // without it the outer loop would read the next header at the wrong
                        // nesting level.
                        iProt.readStructEnd();
                        break;
                    }
                    TProtocolUtil.skip(iProt, field.type);
                    break;
                }
                case 5: {
                    if (field.type == 13) {
                        // The map header gives the entry count; keys are read as strings and
                        // values as Route structs, matching the string and struct codes write
                        // declares.
                        TMap map = iProt.readMapBegin();
                        // Any routes held before this read are discarded with the old map.
                        this.routes = new HashMap<String, Route>(2 * map.size);
                        int _i = 0;
                        while (_i < map.size) {
                            String _key0 = iProt.readString();
                            // Each entry gets a new Route so values never share state; the inner
                            // loop fills it field by field until its stop marker.
                            Route _val1 = new Route();
                            iProt.readStructBegin();
                            while ((field = iProt.readFieldBegin()).type != 0) {
                                switch (field.id) {
                                    case 1: {
                                        if (field.type == 11) {
                                            _val1.hardwareAddr = iProt.readString();
                                            break;
                                        }
                                        TProtocolUtil.skip(iProt, field.type);
                                        break;
                                    }
                                    case 2: {
                                        if (field.type == 11) {
                                            _val1.ipv4 = iProt.readString();
                                            break;
                                        }
                                        TProtocolUtil.skip(iProt, field.type);
                                        break;
                                    }
                                    case 3: {
                                        if (field.type == 11) {
                                            _val1.ipv6 = iProt.readString();
                                            break;
                                        }
                                        TProtocolUtil.skip(iProt, field.type);
                                        break;
                                    }
                                    case 4: {
                                        if (field.type == 11) {
                                            _val1.uri = iProt.readString();
                                            break;
                                        }
                                        TProtocolUtil.skip(iProt, field.type);
                                        break;
                                    }
                                    case 5: {
                                        if (field.type == 8) {
                                            _val1.unsecurePort = iProt.readI32();
                                            // The port and its presence bit are set together, and
                                            // write emits the port only when this bit is set.
                                            _val1.issetFlags[0] = true;
                                            break;
                                        }
                                        TProtocolUtil.skip(iProt, field.type);
                                        break;
                                    }
                                    case 6: {
                                        if (field.type == 8) {
                                            _val1.securePort = iProt.readI32();
                                            // Same pairing as the unsecure port, using slot 1 of
                                            // the route's flags.
                                            _val1.issetFlags[1] = true;
                                            break;
                                        }
                                        TProtocolUtil.skip(iProt, field.type);
                                        break;
                                    }
                                    default: {
                                        TProtocolUtil.skip(iProt, field.type);
                                        break;
                                    }
                                }
                                iProt.readFieldEnd();
                            }
                            iProt.readStructEnd();
                            // The route is stored only after its struct is fully closed; a
                            // repeated key overwrites the earlier route.
                            this.routes.put(_key0, _val1);
                            ++_i;
                        }
                        iProt.readMapEnd();
                        break;
                    }
                    TProtocolUtil.skip(iProt, field.type);
                    break;
                }
                case 6: {
                    if (field.type == 11) {
                        this.accountHint = iProt.readString();
                        break;
                    }
                    TProtocolUtil.skip(iProt, field.type);
                    break;
                }
                case 7: {
                    if (field.type == 11) {
                        this.familyHint = iProt.readString();
                        break;
                    }
                    TProtocolUtil.skip(iProt, field.type);
                    break;
                }
                case 8: {
                    if (field.type == 11) {
                        this.cdsId = iProt.readString();
                        break;
                    }
                    TProtocolUtil.skip(iProt, field.type);
                    break;
                }
                case 9: {
                    if (field.type == 8) {
                        this.extProtocolVersion = iProt.readI32();
                        // Raising slot 1 makes a received version survive a later write, as
                        // setExtProtocolVersion does.
                        this.issetFlags[1] = true;
                        break;
                    }
                    TProtocolUtil.skip(iProt, field.type);
                    break;
                }
                default: {
                    TProtocolUtil.skip(iProt, field.type);
                    break;
                }
            }
            // Called once per top-level field, whichever branch ran, before the next header is
            // read.
            iProt.readFieldEnd();
        }
    }

    /**
     * Writes the fields in id order 1 to 9. Null strings, a null map and null nested structs are
     * left out, deviceType is always written, and extProtocolVersion only when flagged. A struct
     * ends with writeFieldStop then writeStructEnd, which read detects as type 0.
     */
    public final void write(TProtocol oProt) throws TException {
        oProt.writeStructBegin(new TStruct());
        if (this.friendlyName != null) {
            oProt.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
            oProt.writeString(this.friendlyName);
            oProt.writeFieldEnd();
        }
        if (this.uuid != null) {
            oProt.writeFieldBegin(UUID_FIELD_DESC);
            oProt.writeString(this.uuid);
            oProt.writeFieldEnd();
        }
        // Written without checking issetFlags[0], so a reader always receives a device type, 0 if
        // none was ever set.
        oProt.writeFieldBegin(DEVICE_TYPE_FIELD_DESC);
        oProt.writeI32(this.deviceType);
        oProt.writeFieldEnd();
        if (this.exInfo != null) {
            oProt.writeFieldBegin(EX_INFO_FIELD_DESC);
            // Nested structs are written inline: writeFieldBegin, writeStructBegin, the fields,
            // writeFieldStop, writeStructEnd and finally writeFieldEnd, in that order, which is
            // exactly what read's nested loops expect.
            ExtendedInfo ex = this.exInfo;
            oProt.writeStructBegin(new TStruct());
            if (ex.deviceClassMajor != null) {
                oProt.writeFieldBegin(ExtendedInfo.DEVICE_CLASS_MAJOR_FIELD_DESC);
                oProt.writeString(ex.deviceClassMajor);
                oProt.writeFieldEnd();
            }
            if (ex.deviceClassMinor != null) {
                oProt.writeFieldBegin(ExtendedInfo.DEVICE_CLASS_MINOR_FIELD_DESC);
                oProt.writeString(ex.deviceClassMinor);
                oProt.writeFieldEnd();
            }
            if (ex.manufacturer != null) {
                oProt.writeFieldBegin(ExtendedInfo.MANUFACTURER_FIELD_DESC);
                oProt.writeString(ex.manufacturer);
                oProt.writeFieldEnd();
            }
            if (ex.model != null) {
                oProt.writeFieldBegin(ExtendedInfo.MODEL_FIELD_DESC);
                oProt.writeString(ex.model);
                oProt.writeFieldEnd();
            }
            if (ex.osMajor != null) {
                oProt.writeFieldBegin(ExtendedInfo.OS_MAJOR_FIELD_DESC);
                oProt.writeString(ex.osMajor);
                oProt.writeFieldEnd();
            }
            if (ex.osMinor != null) {
                oProt.writeFieldBegin(ExtendedInfo.OS_MINOR_FIELD_DESC);
                oProt.writeString(ex.osMinor);
                oProt.writeFieldEnd();
            }
            if (ex.capabilities != null) {
                oProt.writeFieldBegin(ExtendedInfo.CAPABILITIES_FIELD_DESC);
                Capabilities details = ex.capabilities;
                oProt.writeStructBegin(new TStruct());
                // flag is written unconditionally. Its presence flag in Capabilities is not
                // consulted.
                oProt.writeFieldBegin(Capabilities.FLAG_FIELD_DESC);
                oProt.writeI16(details.flag);
                oProt.writeFieldEnd();
                if (details.extras != null) {
                    oProt.writeFieldBegin(Capabilities.EXTRAS_FIELD_DESC);
                    // The header declares string keys, string values and the current size; the
                    // loop must then write exactly that many pairs or a reader would lose
                    // alignment.
                    oProt.writeMapBegin(new TMap((byte)11, (byte)11, details.extras.size()));
                    for (Map.Entry<String, String> _iter2 : details.extras.entrySet()) {
                        oProt.writeString(_iter2.getKey());
                        oProt.writeString(_iter2.getValue());
                    }
                    oProt.writeMapEnd();
                    oProt.writeFieldEnd();
                }
                // Terminates Capabilities so read's innermost loop sees type 0 and returns to the
                // ExtendedInfo fields.
                oProt.writeFieldStop();
                oProt.writeStructEnd();
                oProt.writeFieldEnd();
            }
            // Terminates ExtendedInfo itself; the enclosing writeFieldEnd then closes field 4.
            oProt.writeFieldStop();
            oProt.writeStructEnd();
            oProt.writeFieldEnd();
        }
        if (this.routes != null) {
            oProt.writeFieldBegin(ROUTES_FIELD_DESC);
            // Key code 11 (string) and value code 12 (struct) match what read expects in field 5;
            // the count is the map size at this moment.
            oProt.writeMapBegin(new TMap((byte)11, (byte)12, this.routes.size()));
            for (Map.Entry<String, Route> _iter3 : this.routes.entrySet()) {
                oProt.writeString(_iter3.getKey());
                Route r = _iter3.getValue();
                oProt.writeStructBegin(new TStruct());
                if (r.hardwareAddr != null) {
                    oProt.writeFieldBegin(Route.HARDWARE_ADDR_FIELD_DESC);
                    oProt.writeString(r.hardwareAddr);
                    oProt.writeFieldEnd();
                }
                if (r.ipv4 != null) {
                    oProt.writeFieldBegin(Route.IPV4_FIELD_DESC);
                    oProt.writeString(r.ipv4);
                    oProt.writeFieldEnd();
                }
                if (r.ipv6 != null) {
                    oProt.writeFieldBegin(Route.IPV6_FIELD_DESC);
                    oProt.writeString(r.ipv6);
                    oProt.writeFieldEnd();
                }
                if (r.uri != null) {
                    oProt.writeFieldBegin(Route.URI_FIELD_DESC);
                    oProt.writeString(r.uri);
                    oProt.writeFieldEnd();
                }
                // Ports are emitted only when their presence bits are set, so a route read without
                // ports writes back without them.
                if (r.issetFlags[0]) {
                    oProt.writeFieldBegin(Route.UNSECURE_PORT_FIELD_DESC);
                    oProt.writeI32(r.unsecurePort);
                    oProt.writeFieldEnd();
                }
                if (r.issetFlags[1]) {
                    oProt.writeFieldBegin(Route.SECURE_PORT_FIELD_DESC);
                    oProt.writeI32(r.securePort);
                    oProt.writeFieldEnd();
                }
                oProt.writeFieldStop();
                oProt.writeStructEnd();
            }
            oProt.writeMapEnd();
            oProt.writeFieldEnd();
        }
        if (this.accountHint != null) {
            oProt.writeFieldBegin(ACCOUNT_HINT_FIELD_DESC);
            oProt.writeString(this.accountHint);
            oProt.writeFieldEnd();
        }
        if (this.familyHint != null) {
            oProt.writeFieldBegin(FAMILY_HINT_FIELD_DESC);
            oProt.writeString(this.familyHint);
            oProt.writeFieldEnd();
        }
        if (this.cdsId != null) {
            oProt.writeFieldBegin(CDS_ID_FIELD_DESC);
            oProt.writeString(this.cdsId);
            oProt.writeFieldEnd();
        }
        // Only a flagged version is written, so a reader of this output raises its own flag only
        // in that case.
        if (this.issetFlags[1]) {
            oProt.writeFieldBegin(EXT_PROTOCOL_VERSION_FIELD_DESC);
            oProt.writeI32(this.extProtocolVersion);
            oProt.writeFieldEnd();
        }
        // The stop marker ends the top-level struct; read returns only when it sees it.
        oProt.writeFieldStop();
        oProt.writeStructEnd();
    }

    @Override
    public final String toString() {
        // Always prints friendlyName, uuid (as null when absent) and deviceType; the remaining
        // fields appear only when present. For example, a default instance after setDeviceType(3)
        // prints Device(friendlyName:null, uuid:null, deviceType:3).
        StringBuffer sb2 = new StringBuffer("Device(");
        sb2.append("friendlyName:");
        if (this.friendlyName == null) {
            sb2.append("null");
        } else {
            sb2.append(this.friendlyName);
        }
        sb2.append(", ");
        sb2.append("uuid:");
        if (this.uuid == null) {
            sb2.append("null");
        } else {
            sb2.append(this.uuid);
        }
        sb2.append(", ");
        sb2.append("deviceType:");
        sb2.append(this.deviceType);
        // Absent optional fields are left out entirely rather than printed as null; nested values
        // and the map use their own toString.
        if (this.exInfo != null) {
            sb2.append(", ");
            sb2.append("exInfo:");
            if (this.exInfo == null) {
                sb2.append("null");
            } else {
                sb2.append(this.exInfo);
            }
        }
        if (this.routes != null) {
            sb2.append(", ");
            sb2.append("routes:");
            if (this.routes == null) {
                sb2.append("null");
            } else {
                sb2.append(this.routes);
            }
        }
        if (this.accountHint != null) {
            sb2.append(", ");
            sb2.append("accountHint:");
            if (this.accountHint == null) {
                sb2.append("null");
            } else {
                sb2.append(this.accountHint);
            }
        }
        if (this.familyHint != null) {
            sb2.append(", ");
            sb2.append("familyHint:");
            if (this.familyHint == null) {
                sb2.append("null");
            } else {
                sb2.append(this.familyHint);
            }
        }
        if (this.cdsId != null) {
            sb2.append(", ");
            sb2.append("cdsId:");
            if (this.cdsId == null) {
                sb2.append("null");
            } else {
                sb2.append(this.cdsId);
            }
        }
        // The version appears only when flagged, matching write.
        if (this.issetFlags[1]) {
            sb2.append(", ");
            sb2.append("extProtocolVersion:");
            sb2.append(this.extProtocolVersion);
        }
        sb2.append(")");
        return sb2.toString();
    }

    /**
     * Compares field by field: both absent counts as equal, one absent returns false, and both
     * present compares values. deviceType is always compared directly. extProtocolVersion is
     * compared only when flagged, so two instances with both flags clear and values 5 and 7 are
     * equal.
     */
    public final boolean isEqualTo(Device2 that) {
        if (that == null) {
            return false;
        }
        boolean this_present_friendlyName = this.friendlyName != null;
        boolean that_present_friendlyName = that.friendlyName != null;
        if (this_present_friendlyName || that_present_friendlyName) {
            if (!this_present_friendlyName) {
                return false;
            }
            if (!that_present_friendlyName) {
                return false;
            }
            if (!this.friendlyName.equals(that.friendlyName)) {
                return false;
            }
        }
        boolean this_present_uuid = this.uuid != null;
        boolean that_present_uuid = that.uuid != null;
        if (this_present_uuid || that_present_uuid) {
            if (!this_present_uuid) {
                return false;
            }
            if (!that_present_uuid) {
                return false;
            }
            if (!this.uuid.equals(that.uuid)) {
                return false;
            }
        }
        // deviceType is treated as always present on both sides, so only its value decides this
        // step and issetFlags[0] is ignored.
        boolean this_present_deviceType = true;
        boolean that_present_deviceType = true;
        if (this_present_deviceType || that_present_deviceType) {
            if (!this_present_deviceType) {
                return false;
            }
            if (!that_present_deviceType) {
                return false;
            }
            if (this.deviceType != that.deviceType) {
                return false;
            }
        }
        boolean this_present_exInfo = this.exInfo != null;
        boolean that_present_exInfo = that.exInfo != null;
        if (this_present_exInfo || that_present_exInfo) {
            if (!this_present_exInfo) {
                return false;
            }
            if (!that_present_exInfo) {
                return false;
            }
            // Nested info is compared with its own deepEquals, not equals.
            if (!this.exInfo.deepEquals(that.exInfo)) {
                return false;
            }
        }
        boolean this_present_routes = this.routes != null;
        boolean that_present_routes = that.routes != null;
        if (this_present_routes || that_present_routes) {
            if (!this_present_routes) {
                return false;
            }
            if (!that_present_routes) {
                return false;
            }
            // Map.equals compares entries by key and relies on Route.equals for the values.
            if (!this.routes.equals(that.routes)) {
                return false;
            }
        }
        boolean this_present_accountHint = this.accountHint != null;
        boolean that_present_accountHint = that.accountHint != null;
        if (this_present_accountHint || that_present_accountHint) {
            if (!this_present_accountHint) {
                return false;
            }
            if (!that_present_accountHint) {
                return false;
            }
            if (!this.accountHint.equals(that.accountHint)) {
                return false;
            }
        }
        boolean this_present_familyHint = this.familyHint != null;
        boolean that_present_familyHint = that.familyHint != null;
        if (this_present_familyHint || that_present_familyHint) {
            if (!this_present_familyHint) {
                return false;
            }
            if (!that_present_familyHint) {
                return false;
            }
            if (!this.familyHint.equals(that.familyHint)) {
                return false;
            }
        }
        boolean this_present_cdsId = this.cdsId != null;
        boolean that_present_cdsId = that.cdsId != null;
        if (this_present_cdsId || that_present_cdsId) {
            if (!this_present_cdsId) {
                return false;
            }
            if (!that_present_cdsId) {
                return false;
            }
            if (!this.cdsId.equals(that.cdsId)) {
                return false;
            }
        }
        // Presence here is the flag, not the value, matching write and toString.
        boolean this_present_extProtocolVersion = this.issetFlags[1];
        boolean that_present_extProtocolVersion = that.issetFlags[1];
        if (this_present_extProtocolVersion || that_present_extProtocolVersion) {
            if (!this_present_extProtocolVersion) {
                return false;
            }
            if (!that_present_extProtocolVersion) {
                return false;
            }
            if (this.extProtocolVersion != that.extProtocolVersion) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Mirrors isEqualTo: each field adds its presence boolean and then its value only when
        // present, so instances that isEqualTo treats as equal feed the same sequence.
        HashBuilder builder = new HashBuilder();
        boolean present_friendlyName = this.friendlyName != null;
        builder.addBoolean(present_friendlyName);
        if (present_friendlyName) {
            builder.addObject(this.friendlyName);
        }
        boolean present_uuid = this.uuid != null;
        builder.addBoolean(present_uuid);
        if (present_uuid) {
            builder.addObject(this.uuid);
        }
        boolean present_deviceType = true;
        builder.addBoolean(present_deviceType);
        // Always added, in line with isEqualTo always comparing deviceType.
        builder.addInt(this.deviceType);
        boolean present_exInfo = this.exInfo != null;
        builder.addBoolean(present_exInfo);
        if (present_exInfo) {
            builder.addObject(this.exInfo);
        }
        boolean present_routes = this.routes != null;
        builder.addBoolean(present_routes);
        if (present_routes) {
            builder.addObject(this.routes);
        }
        boolean present_accountHint = this.accountHint != null;
        builder.addBoolean(present_accountHint);
        if (present_accountHint) {
            builder.addObject(this.accountHint);
        }
        boolean present_familyHint = this.familyHint != null;
        builder.addBoolean(present_familyHint);
        if (present_familyHint) {
            builder.addObject(this.familyHint);
        }
        boolean present_cdsId = this.cdsId != null;
        builder.addBoolean(present_cdsId);
        if (present_cdsId) {
            builder.addObject(this.cdsId);
        }
        // An unflagged version contributes only false, so its stored value does not change the
        // hash, just as isEqualTo ignores it.
        boolean present_extProtocolVersion = this.issetFlags[1];
        builder.addBoolean(present_extProtocolVersion);
        if (present_extProtocolVersion) {
            builder.addInt(this.extProtocolVersion);
        }
        // The result is whatever the builder has accumulated after all nine fields were added in
        // id order.
        return builder.hash;
    }

    @Override
    public final boolean equals(Object that) {
        if (that == null) {
            return false;
        }
        if (that instanceof Device2) {
            return this.isEqualTo((Device2)that);
        }
        return false;
    }
}
