package app.discovery;

import java.io.Serializable;

/**
 * Each descriptor uses field id 0, which is the slot a reply struct uses for its return value.
 */
public final class ResponseFieldIds implements Serializable {
	public static final protocol.FieldDesc RESPONSE_STRUCT_DESC =
		new protocol.FieldDesc(
			(byte) 12,
			(short) 0
		);
	public static final protocol.FieldDesc RESPONSE_STRING_DESC =
		new protocol.FieldDesc(
			(byte) 11,
			(short) 0
		);
	public static final protocol.FieldDesc RESPONSE_LIST_DESC =
		new protocol.FieldDesc(
			(byte) 15,
			(short) 0
		);
}
