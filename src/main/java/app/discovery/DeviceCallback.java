/*
 * Holds a device, its callback endpoint and two optional strings, and converts them to and from
 * Thrift fields with ids 1 to 4. write emits only the non-null fields and then a stop marker. read
 * fills whichever fields arrive and skips unknown ids or mismatched types. equals, hashCode and
 * toString walk the same four fields in the same order and treat a null field as absent.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import util.HashBuilder;

public final class DeviceCallback
  implements Serializable
{
  public Device2 device;
  
  /**
   * Type code 12 is Thrift's struct type, and id 1 is what read's switch matches on. The name
   * stays empty.
   */
  public static final TField DEVICE_FIELD_DESC = new TField("", (byte)12, (short)1);
  
  public Endpoint callbackService;
  
  public static final TField CALLBACK_SERVICE_FIELD_DESC = new TField("", (byte)12, (short)2);
  
  public String commChannelId;
  
  /**
   * Type code 11 is Thrift's string type.
   */
  public static final TField COMM_CHANNEL_ID_FIELD_DESC = new TField("", (byte)11, (short)3);
  
  public String connInfo;
  
  public static final TField CONN_INFO_FIELD_DESC = new TField("", (byte)11, (short)4);
  
  /**
   * Compares field by field: two fields match if both are null, or both are non-null and equal.
   * For example, commChannelId "a" against null gives thisPresent true and otherPresent false, so
   * it returns false. The nested objects are compared with their own methods.
   */
  public final boolean deepEquals(DeviceCallback other)
  {
    boolean defaultPresent = false;
    if (other == null) {
      return false;
    }
    Device2 thisDevice = device;
    boolean thisPresent;
    if (thisDevice != null) {
      thisPresent = true;
    } else {
      thisPresent = false;
    }
    Device2 otherDevice = other.device;
    boolean otherPresent;
    if (otherDevice != null) {
      otherPresent = true;
    } else {
      otherPresent = false;
    }
    // The right side of the && is reached only when at least one side is present. A value is
    // dereferenced only after the presence checks show both sides are non-null, so a null on
    // either side never reaches isEqualTo.
    if ((thisPresent || otherPresent) && ((!thisPresent) || (!otherPresent) || (!thisDevice.isEqualTo(otherDevice)))) {
      return false;
    }
    Endpoint thisEndpoint = callbackService;
    if (thisEndpoint != null) {
      thisPresent = true;
    } else {
      thisPresent = false;
    }
    Endpoint otherEndpoint = other.callbackService;
    if (otherEndpoint != null) {
      otherPresent = true;
    } else {
      otherPresent = false;
    }
    if ((thisPresent || otherPresent) && ((!thisPresent) || (!otherPresent) || (!thisEndpoint.deepEquals(otherEndpoint)))) {
      return false;
    }
    String thisValue = commChannelId;
    if (thisValue != null) {
      thisPresent = true;
    } else {
      thisPresent = false;
    }
    String otherValue = other.commChannelId;
    if (otherValue != null) {
      otherPresent = true;
    } else {
      otherPresent = false;
    }
    if ((thisPresent || otherPresent) && ((!thisPresent) || (!otherPresent) || (!thisValue.equals(otherValue)))) {
      return false;
    }
    thisValue = connInfo;
    if (thisValue != null) {
      thisPresent = true;
    } else {
      thisPresent = false;
    }
    otherValue = other.connInfo;
    otherPresent = defaultPresent;
    if (otherValue != null) {
      otherPresent = true;
    }
    if ((thisPresent || otherPresent) && ((!thisPresent) || (!otherPresent) || (!thisValue.equals(otherValue)))) {
      return false;
    }
    return true;
  }
  
  /**
   * Dispatch is by field id, so field order on the wire does not matter. A field that appears
   * twice overwrites the earlier value. Each nested struct is read into a freshly created object.
   */
  public final void read(TProtocol protocol)
    throws TException
  {
    protocol.readStructBegin();
    for (;;)
    {
      TField field = protocol.readFieldBegin();
      byte b = field.type;
      // a stop field ends the struct
      if (b == 0)
      {
        protocol.readStructEnd();
        return;
      }
      switch (field.id)
      {
      case 3: 
        if (b == 11) {
          commChannelId = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, b);
        }
        break;
      case 2: 
        if (b == 12)
        {
          callbackService = new Endpoint();
          callbackService.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, b);
        }
        break;
      case 4: 
        if (b == 11) {
          connInfo = protocol.readString();
        } else {
          TProtocolUtil.skip(protocol, b);
        }
        break;
      case 1: 
        if (b == 12)
        {
          device = new Device2();
          device.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, b);
        }
        break;
      default: 
        TProtocolUtil.skip(protocol, b);
      }
      protocol.readFieldEnd();
    }
  }
  
  public final void write(TProtocol protocol)
    throws TException
  {
    // Fields go out in id order 1 to 4, matching the descriptors declared above.
    protocol.writeStructBegin(new TStruct());
    if (device != null)
    {
      protocol.writeFieldBegin(DEVICE_FIELD_DESC);
      device.write(protocol);
      protocol.writeFieldEnd();
    }
    if (callbackService != null)
    {
      protocol.writeFieldBegin(CALLBACK_SERVICE_FIELD_DESC);
      callbackService.write(protocol);
      protocol.writeFieldEnd();
    }
    if (commChannelId != null)
    {
      protocol.writeFieldBegin(COMM_CHANNEL_ID_FIELD_DESC);
      protocol.writeString(commChannelId);
      protocol.writeFieldEnd();
    }
    if (connInfo != null)
    {
      protocol.writeFieldBegin(CONN_INFO_FIELD_DESC);
      protocol.writeString(connInfo);
      protocol.writeFieldEnd();
    }
    // The stop field is what ends read's loop on the receiving side.
    protocol.writeFieldStop();
    protocol.writeStructEnd();
  }
  
  @Override
  public final boolean equals(Object object)
  {
    if (object == null) {
      return false;
    }
    if ((object instanceof DeviceCallback)) {
      return deepEquals((DeviceCallback)object);
    }
    return false;
  }
  
  /**
   * Adds a presence flag before each non-null value, in the order deepEquals checks the fields.
   * Because of the flag, a set device and an unset one feed different inputs even when every other
   * field matches.
   */
  @Override
  public final int hashCode()
  {
    HashBuilder builder = new HashBuilder();
    boolean defaultPresent = true;
    boolean present;
    if (device != null) {
      present = true;
    } else {
      present = false;
    }
    builder.addBoolean(present);
    if (present) {
      builder.addObject(device);
    }
    if (callbackService != null) {
      present = true;
    } else {
      present = false;
    }
    builder.addBoolean(present);
    if (present) {
      builder.addObject(callbackService);
    }
    if (commChannelId != null) {
      present = true;
    } else {
      present = false;
    }
    builder.addBoolean(present);
    if (present) {
      builder.addObject(commChannelId);
    }
    // Starts from true and clears the flag when connInfo is null, which gives the same result as
    // the earlier if/else branches.
    present = defaultPresent;
    if (connInfo == null) {
      present = false;
    }
    builder.addBoolean(present);
    if (present) {
      builder.addObject(connInfo);
    }
    return builder.hash;
  }
  
  /**
   * device and callbackService are always printed, as null when unset. The two strings appear only
   * when they are non-null.
   */
  @Override
  public final String toString()
  {
    StringBuffer buffer = new StringBuffer("DeviceCallback(");
    buffer.append("device:");
    Device2 deviceValue = device;
    if (deviceValue == null) {
      buffer.append("null");
    } else {
      buffer.append(deviceValue);
    }
    buffer.append(", ");
    buffer.append("callbackService:");
    Endpoint endpoint = callbackService;
    if (endpoint == null) {
      buffer.append("null");
    } else {
      buffer.append(endpoint);
    }
    if (commChannelId != null)
    {
      buffer.append(", ");
      buffer.append("commChannelId:");
      Object value = commChannelId;
      if (value == null) {
        buffer.append("null");
      } else {
        buffer.append((String)value);
      }
    }
    if (connInfo != null)
    {
      buffer.append(", ");
      buffer.append("connInfo:");
      Object value = connInfo;
      if (value == null) {
        buffer.append("null");
      } else {
        buffer.append((String)value);
      }
    }
    buffer.append(")");
    return buffer.toString();
  }
  
  /**
   * Sets only the two struct fields. The strings stay null, so write leaves fields 3 and 4 out.
   */
  public DeviceCallback(Endpoint endpoint, Device2 deviceValue)
  {
    this();
    device = deviceValue;
    callbackService = endpoint;
  }
  
  /**
   * Nested structs are duplicated through their own copy constructors. The string references are
   * shared, which is enough because strings are immutable. A null argument throws
   * NullPointerException at the first field access.
   */
  public DeviceCallback(DeviceCallback other)
  {
    Object value = other.device;
    if (value != null) {
      device = new Device2((Device2)value);
    }
    value = other.callbackService;
    if (value != null) {
      callbackService = new Endpoint((Endpoint)value);
    }
    value = other.commChannelId;
    if (value != null) {
      commChannelId = ((String)value);
    }
    value = other.connInfo;
    if (value != null) {
      connInfo = ((String)value);
    }
  }
  
  public DeviceCallback() {}
}
