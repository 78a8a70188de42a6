/*
 * Holds shared Thrift field descriptors for result structs: a struct at id 1, a bool at id 2 and a
 * list at id 0.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;

public final class ResultFieldIds implements Serializable {
	public static final TField RESULT_STRUCT_DESC =
		new TField(
			"", (byte) 12,
			(short) 1
		);
	public static final TField RESULT_BOOL_DESC =
		new TField(
			"", (byte) 2,
			(short) 2
		);
	public static final TField RESULT_EXCEPTION_DESC =
		new TField(
			"", (byte) 15,
			(short) 0
		);
}
