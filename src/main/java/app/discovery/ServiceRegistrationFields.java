/*
 * Holds three shared Thrift field descriptors: a struct field with id 1, and string fields with
 * ids 2 and 1.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;


public final class ServiceRegistrationFields implements Serializable {
    public static final TField sessionField = new TField("", (byte) 12, (short) 1);
    public static final TField valueField = new TField("", (byte) 11, (short) 2);
    public static final TField nameField = new TField("", (byte) 11, (short) 1);
}
