/*
 * Holds two shared Thrift field descriptors: a string field with id 1 and a struct field with id
 * 0.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;


public final class CallbackRegistrationFields implements Serializable {
    public static final TField keyField = new TField("", (byte) 11, (short) 1);
    public static final TField resultField = new TField("", (byte) 12, (short) 0);
}
