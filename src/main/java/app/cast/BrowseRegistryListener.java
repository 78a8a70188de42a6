/*
 * Receives jUPnP registry callbacks and sorts each discovered remote device, by its type, into the
 * shared DeviceManager singleton, while local-device and discovery events are only logged. Dial
 * devices and media renderers are handed to DeviceManager under its lock. Devices whose type holds
 * the player URN become RokuRenderer entries in either the active or the unmatched list. A removal
 * builds a RemoteRenderer to remove by, and each callback ends with a debug log line.
 */
package app.cast;

import android.util.Log;

import analytics2.BillingManager;
import analytics2.Logger2;
import logging.DebugLog;

import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.RemoteDevice;
import org.jupnp.registry.DefaultRegistryListener;
import org.jupnp.registry.Registry;

public class BrowseRegistryListener extends DefaultRegistryListener {

    public BrowseRegistryListener() {
    }

    @Override
    public void localDeviceAdded(Registry registry, LocalDevice device) {
        Log.d(TAG,"localDeviceAdded"+registry.toString()+" device "+device.getDisplayString());
    }

    @Override
    public void localDeviceRemoved(Registry registry, LocalDevice device) {
        Log.d(TAG,"localDeviceRemoved"+registry.toString()+" device "+device.getDisplayString());
    }

    @Override
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
        // Fetched once at the start so that every branch uses the same instance and the same lock
        // object.
        DeviceManager deviceManager = DeviceManager.getInstance();
        // a Roku player taken as supported skips the "unknown device" log
        handled:
        if (device != null && device.getType() != null && device.getType().getType() != null) {
            if (device.getType().getType().equalsIgnoreCase("dial")) {
                DebugLog.log(new StringBuilder("got a dial device ").append(device),
                        device.getDetails() != null
                                ? " model Name " + device.getDetails().getModelDetails().getModelName()
                                        + " friendlyName " + device.getDetails().getFriendlyName()
                                : "",
                        "DeviceManager");
                // DeviceManager's lists are changed while holding deviceManager.lock, the same
                // monitor the other branches synchronize on.
                synchronized (deviceManager.lock) {
                    deviceManager.handleDialDevice(device);
                }
            } else if (device.getType().getType().equalsIgnoreCase("MediaRenderer")) {
                DebugLog.log(new StringBuilder("got a UPNP device ").append(device),
                        device.getDetails() != null
                                ? " model Name " + device.getDetails().getModelDetails().getModelName()
                                        + " friendlyName " + device.getDetails().getFriendlyName()
                                : "",
                        "DeviceManager");
                synchronized (deviceManager.lock) {
                    deviceManager.addUpnpDevice(device);
                }
            } else {
                // This test uses the full type string, lowercased, rather than the bare type name.
                // The URN text may sit anywhere inside that string.
                if (device.getType().toString().toLowerCase().contains("urn:roku-com:device:player")) {
                    Logger2.log("DeviceManager", " got a roku device " + device
                            + (device.getDetails() != null
                                    ? " model Name " + device.getDetails().getModelDetails().getModelName()
                                            + " friendlyName " + device.getDetails().getFriendlyName()
                                    : ""));
                    // The player counts as supported when any alias mapped to that display name
                    // contains "ROKU" after upper-casing. For example, aliases ["tv", "roku-box"]
                    // set the flag at the second entry and stop the loop.
                    boolean rokuSupported = false;
                    for (String alias : DeviceManager.getAliasesFor("Mirror for Fire TV")) {
                        if (alias.toUpperCase().contains("ROKU")) {
                            rokuSupported = true;
                            break;
                        }
                    }
                    if (rokuSupported) {
                        synchronized (deviceManager.lock) {
                            RokuRenderer renderer = new RokuRenderer(device);
                            // A supported player goes straight into activeDevices, and listeners
                            // are notified before the lock is released.
                            deviceManager.activeDevices.add(renderer);
                            BillingManager.notifyDevicesChanged();
                            break handled;
                        }
                    }
                    // An unsupported player is kept in unmatchedDevices instead. Control then
                    // falls through to the unknown-device log below.
                    deviceManager.unmatchedDevices.add(new RokuRenderer(device));
                    BillingManager.notifyDevicesChanged();
                }
                DebugLog.log(new StringBuilder("got a unknown device ").append(device).append(" of type ")
                                .append(device.getType().toString()),
                        device.getDetails() != null
                                ? " model Name " + device.getDetails().getModelDetails().getModelName()
                                        + " friendlyName " + device.getDetails().getFriendlyName()
                                : "",
                        "DeviceManager");
            }
        }
        Log.d(TAG,"remoteDeviceAdded "+registry.toString()+" device "+device.getDisplayString()+  " type "+device.getType().getDisplayString()+ " "+device.getDetails().getBaseURL());
    }

    @Override
    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
        Log.d(TAG,"remoteDeviceDiscoveryFailed"+registry.toString()+" device "+device.getDisplayString());
    }

    @Override
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        Log.d(TAG,"remoteDeviceDiscoveryStarted "+registry.toString()+" device "+device.getDisplayString());
    }

    @Override
    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
        DeviceManager deviceManager = DeviceManager.getInstance();
        // Removal builds a new RemoteRenderer from the device, so removeDevice has to match on the
        // renderer's identity fields rather than on the object instance.
        if (device != null && device.getType() != null && device.getType().getType() != null) {
            // A device with a null type or type name is not removed from DeviceManager; only the
            // log line below runs.
            deviceManager.removeDevice(new RemoteRenderer(device));
        }
        Log.d(TAG,"remoteDeviceRemoved"+registry.toString()+" device "+device.getDisplayString());
    }

    /**
     * Tag for the Android debug log lines written by each callback in this class.
     */
    private static final String TAG = "BrowseRegistryListener";
}
