package app.discovery;

import java.io.Serializable;
import java.util.HashMap;

import af.d_2;
import af.g;
import af.i_2;
import af.k_2;
import org.apache.thrift.TException;

/**
 * Holds a string-to-string map in field 1 and a DeviceCallback in field 2; this class only reads,
 * it has no write method.
 */
public final class CallbackMapResult
  implements Serializable
{
  public HashMap values;
  public DeviceCallback callback;
  
  public final void read(i_2 protocol)
    throws TException
  {
    protocol.t();
    for (;;)
    {
      d_2 field = protocol.f();
      byte b = field.a;
      // a stop field ends the struct
      if (b == 0)
      {
        protocol.u();
        return;
      }
      // Field 1 must have type 13 (map) and field 2 type 12 (struct); any other id or type is
      // skipped.
      int i = field.b;
      if (i != 1)
      {
        if (i != 2)
        {
          k_2.a(protocol, b);
        }
        else if (b == 12)
        {
          callback = new DeviceCallback();
          callback.read(protocol);
        }
        else
        {
          k_2.a(protocol, b);
        }
      }
      else if (b == 13)
      {
        g map = protocol.m();
        // The map is sized at twice the declared count to avoid rehashing; a declared count of 0
        // gives an empty map.
        values = new HashMap(map.c * 2);
        i = 0;
        int count = map.c;
        while (i < count)
        {
          // key is read before value
          values.put(protocol.s(), protocol.s());
          i += 1;
        }
        // Closes the map before the field; if this is missing, the next field read starts in the
        // wrong place.
        protocol.n();
      }
      else
      {
        k_2.a(protocol, b);
      }
      protocol.g();
    }
  }
  
  public CallbackMapResult() {}
}
