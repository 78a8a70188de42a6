/*
 * Keeps the static state shared by discovery: the client callback that receives found and lost
 * devices, the registry of registrar callbacks, the service filter and a lock. When the platform
 * connects, the listener schedules a ConnectedTask, which fills callbackHandler and then calls
 * initRegistrarListener. That method registers the install listener with the registrar and asks it
 * for matching devices. It drops those reachable only through the cloud and reports the rest to
 * clientCallback; later additions and removals arrive through InstallServiceListener.
 */
package install;

import android.util.Log;

import app.device.DeviceCallback;
import app.device.DeviceRegistry;

import app.discovery.Device2;
import app.discovery.DeviceService;
import app.discovery.DiscoveryServiceClient;
import app.discovery.Route;

import installer.InstallDiscovery;

import platform.PlatformListener;

import transport2.ConnectionClickListener;
import transport2.DeviceConnection;
import app.discovery.ServiceFilter;
import transport2.ThreadPools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public final class DiscoveryController {

    public static InstallDiscovery.ClientCallback clientCallback;
    public static final DiscoveryListener discoveryListener = new DiscoveryListener();
    /**
     * Held while the registrar is queried and the initial devices are reported, so these reports
     * run one at a time.
     */
    public static Object lock = new Object();
    public static DeviceRegistry callbackHandler;
    public static ServiceFilter platform;

    private static final class DiscoveryListener implements PlatformListener {

        @Override
        public final void onConnected() {
            // The setup in ConnectedTask is handed to ThreadPools instead of running inside this
            // callback.
            ThreadPools.execute("TagUnset",  new ConnectedTask());
        }

        @Override
        public final void onDisconnected() {
        }

        @Override
        public final void onSearchComplete() {
        }

        @Override
        public final void discoveryFailure() {
            if (DiscoveryController.clientCallback != null) {
                try {
                    Log.d("FlingController", "discoveryFailure");
                } catch (Exception ex) {
                    Log.e("m5.f", "Exception in client discovery failure callback", ex);
                }
            }
        }
    }

    public static void initRegistrarListener() {
        DeviceConnection<DeviceService, DiscoveryServiceClient> connection = null;
        try {
            // The connection is closed in the finally block whether the registrar calls succeed or
            // throw.
            connection = ConnectionClickListener.getRegistrar();
            DeviceService registrarClient = connection.connect();

            if (DiscoveryController.callbackHandler != null) {
                synchronized (lock) {
                    app.device.Device2 cb = null;
                    // Finds the InstallServiceListener by its exact class; its callback is what
                    // the registrar will invoke for later service changes.
                    for (app.device.Device2 callback : DiscoveryController.callbackHandler.handlers) {
                        if (callback.getClass() == InstallServiceListener.class) {
                            cb = callback;
                            break;
                        }
                    }

                    registrarClient.addUserListener(((DeviceCallback) cb).getCallback());

                    Log.i("m5.f", "initRegistrarListener - searchAll");

                    List<String> services = registrarClient.getAllServices();
                    if (services != null) {
                        // "tcomm" is removed before the list is sent back through
                        // replaceLocalService; when the registrar returns null, an empty list is
                        // sent instead.
                        services.remove("tcomm");
                    } else {
                        services = new ArrayList<String>();
                    }
                    registrarClient.replaceLocalService(null, (List) services, false);
                    List<Device2> findServices = DiscoveryController.filterLocalDevices(registrarClient, platform);

                    for (Device2 device : findServices) {
                        // Each device gets its own try, so one failing callback does not stop the
                        // reports for the remaining devices.
                        try {
                            InstallDiscovery.ClientCallback listener = DiscoveryController.clientCallback;
                            RemoteInstallDevice flingDevice = new RemoteInstallDevice(device);
                            listener.onServiceDiscovered(flingDevice);
                        } catch (Exception ex) {
                            Log.e("m5.f", "Exception in client discovery callback", ex);
                        }
                    }

                    Log.i("m5.f", "Number of initial devices supporting:" + findServices.size());
                }

            } else {
                Log.e("m5.f", "initRegistrar - CallbackHandler was null");
            }
        } catch (TException ex) {
            Log.e("m5.f", "TException connecting to registrar", ex);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    // Keeps only devices that have at least one route other than a lone "cloud" route
    public static ArrayList<Device2> filterLocalDevices(DeviceService client, ServiceFilter platform) throws TException {
        boolean filter;
        // A TException from findServices propagates to the caller, where initRegistrarListener
        // logs it.
        List<Device2> devices = client.findServices(platform);
        ArrayList<Device2> filteredList = new ArrayList<Device2>();
        for (Device2 device : devices) {
            Map<String, Route> routes = device.routes;
            // A device starts out as dropped, and null or empty routes keep it dropped. With
            // routes {cloud} it stays dropped; with {cloud, inet} or {inet} it is kept, since it
            // then has a route besides cloud.
            filter = true;
            if (routes != null) {
                Log.d("m5.f", "device=" + device.uuid + " routes=" + device.routes.keySet().toString());
                if (device.routes.size() > 0) {
                    filter =  device.routes.containsKey("cloud") && device.routes.size() == 1;
                }
            }
            if (!filter) {
                filteredList.add(device);
            }
        }

        return filteredList;
    }

}
