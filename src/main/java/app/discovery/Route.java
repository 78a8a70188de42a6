/*
 * Models one network route as a Thrift-style struct with four optional strings and two int ports,
 * paired with static descriptors that fix each field's wire id (1 to 6) and type. Strings count as
 * absent when null. The ports cannot be null, so issetFlags records whether each one was assigned.
 * equals, hashCode and toString all read the same presence rules, so an unset port is ignored
 * everywhere, whatever number it holds.
 */
package app.discovery;

import java.io.Serializable;

import util.HashBuilder;
import org.apache.thrift.protocol.TField;

public final class Route implements Serializable {
	public String hardwareAddr;
	public static final TField HARDWARE_ADDR_FIELD_DESC =
		new TField(
			"", (byte) 11,
			(short) 1
		);
	public String ipv4;
	public static final TField IPV4_FIELD_DESC =
		new TField(
			"", (byte) 11,
			(short) 2
		);
	public String ipv6;
	public static final TField IPV6_FIELD_DESC =
		new TField(
			"", (byte) 11,
			(short) 3
		);
	public String uri;
	public static final TField URI_FIELD_DESC =
		new TField(
			"", (byte) 11,
			(short) 4
		);
	public int unsecurePort;
	public static final TField UNSECURE_PORT_FIELD_DESC =
		new TField(
			"", (byte) 8,
			(short) 5
		);
	public int securePort;
	public static final TField SECURE_PORT_FIELD_DESC =
		new TField(
			"", (byte) 8,
			(short) 6
		);
	/**
	 * Index 0 marks unsecurePort as set and index 1 marks securePort; only the port setters and
	 * the copy constructor write these flags.
	 */
	public boolean[] issetFlags = new boolean[2];
	
	public Route () {
	}
	
	/**
	 * Clearing means nulling the field, which equals, hashCode and toString all treat as absent.
	 */
	public final void clearHardwareAddr() {
		hardwareAddr = null;
	}
	
	/**
	 * String fields need no presence flag: null itself means unset, so passing null here clears
	 * ipv4.
	 */
	public final void setIpv4(
		String ipv4
	) {
		this.ipv4 = ipv4;
	}
	
	public final void setIpv6(
		String ipv6
	) {
		this.ipv6 = ipv6;
	}
	
	public final void setSecurePort(
		int securePort
	) {
		this.securePort = securePort;
		// Without this flag the port would stay invisible to equals, hashCode and toString even
		// after it is assigned.
		issetFlags[1] = true;
	}
	
	public final void setUnsecurePort(
		int unsecurePort
	) {
		this.unsecurePort = unsecurePort;
		issetFlags[0] = true;
	}
	
	/**
	 * A field that is absent on one side and present on the other makes the objects unequal; two
	 * absent fields match. For example, two routes whose unsecurePort flags are both false are
	 * equal even if one holds 80 and the other 0.
	 */
	public final boolean equals(Object other) {
		if (other == null)
			return false;
		if (!(other instanceof Route))
			return false;
		Route that = (Route) other;
			
		boolean theseHardwareAddr = this.hardwareAddr != null;
		boolean thoseHardwareAddr = that.hardwareAddr != null;
		if ((theseHardwareAddr || thoseHardwareAddr) && !(theseHardwareAddr && thoseHardwareAddr && this.hardwareAddr.equals(that.hardwareAddr)))
			return false;
			
		boolean theseIpv4 = this.ipv4 != null;
		boolean thoseIpv4 = that.ipv4 != null;
		if ((theseIpv4 || thoseIpv4) && !(theseIpv4 && thoseIpv4 && this.ipv4.equals(that.ipv4)))
			return false;
			
		boolean theseIpv6 = this.ipv6 != null;
		boolean thoseIpv6 = that.ipv6 != null;
		if ((theseIpv6 || thoseIpv6) && !(theseIpv6 && thoseIpv6 && this.ipv6.equals(that.ipv6)))
			return false;
			
		boolean theseUri = this.uri != null;
		boolean thoseUri = that.uri != null;
		if ((theseUri || thoseUri) && !(theseUri && thoseUri && this.uri.equals(that.uri)))
			return false;
			
		// For ports, presence comes from issetFlags rather than a null check.
		boolean thisUnsecurePort = this.issetFlags[0];
		boolean thatUnsecurePort = that.issetFlags[0];
		if ((thisUnsecurePort || thatUnsecurePort) && !(thisUnsecurePort && thatUnsecurePort && (this.unsecurePort == that.unsecurePort)))
			return false;
			
		boolean thisSecurePort = this.issetFlags[1];
		boolean thatSecurePort = that.issetFlags[1];
		if ((thisSecurePort || thatSecurePort) && !(thisSecurePort && thatSecurePort && (this.securePort == that.securePort)))
			return false;
			
		return true;
	}
	
	/**
	 * Each field adds a presence bit before its value, and unset ports contribute no value. That
	 * mirrors equals, so objects that compare equal produce the same hash.
	 */
	public final int hashCode() {
		HashBuilder hb = new HashBuilder();
		
		boolean theseHardwareAddr = hardwareAddr != null;
		hb.addBoolean(theseHardwareAddr);
		if (theseHardwareAddr)
			hb.addObject(hardwareAddr);
			
		boolean theseIpv4 = ipv4 != null;
		hb.addBoolean(theseIpv4);
		if (theseIpv4)
			hb.addObject(ipv4);
			
		boolean theseIpv6 = ipv6 != null;
		hb.addBoolean(theseIpv6);
		if (theseIpv6)
			hb.addObject(ipv6);
			
		boolean theseUri = uri != null;
		hb.addBoolean(theseUri);
		if (theseUri)
			hb.addObject(uri);
			
		boolean thisUnsecurePort = issetFlags[0];
		hb.addBoolean(thisUnsecurePort);
		if (thisUnsecurePort)
			hb.addInt(unsecurePort);
			
		boolean thisSecurePort = issetFlags[1];
		hb.addBoolean(thisSecurePort);
		if (thisSecurePort)
			hb.addInt(securePort);
			
		return hb.hash;
	}
	
	/**
	 * Only present fields are printed. The first flag puts ", " before every field except the
	 * first one printed, so a route with only ipv4 and securePort prints as Route(ipv4:x,
	 * securePort:443).
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer("Route(");
		boolean first = true;
		if (hardwareAddr != null) {
			sb.append("hardwareAddr:");
			sb.append(this.hardwareAddr == null ? "null" : this.hardwareAddr);
			first = false;
		}
		
		if (ipv4 != null) {
			if (!first) sb.append(", ");
			sb.append("ipv4:");
			sb.append(this.ipv4 == null ? "null" : this.ipv4);
			first = false;
		}
		
		if (ipv6 != null) {
			if (!first) sb.append(", ");
			sb.append("ipv6:");
			sb.append(this.ipv6 == null ? "null" : this.ipv6);
			first = false;
		}
		
		if (uri != null) {
			if (!first) sb.append(", ");
			sb.append("uri:");
			sb.append(this.uri == null ? "null" : this.uri);
			first = false;
		}
		
		if (issetFlags[0]) {
			if (!first) sb.append(", ");
			sb.append("unsecurePort:");
			sb.append(unsecurePort);
			first = false;
		}
		
		if (issetFlags[1]) {
			if (!first) sb.append(", ");
			sb.append("securePort:");
			sb.append(securePort);
		}
		
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * The flags are copied first, so the copy treats the same ports as set. The strings are shared
	 * by reference, which is harmless because String is immutable.
	 */
	public Route(final Route that) {
		System.arraycopy(that.issetFlags, 0, this.issetFlags, 0, that.issetFlags.length);
		
		if (that.hardwareAddr != null)
			this.hardwareAddr = that.hardwareAddr;
			
		if (that.ipv4 != null)
			this.ipv4 = that.ipv4;
			
		if (that.ipv6 != null)
			this.ipv6 = that.ipv6;
			
		if (that.uri != null)
			this.uri = that.uri;
			
		// Port numbers are copied even when their flags are false, but they stay hidden behind
		// those flags.
		this.unsecurePort = that.unsecurePort;
		this.securePort = that.securePort;
	}
}
