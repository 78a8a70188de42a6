/*
 * Keeps one device's state as reported by several Explorer services: a base Device2 copy,
 * endpoints by sid, an enabled flag per service id, a per-service Device2 holding that service's
 * routes, and a priority list of ids that starts as mdns then tclocal. onServiceUpdated enables a
 * service and passes its report to updateDevice. updateDevice edits info's fields in place and
 * merges routes into info or, for an inet-type explorer, into that explorer's own record.
 * buildRecordWithRoutes copies info and adds the preferred service's inet route, and
 * getRecordIfEnabled and getActiveRecord then drop routes no enabled service provides.
 * disableService can also disable services whose inet address differs.
 */
package app.device2;

import app.discovery.Capabilities;
import app.discovery.Device2;
import app.discovery.Endpoint;
import app.discovery.EndpointFlag;
import app.discovery.ExtendedInfo;
import app.discovery.Route;

import transport2.ConnectionClickListener;
import transport2.Logger;

import flags.Flags;


import routing.RouteUtil;

import util.ViewFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class DeviceServicesRecord {
    /**
     * Endpoints keyed by sid. putConnection replaces an entry only when the new endpoint is not
     * deepEquals to the stored one.
     */
    public final HashMap<String, Endpoint> entries;
    /**
     * findPreferredService takes the first id here that is in its candidate set. onServiceUpdated
     * moves an id to the front only if it is already listed and is not tclocal.
     */
    public LinkedList<String> priorityOrder;
    /**
     * Disabled services keep a false entry, which lets buildRecordWithRoutes fall back to them. A
     * service with no entry counts as disabled in setServiceEnabled.
     */
    public final HashMap<String, Boolean> enabledStates;
    /**
     * Per-service records, created on demand by getOrCreateRecord. Their routes are what
     * buildRecordWithRoutes and disableMismatched read.
     */
    public HashMap<String, Device2> records;
    public Device2 info;

    /**
     * info is copied and its routes cleared, so routes reach built records only through
     * per-service records or later merges; a null info leaves info null. The two addFirst calls
     * leave mdns ahead of tclocal.
     */
    public DeviceServicesRecord(Endpoint connection, Device2 info) {
        if (info != null) {
            this.info = new Device2(info);
            this.info.routes = null;
        }
        this.entries = new HashMap<String, Endpoint>();
        if (connection != null) {
            this.entries.put(connection.sid, connection);
        }
        this.enabledStates = new HashMap();
        this.records = new HashMap();
        this.priorityOrder = new LinkedList();
        synchronized (this) {
            this.priorityOrder.clear();
            this.priorityOrder.addFirst("tclocal");
            this.priorityOrder.addFirst("mdns");
        }
    }

    public DeviceServicesRecord() {
        throw null;
    }

    /**
     * Two null addresses count as the same. When only the first is null, an empty Route is
     * compared with the second instead.
     */
    public static boolean isSameAddress(Route addr1, Route addr2) {
        boolean result;

        if (addr1 == null) {
            if (addr2 == null) {
                result = true;
            } else {
                result = RouteUtil.isSame(new Route(), addr2);
            }
        } else {
            result = RouteUtil.isSame(new Route(addr1), addr2);
        }

        return result;
    }

    /**
     * Returns the route stored under the key inet, or null when the record, its route map or that
     * key is missing.
     */
    public static Route getInetAddress(Device2 record) {
        Route address = null;

        if (record == null) {
            return address;
        }

        Map<String, Route> routes = record.routes;
        if (routes == null) {
            return address;
        }

        int routeCount = routes.size();
        if (routeCount == 0) {
            return address;
        }

        address = routes.get("inet");
        return address;
    }

    /**
     * Returns true only when entries changed, either for a new sid or for an existing sid whose
     * stored endpoint differs by deepEquals. Putting the same endpoint twice returns true, then
     * false.
     */
    public final synchronized boolean putConnection(Endpoint connection) {
        boolean result = false;
        String connectionId = connection.sid;
        if (this.entries.containsKey(connectionId)) {
            if (!this.entries.get(connectionId).deepEquals(connection)) {
                this.entries.put(connectionId, connection);
                result = true;
            }
        } else {
            this.entries.put(connectionId, connection);
            result = true;
        }
        return result;
    }

    public final HashSet<String> getEnabledServices() {
        HashSet<String> serviceList = new HashSet(enabledStates.keySet().size());
        for (String serviceId: enabledStates.keySet()) {
            if (enabledStates.get(serviceId)) {
                serviceList.add(serviceId);
            }
        }
        return serviceList;
    }

    /**
     * Union of the explorer types of all enabled services. An id with no explorer in DeviceManager
     * contributes nothing.
     */
    public final HashSet<String> getEnabledRouteNames() {
        HashSet<String> nameList = new HashSet<String>();
        for (String serviceId: enabledStates.keySet()) {
            if (enabledStates.get(serviceId)) {
                nameList.addAll(getServiceNames(serviceId));
            }
        }
        return nameList;
    }

    /**
     * Returns null when nothing matches, including for an empty set. Ids not in priorityOrder are
     * never chosen.
     */
    public final synchronized String findPreferredService(Set<String> enabledServices) {
        String preferredService = null;
        for (String service: priorityOrder) {
            if (enabledServices.contains(service)) {
                preferredService = service;

                break;
            }
        }
        return preferredService;
    }

    /**
     * Holds the DeviceManager class monitor only for getInstance. Returns the explorer's type as a
     * one-element list, or an immutable empty list if no explorer has this id.
     */
    public static List<String> getServiceNames(String id) {
        DeviceManager svcManager;
        synchronized (DeviceManager.class) {
            svcManager = DeviceManager.getInstance();
        }
        Explorer service = svcManager.explorers.get(id);
        List<String> idList;
        if (service == null) {
            idList = Collections.emptyList();
        } else {
            idList = new ArrayList<String>();
            String type = service.getExplorerType();
            idList.add(type);
        }
        return idList;
    }

    /**
     * Later calls for the same id return this same instance, so edits made to it persist in
     * records.
     */
    public final synchronized Device2 getOrCreateRecord(String serviceId) {
        Device2 record = records.get(serviceId);
        if (record == null) {
            record = new Device2();
            records.put(serviceId, record);
        }
        return record;
    }

    public static void recordInetDiscovery(String serviceId) {
        String keyName = String.format("%s%s", "INET_DISCOVERY_", serviceId);
        Logger.record(null, keyName, Logger.Metric.Type.COUNTER, 1.0);
    }

    /**
     * Prunes the given record in place, keeping only routes whose key is the explorer type of some
     * enabled service. Example: routes {inet, x} with only an inet-type service enabled leave
     * {inet}. A record with no routes is only logged.
     */
    public final void removeDisabledRoutes(Device2 record) {
        if (record.routeCount() == 0) {
            Logger.debug("DeviceServicesRecord", ConnectionClickListener.describe(info) + " is enabled but it does not have any routes.", null);
            return;
        }
        Map<String, Route> routes = record.routes;
        HashSet<String> routeList = getEnabledRouteNames();
        Iterator<Map.Entry<String, Route>> itr = routes.entrySet().iterator();
        while (itr.hasNext()) {
            String route = itr.next().getKey();
            if (!routeList.contains(route)) {
                itr.remove();
            }
        }
    }

    /**
     * First tries the highest-priority enabled service, then the highest-priority service with any
     * flag. Example: mdns=false and tclocal=true picks tclocal; both false picks mdns. If neither
     * search finds an id, the copy gets no added route. Otherwise the chosen service's record is
     * created if needed.
     */
    public final synchronized Device2 buildRecordWithRoutes() {
        // Clone the device info to return.
        Device2 newRecord = new Device2(info);

        String target = findPreferredService(getEnabledServices());
        if (target == null) {
            target = findPreferredService(enabledStates.keySet());
        }

        if (target != null) {
            Device2 serviceData = getOrCreateRecord(target);
            Route address = getInetAddress(serviceData);
            newRecord.putRoute(address, "inet");
        }
        return newRecord;
    }

    /**
     * With isEnabled true, returns the pruned record if any service is enabled or the device is
     * local, and null otherwise. With isEnabled false, returns the unpruned record regardless of
     * flags.
     */
    public final synchronized Device2 getRecordIfEnabled(boolean isEnabled) {
        Device2 newRecord = buildRecordWithRoutes();
        if (hasEnabledService() && isEnabled) {
            removeDisabledRoutes(newRecord);
            return newRecord;
        }

        if (isEnabled) {
            return null;
        } else {
            return newRecord;
        }
    }

    /**
     * Same as getRecordIfEnabled(true), except that with no enabled service it returns the
     * unpruned record instead of null.
     */
    public final synchronized Device2 getActiveRecord() {
        Device2 newRecord = buildRecordWithRoutes();

        // If not enabled then return the
        // best record which was found above.
        if (!hasEnabledService()) {
            return newRecord;
        }

        // This keeps only the routes whose names an enabled service provides.
        removeDisabledRoutes(newRecord);

        return newRecord;
    }

    /**
     * Each per-service route is stored under its route name. Routes from info are added last and
     * overwrite an equal key.
     */
    public final Device2 mergeAllRoutes() {
        Device2 mergedRecord = new Device2(info);

        HashMap<String, Route> routes = new HashMap<String, Route>();
        // records is a HashMap, so when two services report the same route key, which value
        // survives among them depends on iteration order, not on priority. Unlike most readers
        // here, this method takes no lock.
        for (Map.Entry<String, Device2> rec: records.entrySet()) {
            if (rec.getValue().routes != null) {
                for (Map.Entry<String, Route> newRoutes: rec.getValue().routes.entrySet()) {
                    routes.put(newRoutes.getKey(), newRoutes.getValue());
                }
            }
        }

        if (info.routes != null) {
            for (Map.Entry<String, Route> newRoutes: info.routes.entrySet()) {
                routes.put(newRoutes.getKey(), newRoutes.getValue());
            }
        }

        mergedRecord.routes = routes;

        return mergedRecord;
    }

    /**
     * Returns an empty list unless hasEnabledService. For a local device it drops null endpoints,
     * empty sids, local endpoints and any endpoint with a bit of the combined
     * ROUTE_EXCLUDED/ROUTE_BLOCKED mask set. For other devices it returns all endpoints.
     */
    public final synchronized ArrayList<Endpoint> getRoutableConnections() {
        ArrayList<Endpoint> finalList = new ArrayList<Endpoint>();
        if (hasEnabledService()) {
            if (ConnectionClickListener.isLocalDevice(info)) {
                Iterator itr = entries.values().iterator();
                while (itr.hasNext()) {
                    Endpoint con = (Endpoint)itr.next();
                    if ((con != null) &&
                            (!ViewFinder.isEmpty(con.sid)) &&
                            (!ConnectionClickListener.isLocalEndpoint(con))) {
                        // If is routable, then add it
                        int mask = Flags.combine(new EndpointFlag[]{EndpointFlag.ROUTE_EXCLUDED, EndpointFlag.ROUTE_BLOCKED});
                        boolean isRoutable = ((con.flags & mask) == 0);
                        if (isRoutable) {
                            finalList.add(con);
                        }
                    }
                }
            } else {
                finalList.addAll(entries.values());
            }
        }
        return finalList;
    }

    public final synchronized ArrayList<Endpoint> getAllConnections() {
        ArrayList<Endpoint> finalList = new ArrayList<Endpoint>();
        finalList.addAll(entries.values());
        return finalList;
    }

    /**
     * A device that isLocalDevice reports as local counts as enabled whatever its flags. Otherwise
     * the result is true once any stored flag is true, and false for an empty map.
     */
    public final synchronized boolean hasEnabledService() {
        boolean result = false;
        if (ConnectionClickListener.isLocalDevice(info)) {
            result = true;
        } else {
            for (String key: enabledStates.keySet()) {
                boolean isEnabled = enabledStates.get(key);
                if (isEnabled) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Acts only when the service is currently enabled and returns whether it switched the service
     * off. If the service has a per-service record, disableMismatched also turns off services
     * whose inet address differs from it.
     */
    public final synchronized boolean disableService(Explorer service) {
        String serviceId = service.getExplorerId();
        if (enabledStates.containsKey(serviceId) && enabledStates.get(serviceId) == true) {
            enabledStates.put(serviceId, false);
            if (records.containsKey(serviceId)) {
                // Disable the other services with a different address.
                disableMismatched(records.get(serviceId));
            }
            return true;
        }
        return false;
    }

    /**
     * Sets the flag false for each record whose inet address isSameAddress rejects against
     * serviceInfo's, adding a false entry if the service had none. Services without a record are
     * untouched, and nothing happens while info is null.
     */
    public final synchronized void disableMismatched(Device2 serviceInfo) {
        if (info != null) {
            Route addr = getInetAddress(serviceInfo);
            for (Map.Entry<String, Device2> record: records.entrySet()) {
                Route otherAddr = getInetAddress(record.getValue());
                if (!isSameAddress(addr, otherAddr)) {
                    enabledStates.put(record.getKey(), false);
                }
            }
        }
    }

    // return true if service state had changed.
    public final synchronized boolean setServiceEnabled(String serviceId, Boolean enabled) {
        // An unknown service counts as previously disabled. Enabling it is therefore a change,
        // while disabling it returns false and stores no flag.
        boolean oldEnabled = false;
        if (enabledStates.containsKey(serviceId)) {
            oldEnabled = enabledStates.get(serviceId);
        }
        // Only update internal states, if states has changed.
        if (oldEnabled != enabled) {

            // The inet-service set is taken before and after the write. A change in its size
            // records the new combination metric, and an exception there is only logged, so the
            // flag update stands.
            TreeSet<String> oldServices = getInetServices();
            enabledStates.put(serviceId, enabled);

            TreeSet<String> newServices = null;
            try {
                if (enabled && getServiceNames(serviceId).contains("inet")) {
                    recordInetDiscovery(serviceId);
                }
                newServices = getInetServices();
                if (oldServices.size() != newServices.size()) {
                    logExplorerSet(newServices);
                }
            } catch(Exception e) {
                Logger.debug("DeviceServicesRecord", "Caught error when generating ", e);
            }
            return true;
        }
        return false;
    }

    /**
     * Enables the service, then merges newInfo into info; a null info or newInfo yields no field
     * changes. If this call newly enabled the service and the update was inet-type, a non-tclocal
     * id moves to the front of priorityOrder if it is listed. Returns true if the flag or anything
     * merged changed.
     */
    public final synchronized boolean onServiceUpdated(Explorer service, Device2 newInfo) {
        String serviceId = service.getExplorerId();
        boolean enabledChanged = setServiceEnabled(serviceId, true);
        UpdateResult result = updateDevice(service, info, newInfo, this);

        boolean changed = false;

        if (enabledChanged && result.inetUpdated) {
            if (!"tclocal".equals(service.getExplorerId())) {
                serviceId = service.getExplorerId();
                synchronized (this) {
                    if (this.priorityOrder.remove(serviceId)) {
                        this.priorityOrder.addFirst(serviceId);
                    }
                }
            }
        }

        if (enabledChanged || result.changed) {
            changed = true;
        }
        return changed;
    }

    /**
     * A TreeSet sorts the ids, so logExplorerSet builds the same metric name for the same services
     * whatever the HashSet order.
     */
    public final TreeSet<String> getInetServices() {
        HashSet<String> serviceList = getEnabledServices();
        TreeSet<String> inetServices = new TreeSet<String>();

        for (String serviceId: serviceList) {
            List<String> protocols = getServiceNames(serviceId);
            if (protocols.contains("inet")) {
                inetServices.add(serviceId);
            }
        }
        return inetServices;
    }

    /**
     * Builds the counter name INET_EXPLORERS_ + ids each followed by _ + index codes, with NONE
     * for both parts when empty. getOrCreateRecord adds empty records for services lacking one.
     */
    public final void logExplorerSet(TreeSet<String> inetServices) {
        StringBuilder explorers = new StringBuilder();
        if (inetServices.size() == 0) {
            explorers.append("NONE");
        } else {
            for (String serviceId: inetServices) {
                explorers.append(serviceId);
                explorers.append("_");
            }
        }

        StringBuilder combinationCount = new StringBuilder();
        if (inetServices.size() == 0) {
            combinationCount.append("NONE");
        } else {
            Route[] addresses = new Route[inetServices.size()];
            int index = 0;
            for (String serviceId: inetServices) {
                Device2 serviceInfo = getOrCreateRecord(serviceId);
                addresses[index++] = getInetAddress(serviceInfo);
            }

            int recordCount = inetServices.size();
            int[] mapArray = new int[recordCount];
            // Index i maps to the first earlier index whose address differs from its own, or to
            // itself if none does. Example: services a, b, c at addresses A, A, B give 0, 1, 0 and
            // the name INET_EXPLORERS_a_b_c_0.1.0.
            for (int i = 0; i < recordCount; ++i) {
                mapArray[i] = i;
                boolean found = false;
                for (int j = 0; j < i && !found; ++j) {
                    if (!isSameAddress(addresses[i], addresses[j])) {
                        mapArray[i] = j;
                        found = true;
                    }
                }

                if (i != 0) {
                    combinationCount.append(".");
                }
                combinationCount.append(mapArray[i]);
            }
        }
        String explorerSet = explorers.toString();
        String countSet = combinationCount.toString();
        String keyName = String.format("%s%s%s", "INET_EXPLORERS_", explorerSet, countSet);
        Logger.record(null, keyName, Logger.Metric.Type.COUNTER, 1.0);
    }

    /**
     * changed reports whether any field, capability or route differed. inetUpdated reports an
     * inet-type explorer, whose routes went to its own per-service record.
     */
    public static final class UpdateResult {
        public boolean changed;
        public boolean inetUpdated;

        public UpdateResult(boolean changed, boolean inetUpdated) {
            this.changed = changed;
            this.inetUpdated = inetUpdated;
        }
    }

    /**
     * Copies each differing field of newRecord into oldRecord in place. If either record is null,
     * returns false/false without touching anything.
     */
    public static UpdateResult updateDevice(
            Explorer service,
            Device2 oldRecord,
            Device2 newRecord,
            DeviceServicesRecord record) {
        UpdateResult result;
        if (newRecord == null || oldRecord == null) {
            result = new UpdateResult(false, false);
            return result;
        }

        boolean changed = false;

        String oldName = oldRecord.friendlyName;
        String newName = newRecord.friendlyName;
        if (!ViewFinder.isEqual(oldName, newName)) {
            oldRecord.friendlyName = newName;
            changed = true;
        }

        oldName = oldRecord.accountHint;
        newName = newRecord.accountHint;
        if (!ViewFinder.isEqual(oldName, newName)) {
            oldRecord.accountHint = newName;
            changed = true;
        }

        oldName = oldRecord.familyHint;
        newName = newRecord.familyHint;
        if (!ViewFinder.isEqual(oldName, newName)) {
            oldRecord.familyHint = newName;
            changed = true;
        }

        int oldType = oldRecord.deviceType;
        int newType = newRecord.deviceType;
        if (oldType != newType) {
            oldRecord.setDeviceType(newType);
            changed = true;
        }

        // A null new exInfo keeps the old one. A null old exInfo takes the new object itself.
        // Otherwise the six scalar fields are copied one at a time.
        ExtendedInfo oldExInfo = oldRecord.exInfo;
        ExtendedInfo newExInfo = newRecord.exInfo;
        if (newExInfo == null) {
            Logger.debug("WPDeviceUtil", "updateDeviceExtendedInfo: new ExInfo is null, keeping old.", null);
        } else {
            if (oldExInfo == null) {
                Logger.debug("WPDeviceUtil", "updateDeviceExtendedInfo: old ExInfo is null, replacing with new.", null);
                oldRecord.exInfo = newRecord.exInfo;
                changed = true;
            } else {
                if (!ViewFinder.isEqual(oldExInfo.deviceClassMajor, newExInfo.deviceClassMajor)) {
                    oldExInfo.deviceClassMajor = newExInfo.deviceClassMajor;
                    changed = true;
                }
                if (!ViewFinder.isEqual(oldExInfo.deviceClassMinor, newExInfo.deviceClassMinor)) {
                    oldExInfo.deviceClassMinor = newExInfo.deviceClassMinor;
                    changed = true;
                }
                if (!ViewFinder.isEqual(oldExInfo.manufacturer, newExInfo.manufacturer)) {
                    oldExInfo.manufacturer = newExInfo.manufacturer;
                    changed = true;
                }
                if (!ViewFinder.isEqual(oldExInfo.model, newExInfo.model)) {
                    oldExInfo.model = newExInfo.model;
                    changed = true;
                }
                if (!ViewFinder.isEqual(oldExInfo.osMajor, newExInfo.osMajor)) {
                    oldExInfo.osMajor = newExInfo.osMajor;
                    changed = true;
                }
                if (!ViewFinder.isEqual(oldExInfo.osMinor, newExInfo.osMinor)) {
                    oldExInfo.osMinor = newExInfo.osMinor;
                    changed = true;
                }

                // capabilities and values

                Map<String, String> newCapabilitiesValues = newExInfo.capabilities != null ?
                        newExInfo.capabilities.extras : null;

                // Absent or empty new extras keep the old capabilities. Absent or empty old extras
                // adopt the whole new Capabilities object. Otherwise the merge goes key by key:
                // new keys are added, differing values overwritten, and old-only keys kept.
                // Example: old {a=1, b=2} and new {b=3, c=4} give {a=1, b=3, c=4}.
                if (newCapabilitiesValues == null || newCapabilitiesValues.isEmpty()) {
                    Logger.debug("WPDeviceUtil",
                            "updateDeviceExtendedInfoCapabilities: new dictionary is empty, keeping old.",
                            null);
                } else {
                    Capabilities oldCaps = oldExInfo.capabilities;
                    Map<String, String> oldCapabilitiesValues = oldCaps != null ?
                            oldCaps.extras : null;

                    if (oldCapabilitiesValues == null || oldCapabilitiesValues.isEmpty()) {
                        Logger.debug("WPDeviceUtil", "updateDeviceExtendedInfoCapabilities: old dictionary is empty, replacing with new.", null);
                        oldExInfo.capabilities = newExInfo.capabilities;
                        changed = true;
                    } else {
                        for (String capEntryKey : newCapabilitiesValues.keySet()) {
                            String newCapabilitiesEntryValue = newCapabilitiesValues.get(capEntryKey);
                            String oldCapabilitiesEntryValue = oldCapabilitiesValues.get(capEntryKey);
                            if (!ViewFinder.isEqual(oldCapabilitiesEntryValue, newCapabilitiesEntryValue)) {
                                Logger.debug("WPDeviceUtil",
                                        "updateDeviceExtendedInfoCapabilities: updating value for key=" + capEntryKey + " from=" + oldCapabilitiesEntryValue + " to=" + newCapabilitiesEntryValue,
                                        null);
                                if (oldCaps.extras == null) {
                                    oldCaps.extras = new HashMap();
                                }
                                oldCaps.extras.put(capEntryKey, newCapabilitiesEntryValue);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        // An inet-type explorer's routes go to its own record, created if needed, and not to
        // oldRecord. mergeRoute comes before the || so it runs even when changed is already true.
        String explorerType = service.getExplorerType();
        boolean inetUpdated = false;
        if (record != null && "inet".equals(explorerType)) {
            String id = service.getExplorerId();
            Device2 serviceRecord = record.getOrCreateRecord(id);
            changed = RouteUtil.mergeRoute(serviceRecord, newRecord, explorerType) || changed;
            inetUpdated = true;
        } else {
            changed = RouteUtil.mergeRoute(oldRecord, newRecord, explorerType) || changed;
        }

        result = new UpdateResult(changed, inetUpdated);
        return result;
    }
}
