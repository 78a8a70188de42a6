/*
 * Holds descriptive device attributes: six optional strings and a nested Capabilities, each paired
 * with a Thrift field descriptor with ids 1 to 7. Equality, hashing and text output visit the
 * seven fields in declaration order and treat null as absent. As a result, two instances are equal
 * only when the same fields are set, to equal values. The copy constructor duplicates the nested
 * Capabilities through its copy constructor and shares the immutable strings.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import util.HashBuilder;


public final class ExtendedInfo
  implements Serializable
{
  public String deviceClassMajor;
  
  /**
   * Type code 11 marks a string field. The name is left empty, and id 1 identifies the field.
   */
  public static final TField DEVICE_CLASS_MAJOR_FIELD_DESC = new TField("", (byte)11, (short)1);
  
  public String deviceClassMinor;
  
  public static final TField DEVICE_CLASS_MINOR_FIELD_DESC = new TField("", (byte)11, (short)2);
  
  public String manufacturer;
  
  public static final TField MANUFACTURER_FIELD_DESC = new TField("", (byte)11, (short)3);
  
  public String model;
  
  public static final TField MODEL_FIELD_DESC = new TField("", (byte)11, (short)4);
  
  public String osMajor;
  
  public static final TField OS_MAJOR_FIELD_DESC = new TField("", (byte)11, (short)5);
  
  public String osMinor;
  
  public static final TField OS_MINOR_FIELD_DESC = new TField("", (byte)11, (short)6);
  public Capabilities capabilities;
  
  /**
   * Type code 12 marks a nested struct, and this is the only such field here.
   */
  public static final TField CAPABILITIES_FIELD_DESC = new TField("", (byte)12, (short)7);
  
  /**
   * Each field must be null on both sides, or non-null and equal on both. The first mismatch
   * returns false at once. For example, if manufacturer is set here but null on other, the walk
   * stops at the third field without looking at model or later fields.
   */
  public final boolean deepEquals(ExtendedInfo other)
  {
    if (other == null) {
      return false;
    }
    String thisValue = deviceClassMajor;
    boolean thisPresent;
    String otherValue;
    boolean otherPresent;
    if (thisValue != null) {
      thisPresent = true;
    } else {
      thisPresent = false;
    }
    otherValue = other.deviceClassMajor;
    if (otherValue != null) {
      otherPresent = true;
    } else {
      otherPresent = false;
    }
    // A value is dereferenced only after both presence flags are true, so equals is never called
    // on a null string.
    if ((thisPresent || otherPresent) && ((!thisPresent) || (!otherPresent) || (!thisValue.equals(otherValue)))) {
      return false;
    }
    thisValue = deviceClassMinor;
    if (thisValue != null) {
      thisPresent = true;
    } else {
      thisPresent = false;
    }
    otherValue = other.deviceClassMinor;
    if (otherValue != null) {
      otherPresent = true;
    } else {
      otherPresent = false;
    }
    if ((thisPresent || otherPresent) && ((!thisPresent) || (!otherPresent) || (!thisValue.equals(otherValue)))) {
      return false;
    }
    thisValue = manufacturer;
    if (thisValue != null) {
      thisPresent = true;
    } else {
      thisPresent = false;
    }
    otherValue = other.manufacturer;
    if (otherValue != null) {
      otherPresent = true;
    } else {
      otherPresent = false;
    }
    if ((thisPresent || otherPresent) && ((!thisPresent) || (!otherPresent) || (!thisValue.equals(otherValue)))) {
      return false;
    }
    thisValue = model;
    if (thisValue != null) {
      thisPresent = true;
    } else {
      thisPresent = false;
    }
    otherValue = other.model;
    if (otherValue != null) {
      otherPresent = true;
    } else {
      otherPresent = false;
    }
    if ((thisPresent || otherPresent) && ((!thisPresent) || (!otherPresent) || (!thisValue.equals(otherValue)))) {
      return false;
    }
    thisValue = osMajor;
    if (thisValue != null) {
      thisPresent = true;
    } else {
      thisPresent = false;
    }
    otherValue = other.osMajor;
    if (otherValue != null) {
      otherPresent = true;
    } else {
      otherPresent = false;
    }
    if ((thisPresent || otherPresent) && ((!thisPresent) || (!otherPresent) || (!thisValue.equals(otherValue)))) {
      return false;
    }
    thisValue = osMinor;
    if (thisValue != null) {
      thisPresent = true;
    } else {
      thisPresent = false;
    }
    otherValue = other.osMinor;
    if (otherValue != null) {
      otherPresent = true;
    } else {
      otherPresent = false;
    }
    if ((thisPresent || otherPresent) && ((!thisPresent) || (!otherPresent) || (!thisValue.equals(otherValue)))) {
      return false;
    }
    Capabilities thisCapabilities = capabilities;
    if (thisCapabilities != null) {
      thisPresent = true;
    } else {
      thisPresent = false;
    }
    Capabilities otherCapabilities = other.capabilities;
    if (otherCapabilities != null) {
      otherPresent = true;
    } else {
      otherPresent = false;
    }
    // Capabilities is compared with its own deepEquals, which runs only when both sides hold one.
    if ((thisPresent || otherPresent) && ((!thisPresent) || (!otherPresent) || (!thisCapabilities.deepEquals(otherCapabilities)))) {
      return false;
    }
    return true;
  }
  
  /**
   * Delegates to deepEquals only for ExtendedInfo instances; null and objects of any other type
   * give false.
   */
  @Override
  public final boolean equals(Object object)
  {
    if (object == null) {
      return false;
    }
    if ((object instanceof ExtendedInfo)) {
      return deepEquals((ExtendedInfo)object);
    }
    return false;
  }
  
  /**
   * For each of the seven fields, feeds a presence flag and then, when set, the value. Take one
   * instance with only model set to "x" and another with only osMajor set to "x": they still feed
   * different sequences, because the true flag falls at a different position.
   */
  @Override
  public final int hashCode()
  {
    HashBuilder builder = new HashBuilder();
    boolean defaultPresent = true;
    boolean present;
    if (deviceClassMajor != null) {
      present = true;
    } else {
      present = false;
    }
    builder.addBoolean(present);
    if (present) {
      builder.addObject(deviceClassMajor);
    }
    if (deviceClassMinor != null) {
      present = true;
    } else {
      present = false;
    }
    builder.addBoolean(present);
    if (present) {
      builder.addObject(deviceClassMinor);
    }
    if (manufacturer != null) {
      present = true;
    } else {
      present = false;
    }
    builder.addBoolean(present);
    if (present) {
      builder.addObject(manufacturer);
    }
    if (model != null) {
      present = true;
    } else {
      present = false;
    }
    builder.addBoolean(present);
    if (present) {
      builder.addObject(model);
    }
    if (osMajor != null) {
      present = true;
    } else {
      present = false;
    }
    builder.addBoolean(present);
    if (present) {
      builder.addObject(osMajor);
    }
    if (osMinor != null) {
      present = true;
    } else {
      present = false;
    }
    builder.addBoolean(present);
    if (present) {
      builder.addObject(osMinor);
    }
    // Starts from true and clears the flag when capabilities is null, which gives the same result
    // as the earlier if/else branches.
    present = defaultPresent;
    if (capabilities == null) {
      present = false;
    }
    builder.addBoolean(present);
    if (present) {
      builder.addObject(capabilities);
    }
    return builder.hash;
  }
  
  /**
   * The six strings are always printed, with null for unset ones, while capabilities appears only
   * when it is set. The OS labels are written as OSMajor and OSMinor, unlike the field names.
   */
  @Override
  public final String toString()
  {
    StringBuffer buffer = new StringBuffer("ExtendedInfo(");
    buffer.append("deviceClassMajor:");
    String str = deviceClassMajor;
    if (str == null) {
      buffer.append("null");
    } else {
      buffer.append(str);
    }
    buffer.append(", ");
    buffer.append("deviceClassMinor:");
    str = deviceClassMinor;
    if (str == null) {
      buffer.append("null");
    } else {
      buffer.append(str);
    }
    buffer.append(", ");
    buffer.append("manufacturer:");
    str = manufacturer;
    if (str == null) {
      buffer.append("null");
    } else {
      buffer.append(str);
    }
    buffer.append(", ");
    buffer.append("model:");
    str = model;
    if (str == null) {
      buffer.append("null");
    } else {
      buffer.append(str);
    }
    buffer.append(", ");
    buffer.append("OSMajor:");
    str = osMajor;
    if (str == null) {
      buffer.append("null");
    } else {
      buffer.append(str);
    }
    buffer.append(", ");
    buffer.append("OSMinor:");
    str = osMinor;
    if (str == null) {
      buffer.append("null");
    } else {
      buffer.append(str);
    }
    if (capabilities != null)
    {
      buffer.append(", ");
      buffer.append("capabilities:");
      Capabilities value = capabilities;
      if (value == null) {
        buffer.append("null");
      } else {
        buffer.append(value);
      }
    }
    buffer.append(")");
    return buffer.toString();
  }
  
  /**
   * Copies each non-null field and leaves the others null. The strings are shared because they are
   * immutable. A null argument throws NullPointerException at the first field read.
   */
  public ExtendedInfo(ExtendedInfo other)
  {
    Object value = other.deviceClassMajor;
    if (value != null) {
      deviceClassMajor = ((String)value);
    }
    value = other.deviceClassMinor;
    if (value != null) {
      deviceClassMinor = ((String)value);
    }
    value = other.manufacturer;
    if (value != null) {
      manufacturer = ((String)value);
    }
    value = other.model;
    if (value != null) {
      model = ((String)value);
    }
    value = other.osMajor;
    if (value != null) {
      osMajor = ((String)value);
    }
    value = other.osMinor;
    if (value != null) {
      osMinor = ((String)value);
    }
    value = other.capabilities;
    if (value != null) {
      capabilities = new Capabilities((Capabilities)value);
    }
  }
  
  /**
   * Leaves every field null, which equals and hashCode treat as all seven fields being absent.
   */
  public ExtendedInfo() {}
}
