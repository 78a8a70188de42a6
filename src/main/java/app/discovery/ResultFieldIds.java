package app.discovery;

import java.io.Serializable;

/**
 * RESULT_EXCEPTION_DESC uses id 0 with type 15 (list), so it differs from ResponseFieldIds' slot 0
 * only in type.
 */
public final class ResultFieldIds implements Serializable {
	public static final protocol.FieldDesc RESULT_STRUCT_DESC =
		new protocol.FieldDesc(
			(byte) 12,
			(short) 1
		);
	public static final protocol.FieldDesc RESULT_BOOL_DESC =
		new protocol.FieldDesc(
			(byte) 2,
			(short) 2
		);
	public static final protocol.FieldDesc RESULT_EXCEPTION_DESC =
		new protocol.FieldDesc(
			(byte) 15,
			(short) 0
		);
}
