// Stand-in for the Google Cast SDK's CastDevice (play-services-cast, not served): a Cast receiver as its media route carries it.
package com.google.android.gms.cast;

import android.os.Bundle;

import java.net.InetAddress;

public class CastDevice {
    private static final String KEY = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";
    private final String deviceId, friendlyName, modelName;
    private final InetAddress ipAddress;

    public CastDevice(String deviceId, String friendlyName, String modelName, InetAddress ipAddress) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
        this.ipAddress = ipAddress;
    }

    /** The device a route's extras carry, or null for a route that is no Cast device. */
    public static CastDevice getFromBundle(Bundle extras) {
        Bundle b = extras == null ? null : extras.getBundle(KEY);
        if (b == null) return null;
        InetAddress ip = null;
        try {
            String host = b.getString("ip");
            if (host != null) ip = InetAddress.getByName(host);
        } catch (java.io.IOException e) {
            // an unreadable address stays unset
        }
        return new CastDevice(b.getString("id"), b.getString("name"), b.getString("model"), ip);
    }

    /**
     * Writes a nested string bundle, not the Parcelable the library's putInBundle stores under
     * this key.
     */
    public void putInBundle(Bundle extras) {
        Bundle b = new Bundle();
        b.putString("id", deviceId);
        b.putString("name", friendlyName);
        b.putString("model", modelName);
        if (ipAddress != null) b.putString("ip", ipAddress.getHostAddress());
        extras.putBundle(KEY, b);
    }

    public String getDeviceId() { return deviceId; }
    public String getFriendlyName() { return friendlyName; }
    public String getModelName() { return modelName; }
    public InetAddress getIpAddress() { return ipAddress; }

    public boolean isSameDevice(CastDevice other) {
        return other != null && deviceId != null && deviceId.equals(other.deviceId);
    }
}
