/*
 * Mirrors install-service discovery events into DeviceManager's device lists. A discovered service
 * is attached to the renderer with the same friendly name, or wrapped in a new RemoteRenderer
 * added to allDevices and activeDevices. A lost service is detached from matching renderers, and
 * matching FireTVFling renderers are removed. List edits happen under DeviceManager's lock, and
 * the paths that add or remove renderers then call BillingManager.notifyDevicesChanged.
 */
package app.cast;

import android.os.Bundle;
import android.util.Log;

import analytics2.FirebaseEventLogger;
import analytics2.BillingManager;
import analytics2.Logger2;
import install.RemoteInstallDevice;
import installer.FlingClient;
import installer.InstallDiscovery;

import java.util.ArrayList;
import java.util.Iterator;

public final class InstallServiceListener implements InstallDiscovery.ClientCallback {
    @Override
    public final void onServiceDiscovered(final RemoteInstallDevice remoteInstallDevice) {
        Log.d("FlingController", "installServiceDiscovered with name " + remoteInstallDevice.device.friendlyName + " and UDN " + remoteInstallDevice.device.uuid);

        DeviceManager instance = DeviceManager.getInstance();
        synchronized (instance.lock) {
            // Lookup and insertion share one hold of the lock, so two discoveries with the same
            // name cannot both add a renderer.
            final RemoteRenderer findDeviceByName = instance.findDeviceByName(remoteInstallDevice.device.friendlyName);
            if (findDeviceByName == null) {
                final RemoteRenderer remoteRenderer = new RemoteRenderer(remoteInstallDevice);
                instance.allDevices.add(remoteRenderer);
                instance.activeDevices.add(remoteRenderer);
                Logger2.info("DeviceManager", "successfully added RemoteInstallService, device name " + remoteRenderer.friendlyName + " device type, modelName " + remoteRenderer.modelName);
                BillingManager.notifyDevicesChanged();
            } else {
                // A known renderer only gets its install service replaced: no new entry and no
                // change notification.
                findDeviceByName.installService = remoteInstallDevice;
            }
        }

        Bundle bundle = new Bundle();
        String deviceName = remoteInstallDevice.device.friendlyName;
        bundle.putString(deviceName, deviceName);
        FirebaseEventLogger.logEvent(bundle, 2);
    
        // The installed-version check runs for new and already known devices alike.
        remoteInstallDevice.getInstalledVersion().addListener(new FlingReceiverCallback(remoteInstallDevice));
    }

    /**
     * Renderers match when their install service's name equals the lost device's friendly name,
     * ignoring case. A null friendly name skips everything, including the notification.
     */
    @Override
    public final void onServiceLost(final RemoteInstallDevice remoteInstallDevice) {
        Log.d("FlingController", "installServiceLost with name " + remoteInstallDevice.device.friendlyName + " and UDN " + remoteInstallDevice.device.uuid);

        DeviceManager instance = DeviceManager.getInstance();
        if (remoteInstallDevice.device.friendlyName != null) {
            // Matches are gathered here and removed only after each scan, so neither list changes
            // while it is being iterated.
            ArrayList list = new ArrayList();
            synchronized (instance.lock) {
                Iterator it = instance.allDevices.iterator();
                while (it.hasNext()) {
                    RemoteRenderer kRenderer = (RemoteRenderer) it.next();
                    FlingClient installService = kRenderer.installService;
                    if (installService != null) {
                        String name = installService.getName();
                        if (name != null && name.equalsIgnoreCase(remoteInstallDevice.device.friendlyName)) {
                            // A FireTVFling renderer is removed from the list. Any other match
                            // keeps its entry and only loses its install service.
                            if (kRenderer.alias.equalsIgnoreCase("FireTVFling")) {
                                list.add(kRenderer);
                            } else {
                                kRenderer.installService = null;
                            }
                        }
                    }
                }
  
                Iterator it2 = list.iterator();
                while (it2.hasNext()) {
                    instance.allDevices.remove((RemoteRenderer) it2.next());
                }
                list.clear();
                // A non-FireTVFling renderer present in both lists was detached in the first pass,
                // so its null installService makes it skip this pass.
                Iterator it3 = instance.activeDevices.iterator();
                while (it3.hasNext()) {
                    RemoteRenderer kRenderer2 = (RemoteRenderer) it3.next();
                    FlingClient installService2 = kRenderer2.installService;
                    if (installService2 != null) {
                        String name2 = installService2.getName();
                        if (name2 != null && name2.equalsIgnoreCase(remoteInstallDevice.device.friendlyName)) {
                            if (kRenderer2.alias.equalsIgnoreCase("FireTVFling")) {
                                list.add(kRenderer2);
                            } else {
                                kRenderer2.installService = null;
                            }
                        }
                    }
                }
                Iterator it4 = list.iterator();
                while (it4.hasNext()) {
                    instance.activeDevices.remove((RemoteRenderer) it4.next());
                }
            }
            // Sent after the lock is released, whether or not anything matched.
            BillingManager.notifyDevicesChanged();
        }
    }
}
