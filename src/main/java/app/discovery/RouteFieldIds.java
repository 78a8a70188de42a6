/*
 * Holds shared Thrift field descriptors for route data, each using field id 1: two for strings and
 * one for a struct.
 */
package app.discovery;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;

public final class RouteFieldIds implements Serializable {
	public static final TField HARDWARE_ADDR_DESC =
		new TField(
			"", (byte) 11,
			(short) 1
		);
	public static final TField IPV4_DESC =
		new TField(
			"", (byte) 11,
			(short) 1
		);
	public static final TField ROUTE_DESC =
		new TField(
			"", (byte) 12,
			(short) 1
		);
}
