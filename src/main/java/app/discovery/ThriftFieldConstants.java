/*
 * Two unnamed, struct-typed Thrift field descriptors with ids 1 and 0, shared as constants.
 */
package app.discovery;

import java.io.Serializable;

import org.apache.thrift.protocol.TField;

public final class ThriftFieldConstants implements Serializable {
    public static final TField STRUCT_ARG_FIELD = new TField("", (byte) 12, (short) 1);
    public static final TField SUCCESS_FIELD = new TField("", (byte) 12, (short) 0);
}
