/*
 * Holds shared Thrift field descriptors for a reply: one each for a struct, a string and a list,
 * all under field id 0.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;

public final class ResponseFieldIds implements Serializable {
	public static final TField RESPONSE_STRUCT_DESC =
		new TField(
			"", (byte) 12,
			(short) 0
		);
	public static final TField RESPONSE_STRING_DESC =
		new TField(
			"", (byte) 11,
			(short) 0
		);
	public static final TField RESPONSE_LIST_DESC =
		new TField(
			"", (byte) 15,
			(short) 0
		);
}
