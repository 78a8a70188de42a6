/*
 * Keeps a DeviceManager's record of remote devices and their service endpoints in step with
 * discovery results. handleLostDevices drops registrar-known devices that carry the route an
 * explorer covers. exchangeServices opens a connection over the explorer's route, trades service
 * lists with the remote side and reconciles the reply. syncServiceHash turns an advertised service
 * hash into an endpoint list from the hashservices table and reconciles that list instead. Both
 * reconciling paths compare against the per-uuid endpoint list held by DiscoveryStore, and each
 * path calls updateDevice before adding or removing services.
 */
package discovery;

import android.database.Cursor;

import app.device2.DeviceManager;
import app.device2.DiscoveryStore;
import app.device2.Explorer;

import app.discovery.Client;
import app.discovery.Device2;
import app.discovery.DeviceService;
import app.discovery.DeviceServices;
import app.discovery.Endpoint;
import app.discovery.Iface;
import app.discovery.Route;

import transport2.ConnectionClickListener;
import transport2.ConnectionOptions;
import transport2.DeviceConnection;
import transport2.HashUtil;
import transport2.Logger;

import platform.DatabaseRegistry;
import platform.HashServicesTable;

import util.ViewFinder;

import datastore.DatabaseManager;

import persistence.DatabaseSession;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;

public final class DiscoveryUtil {
    /**
     * Only devices the registrar already knows are considered; a failed lookup is logged and
     * treated like an empty list, so nothing is removed. A device that is not ignored is removed
     * for this explorer only if it has the route that explorer serves: an "inet" route for "mdns",
     * or a cloud route with a non-blank uri for "tcomm". Any other explorer id leaves every device
     * in place.
     */
    public static void handleLostDevices(Explorer explorer, DeviceManager deviceRegistry, DeviceService registrar) {
        List<Device2> deviceList = null;
        try {
            deviceList = registrar.findServices(null);
        } catch (Exception e) {
            Logger.error("DiscoveryUtil", "Exception when getting known devices from registrar", e);
        }
        if (deviceList == null || deviceList.isEmpty()) {
            Logger.debug("DiscoveryUtil", "No known devices present. Not handling devices lost.", null);
            return;
        }
        for (Device2 remoteDevice : deviceList) {
            if (!ConnectionClickListener.isIgnored(remoteDevice)) {
                boolean validForExplorer = false;
                String explorerId = explorer.getExplorerId();
                if ("mdns".equals(explorerId)) {
                    validForExplorer = (remoteDevice == null || remoteDevice.routes == null || !remoteDevice.routes.containsKey("inet")) ? false : true;
                } else if ("tcomm".equals(explorerId)) {
                    // A cloud route whose uri is blank does not count, so such a device is kept.
                    validForExplorer = (remoteDevice == null || remoteDevice.routes == null || !remoteDevice.routes.containsKey("cloud") || ViewFinder.isBlank(remoteDevice.routes.get("cloud").uri)) ? false : true;
                }
                if (validForExplorer) {
                    ((DeviceManager) deviceRegistry).removeDevice(explorer, remoteDevice);
                }
            }
        }
    }

    /**
     * Refreshes the device, snapshots its stored endpoints, then makes up to three exchange
     * attempts. The first attempt that yields a non-null reply saves its hash, reconciles
     * endpoints and returns that reply; an exception or a null reply moves on to the next attempt.
     * If all three fail, the device is removed for this explorer and null is returned.
     */
    public static DeviceServices exchangeServices(Device2 device, DeviceManager deviceRegistry, String deviceRoute, Explorer explorer, DiscoveryStore discoveryStore) {
        DeviceManager deviceManager = (DeviceManager) deviceRegistry;
        deviceManager.updateDevice(explorer, device);
        // Taken once before the loop, so every attempt diffs against the endpoints stored before
        // this exchange began.
        List<Endpoint> oldServices = discoveryStore.getServices(device.uuid);
        for (int attempt = 0; attempt < 3; attempt++) {
            Logger.debug("DiscoveryUtil", "Exchange services Attempt: " + attempt, null);
            explorer.getExplorerId();
            DeviceServices deviceServices;
            DeviceConnection<Iface, Client> connection = null;
            try {
                connection = ConnectionClickListener.createConnection(device);
                String routeKey = explorer.getExplorerType();
                ConnectionOptions.Builder builder = new ConnectionOptions.Builder();
                builder.channel = "FILTERED_CHANNELS";
                // The outgoing route is picked by the explorer type, while deviceRoute only
                // decides which route is stamped on the reply further down.
                builder.route = device.routes.get(routeKey);
                ConnectionOptions options = new ConnectionOptions(builder);
                Object client;
                // Connecting while holding the connection's monitor keeps other threads that
                // synchronize on the same connection from running alongside the connect.
                synchronized (connection) {
                    client = connection.connect(options);
                }
                Iface service = (Iface) client;
                Device2 localDevice = ConnectionClickListener.getLocalDevice();
                // The local device is announced without its cloud route
                Map<String, Route> localRoutes = localDevice.routes;
                if (localRoutes.containsKey("cloud")) {
                    Logger.debug("DiscoveryUtil", "Stripping Tcomm Route", null);
                    localRoutes.remove("cloud");
                    // The cloud route is removed from the local device's own routes map, so this
                    // reassignment puts back the same, now smaller, map.
                    localDevice.routes = localRoutes;
                } else {
                    Logger.debug("DiscoveryUtil", "No Tcomm Route to Strip", null);
                }
                // The remote side receives the local device and its local services, tagged with
                // the explorer id, and answers with its own device and endpoints.
                deviceServices = service.exchangeDeviceServices(new DeviceServices(localDevice, deviceManager.registry.getLocalServices()), explorer.getExplorerId());
                if (deviceServices != null) {
                    Device2 remoteDevice = deviceServices.device;
                    // Whatever routes the remote side reported are dropped and replaced by the
                    // single route stored under deviceRoute on the discovered device; with
                    // deviceRoute "inet", only the discovered inet route remains.
                    remoteDevice.routes = null;
                    remoteDevice.putRoute(device.routes.get(deviceRoute), deviceRoute);
                }
            } catch (Exception e) {
                Logger.error("DiscoveryUtil", "Failed to obtain device information for :" + device.uuid + ". Adding to failed devices list", e);
                // A failed attempt becomes a null reply, which sends the loop into its next
                // attempt.
                deviceServices = null;
            } finally {
                // Runs after success and failure alike, so each attempt closes its own connection
                // before the next attempt opens another.
                if (connection != null) {
                    connection.close();
                }
                explorer.getExplorerId();
            }
            if (deviceServices != null) {
                // The reply's endpoints are saved under the device uuid before the registry is
                // changed.
                DiscoveryStore.saveHash(device.uuid, deviceServices.endpoints);
                List<Endpoint> remoteServices = deviceServices.endpoints;
                // Stale endpoints are those stored before minus those just received. With stored
                // {A, B} and received {B, C}, only A is removed, then B and C are both added; an
                // empty reply removes every stored endpoint.
                HashSet<Endpoint> toRemove = new HashSet<>();
                if (oldServices != null && !oldServices.isEmpty()) {
                    toRemove.addAll(oldServices);
                    if (remoteServices != null && !remoteServices.isEmpty()) {
                        toRemove.removeAll(remoteServices);
                    }
                    Logger.debug("DiscoveryUtil", "toRemove size=" + toRemove.size(), null);
                    for (Endpoint service : toRemove) {
                        deviceManager.removeService(explorer, service, device);
                    }
                }
                if (remoteServices != null && !remoteServices.isEmpty()) {
                    for (Endpoint service : remoteServices) {
                        deviceManager.addService(explorer, service, device);
                    }
                }
                Logger.info("DiscoveryUtil", String.format("Succeed in exchanging services. Remote device: %s; Remote Service: %s", ConnectionClickListener.describe(device), deviceServices.endpoints), null);
                return deviceServices;
            }
        }
        Logger.info("DiscoveryUtil", String.format("Failed in exchanging services. Remote device: %s", ConnectionClickListener.describe(device)), null);
        deviceManager.removeDevice(explorer, device);
        return null;
    }

    /**
     * Re-announces the stored endpoints for a device. updateDevice runs first on every call
     * because it sits on the left of ||; its result, or forceUpdate, decides whether the stored
     * endpoints are added again. When neither holds, only a log line is written.
     */
    public static void handleServicesFound(Device2 newDevice, DiscoveryStore discoveryStore, DeviceManager registry, Explorer explorer, boolean forceUpdate) {
        DeviceManager deviceRegistry = (DeviceManager) registry;
        if (deviceRegistry.updateDevice(explorer, newDevice) || forceUpdate) {
            List<Endpoint> oldServices = discoveryStore.getServices(newDevice.uuid);
            Logger.info("DiscoveryUtil", "Device found with known services. Services Count: " + oldServices.size(), null);
            for (Endpoint service : oldServices) {
                deviceRegistry.addService(explorer, service, newDevice);
            }
            return;
        }
        Logger.info("DiscoveryUtil", "Device found did not have new information. Skipping service found update for :" + newDevice.uuid, null);
    }

    /**
     * Returns null when the hash does not resolve to a non-empty endpoint list: a blank hash, no
     * current database manager, no session, no matching row, an empty blob, a failed decode and a
     * failed query all end that way. Otherwise it reconciles the device against the hashed list
     * and returns that list paired with the device.
     */
    public static DeviceServices syncServiceHash(Device2 newDevice, String serviceHash, DiscoveryStore discoveryStore, DeviceManager registry, Explorer explorer, boolean force) {
        List<Endpoint> hashedServices;
        if (ViewFinder.isBlank(serviceHash)) {
            hashedServices = Collections.emptyList();
        } else {
            DatabaseManager serviceLocator = DatabaseRegistry.current();
            if (serviceLocator == null) {
                hashedServices = Collections.emptyList();
            } else {
                DatabaseSession hashServicesProvider = serviceLocator.tableFor(HashServicesTable.class).session();
                if (hashServicesProvider == null) {
                    hashedServices = Collections.emptyList();
                } else {
                    // Look up the services stored for this hash
                    hashedServices = null;
                    Cursor cursor = null;
                    try {
                        // Only the first row for the hash is read, and column 1 of
                        // DatabaseSession.COLUMNS holds the serialized endpoint list.
                        cursor = hashServicesProvider.database.query("hashservices", DatabaseSession.COLUMNS, "hash=?", new String[]{serviceHash}, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            byte[] blob = cursor.getBlob(1);
                            if (blob != null && blob.length != 0) {
                                try {
                                    hashedServices = HashUtil.deserialize(blob);
                                } catch (TException e) {
                                    Logger.error("AndroidHashServicesProvider", "Failed to de-serialize services hash data", e);
                                    // An entry that cannot be decoded is deleted, so later lookups
                                    // of the same hash find no row instead of failing to decode
                                    // again.
                                    hashServicesProvider.removeHash(serviceHash);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("AndroidHashServicesProvider", "Fail to query database", e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    if (hashedServices == null) {
                        hashedServices = Collections.emptyList();
                    }
                }
            }
        }
        if (hashedServices.isEmpty()) {
            Logger.warn("DiscoveryUtil", "Service hash not present in database for Device: " + ConnectionClickListener.describe(newDevice), null);
            return null;
        }
        List<Endpoint> storedServices = discoveryStore.getServices(newDevice.uuid);
        if (storedServices == null) {
            Logger.error("DiscoveryStore", "Invalid input null services, can't sort", null);
            storedServices = Collections.emptyList();
        } else {
            // List.equals compares element by element in order, so the stored list is sorted by
            // serviceOrder first; the two lists match only if the hashed list holds the same
            // endpoints in that same order.
            Collections.sort(storedServices, DiscoveryStore.serviceOrder);
        }
        if (storedServices.equals(hashedServices)) {
            // Same endpoints: the stored ones are re-added only if the device record changed or
            // force is set.
            handleServicesFound(newDevice, discoveryStore, registry, explorer, force);
        } else {
            DeviceManager deviceRegistry = (DeviceManager) registry;
            // Different endpoints: the device is refreshed unconditionally, stored endpoints
            // absent from the hashed list are removed, and every hashed endpoint is added.
            deviceRegistry.updateDevice(explorer, newDevice);
            HashSet<Endpoint> toRemove = new HashSet<>();
            if (!storedServices.isEmpty()) {
                toRemove.addAll(storedServices);
                toRemove.removeAll(hashedServices);
                Logger.debug("DiscoveryUtil", "Remove Service Size: " + toRemove.size(), null);
                for (Endpoint service : toRemove) {
                    deviceRegistry.removeService(explorer, service, newDevice);
                }
            }
            for (Endpoint service : hashedServices) {
                deviceRegistry.addService(explorer, service, newDevice);
            }
        }
        return new DeviceServices(newDevice, hashedServices);
    }
}
