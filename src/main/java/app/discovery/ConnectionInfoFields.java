/*
 * Holds four shared Thrift field descriptors, all with id 0: three struct-typed and one boolean.
 * The dispatcher uses extraField and payloadField to write reply results.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;


public final class ConnectionInfoFields implements Serializable {
    public static final TField detailsField = new TField("", (byte) 12, (short) 0);
    public static final TField typeField = new TField("", (byte) 2, (short) 0);
    public static final TField payloadField = new TField("", (byte) 12, (short) 0);
    public static final TField extraField = new TField("", (byte) 12, (short) 0);
}
