package app.cast;

import android.os.Bundle;
import android.util.Log;

import analytics2.AnalyticsTracker;
import analytics2.BillingManager;
import analytics2.Logger2;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Adds discovered install services to DeviceManager and removes them when they are lost.
 */
public final class InstallServiceListener implements l5.a_2.a_3 {
    @Override
    public final void a(final m5.e_2 remoteInstallDevice) {
        Log.d("FlingController", "installServiceDiscovered with name " + remoteInstallDevice.a.a + " and UDN " + remoteInstallDevice.a.k);

        DeviceManager instance = DeviceManager.getInstance();
        synchronized (instance.lock) {
            // Devices are matched by friendly name. A known device keeps its renderer and only has
            // its install service replaced, which avoids duplicate entries.
            final RemoteRenderer findDeviceByName = instance.findDeviceByName(remoteInstallDevice.a.a);
            if (findDeviceByName == null) {
                final RemoteRenderer remoteRenderer = new RemoteRenderer(remoteInstallDevice);
                instance.allDevices.add(remoteRenderer);
                instance.activeDevices.add(remoteRenderer);
                Logger2.info("DeviceManager", "successfully added RemoteInstallService, device name " + remoteRenderer.friendlyName + " device type, modelName " + remoteRenderer.modelName);
                BillingManager.notifyDevicesChanged();
            } else {
                findDeviceByName.installService = remoteInstallDevice;
            }
        }

        Bundle bundle = new Bundle();
        String deviceName = remoteInstallDevice.a.a;
        // The device name is used as both the key and the value of the analytics bundle.
        bundle.putString(deviceName, deviceName);
        AnalyticsTracker.track(bundle, 2);
    
        // The receiver callback is registered on every discovery, including for devices that were
        // already known.
        remoteInstallDevice.a().c(new FlingReceiverCallback(remoteInstallDevice));
    }

    @Override
    public final void b(final m5.e_2 remoteInstallDevice) {
        Log.d("FlingController", "installServiceLost with name " + remoteInstallDevice.a.a + " and UDN " + remoteInstallDevice.a.k);

        DeviceManager instance = DeviceManager.getInstance();
        // With a null name nothing can match, so the lost event is ignored.
        if (remoteInstallDevice.a.a != null) {
            ArrayList list = new ArrayList();
            synchronized (instance.lock) {
                Iterator it = instance.allDevices.iterator();
                while (it.hasNext()) {
                    RemoteRenderer kRenderer = (RemoteRenderer) it.next();
                    l5.b_2 installService = kRenderer.installService;
                    if (installService != null) {
                        String name = installService.getName();
                        if (name != null && name.equalsIgnoreCase(remoteInstallDevice.a.a)) {
                            // Renderers created for FireTV fling are removed. Other renderers,
                            // such as DLNA ones, stay and only lose their install service.
                            if (kRenderer.alias.equalsIgnoreCase("FireTVFling")) {
                                list.add(kRenderer);
                            } else {
                                kRenderer.installService = null;
                            }
                        }
                    }
                }
  
                // Removal is deferred to a second pass so the lists are not changed while they are
                // iterated. The same is then done for activeDevices.
                Iterator it2 = list.iterator();
                while (it2.hasNext()) {
                    instance.allDevices.remove((RemoteRenderer) it2.next());
                }
                list.clear();
                Iterator it3 = instance.activeDevices.iterator();
                while (it3.hasNext()) {
                    RemoteRenderer kRenderer2 = (RemoteRenderer) it3.next();
                    l5.b_2 installService2 = kRenderer2.installService;
                    if (installService2 != null) {
                        String name2 = installService2.getName();
                        if (name2 != null && name2.equalsIgnoreCase(remoteInstallDevice.a.a)) {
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
        }
    }
}
