/*
 * Bundles a device, an endpoint description and a list of channel ids for sending inside a
 * servicesUpdate call. The static descriptors give each field's id (1 to 3) and Thrift type, and
 * RouteService reads them while writing its requests. Every field may be null; hashCode folds in a
 * presence bit per field so that absent fields hash consistently.
 */
package app.discovery;

import java.io.Serializable;
import java.util.List;

import util.HashBuilder;
import org.apache.thrift.protocol.TField;

/**
 * No write or read method is defined here; RouteService serializes the three fields itself.
 */
public final class ServiceEndpointData implements Serializable {
	public Device2 device;
	public static final TField DEVICE_DESC =
		new TField(
			"", (byte) 12,
			(short) 1
		);
	public Endpoint serviceDescription;
	public static final TField SERVICE_DESCRIPTION_DESC =
		new TField(
			"", (byte) 12,
			(short) 2
		);
	public List<String> channelIds;
	public static final TField CHANNEL_IDS_DESC =
		new TField(
			"", (byte) 15,
			(short) 3
		);
	public ServiceEndpointData () {
	}
	
	/**
	 * Stores the given references as they are, so later changes to the caller's channelIds list
	 * show up in this object.
	 */
	public ServiceEndpointData(
		Device2 device,
		Endpoint serviceDescription,
		List<String> channelIds
	) {
		this();
		this.device = device;
		this.serviceDescription = serviceDescription;
		this.channelIds = channelIds;
	}
	/**
	 * Absent fields match only absent fields. Device compares with isEqualTo and endpoint with deepEquals, while
	 * channelIds uses List.equals, which is order-sensitive.
	 */
	public final boolean equals(Object other) {
		if (other == null)
			return false;
		if (!(other instanceof ServiceEndpointData))
			return false;
		ServiceEndpointData that = (ServiceEndpointData) other;
			
		boolean theseDevice = this.device != null;
		boolean thoseDevice = that.device != null;
		if ((theseDevice || thoseDevice) && !(theseDevice && thoseDevice && this.device.isEqualTo(that.device)))
			return false;
			
		boolean theseServiceDescription = this.serviceDescription != null;
		boolean thoseServiceDescription = that.serviceDescription != null;
		if ((theseServiceDescription || thoseServiceDescription) && !(theseServiceDescription && thoseServiceDescription && this.serviceDescription.deepEquals(that.serviceDescription)))
			return false;
			
		boolean theseChannelIds = this.channelIds != null;
		boolean thoseChannelIds = that.channelIds != null;
		if ((theseChannelIds || thoseChannelIds) && !(theseChannelIds && thoseChannelIds && this.channelIds.equals(that.channelIds)))
			return false;
			
		return true;
	}
	
	/**
	 * Each field adds a presence bit and then, if it is present, its own hash; the device and
	 * endpoint hashes come from their own hashCode methods.
	 */
	public final int hashCode() {
		HashBuilder hb = new HashBuilder();
		
		boolean theseDevice = device != null;
		hb.addBoolean(theseDevice);
		if (theseDevice)
			hb.addObject(device);
			
		boolean theseServiceDescription = serviceDescription != null;
		hb.addBoolean(theseServiceDescription);
		if (theseServiceDescription)
			hb.addObject(serviceDescription);
			
		boolean theseChannelIds = channelIds != null;
		hb.addBoolean(theseChannelIds);
		if (theseChannelIds)
			hb.addObject(channelIds);
			
		return hb.hash;
	}
	
	/**
	 * Unlike equals and hashCode, this always prints all three fields, writing "null" for an
	 * absent one.
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer("ServiceEndpointData(");
		sb.append("device:");
		sb.append(this.device == null ? "null" : this.device);
		sb.append(", ");
		sb.append("serviceDescription:");
		sb.append(this.serviceDescription == null ? "null" : this.serviceDescription);
		sb.append(", ");
		sb.append("channelIds:");
		sb.append(this.channelIds == null ? "null" : this.channelIds);
		sb.append(")");
		return sb.toString();
	}}
