package app.discovery;

import java.io.Serializable;

/**
 * Field descriptors for Route-related payloads. HARDWARE_ADDR_DESC and IPV4_DESC both use field id
 * 1.
 */
public final class RouteFieldIds implements Serializable {
	public static final protocol.FieldDesc HARDWARE_ADDR_DESC =
		new protocol.FieldDesc(
			(byte) 11,
			(short) 1
		);
	public static final protocol.FieldDesc IPV4_DESC =
		new protocol.FieldDesc(
			(byte) 11,
			(short) 1
		);
	public static final protocol.FieldDesc ROUTE_DESC =
		new protocol.FieldDesc(
			(byte) 12,
			(short) 1
		);
}
