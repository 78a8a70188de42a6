/*
 * Decodes a Thrift struct whose field 1 is a map of string keys to string values and whose field 2
 * is a nested DeviceCallback, filling the two public fields as the fields arrive. Any other id, or
 * a known id with an unexpected type code, is skipped, so a field that never arrives stays null.
 */
package app.discovery;

import java.io.Serializable;
import java.util.HashMap;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class CallbackMapResult
  implements Serializable
{
  public HashMap values;
  public DeviceCallback callback;
  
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
      int i = field.id;
      if (i != 1)
      {
        if (i != 2)
        {
          TProtocolUtil.skip(protocol, b);
        }
        else if (b == 12)
        {
          callback = new DeviceCallback();
          callback.read(protocol);
        }
        else
        {
          TProtocolUtil.skip(protocol, b);
        }
      }
      else if (b == 13)
      {
        TMap map = protocol.readMapBegin();
        // Capacity is twice the declared entry count, so 3 entries give 6. If a key repeats, the
        // later value replaces the earlier one.
        values = new HashMap(map.size * 2);
        i = 0;
        int count = map.size;
        while (i < count)
        {
          // key is read before value
          values.put(protocol.readString(), protocol.readString());
          i += 1;
        }
        protocol.readMapEnd();
      }
      else
      {
        TProtocolUtil.skip(protocol, b);
      }
      protocol.readFieldEnd();
    }
  }
  
  public CallbackMapResult() {}
}
