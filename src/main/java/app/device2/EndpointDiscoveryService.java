/*
 * Keeps per-filter subscriptions to discovered service endpoints and pushes matching endpoint
 * lists to remote callbacks. subscribe and refresh register a SearchFilter with a callback, may
 * start any-account and timed searches through the registrar, and publish the current matches
 * built by getServicesForFilter and filterDevice. updateAllFilters applies device merge results to
 * each filter's last published list and republishes a list when it changes. Timed searches are
 * tracked per explorer id; searchComplete, driven by explorers or by the one-shot search timer,
 * retires finished registrations and sends each a completion message. Locks are taken in a fixed
 * order: discovery manager, then filter registry.
 */
package app.device2;

import app.discovery.Device2;
import app.discovery.DeviceCallback;
import app.discovery.DeviceServices;
import app.discovery.Endpoint;
import app.discovery.EndpointDiscoveryHandler;
import app.discovery.EndpointDiscoveryProcessor;
import app.discovery.RouteService;
import app.discovery.ServiceEndpointData;
import app.filter.SearchFilter;
import core.BaseService;
import org.apache.thrift.TProcessor;
import transport2.ConnectionClickListener;
import transport2.ThreadPools;
import transport2.Logger;
import util.ViewFinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.RejectedExecutionException;

import org.apache.thrift.TException;

public final class EndpointDiscoveryService extends BaseService implements EndpointDiscoveryHandler {
    /**
     * Description returned by getRegistrarDescription.
     */
    public static Endpoint ENDPOINT_KEY = new Endpoint("amzn.endpoint", 3, (short) 1);
    /**
     * Client factory used when addListener caches the connection for each listener callback.
     */
    public static RouteService.RouteServiceClient.ClientFactory CALLBACK_KEY = new RouteService.RouteServiceClient.ClientFactory();
    /**
     * Delay in milliseconds before the search timer fires; 60000 ms gives timed searches a
     * 60-second window.
     */
    public static int SEARCH_TIMEOUT_MS = 60000;
    /**
     * Holds one connection per listener callback; notifyCallback runs each delivery on that
     * connection's executor.
     */
    public final CallbackConnectionCache callbackCache;
    /**
     * Explorer ids that still have a timed search running. This list is also the monitor that
     * guards timedSearches, so both are read and changed only while holding it.
     */
    public ArrayList refreshingExplorerIds;
    /**
     * FilterRegistration entries waiting for their explorers to finish; searchComplete removes
     * each one once its active explorer set is empty.
     */
    public ArrayList timedSearches;
    /**
     * Pending one-shot timer, or null before the first timed search; a reschedule replaces it.
     */
    public Timer searchTimer;
    /**
     * Local device that filterDevice compares each candidate against in its network-id checks.
     */
    public Device2 localDevice;
    /**
     * Its resource map holds each filter's callback list, and its secondary map holds the endpoint
     * list last published for that filter. The whole object is synchronized on while either map
     * changes.
     */
    public CrossProcessLock filterRegistry;
    public final RegistrarService registrar;

    /**
     * Result of filterDevice. valid stays false when the device is rejected outright, and the
     * lists are then null.
     */
    public static final class ChannelFilterResult {
        /**
         * Requested channels, reordered so the first one the device supports comes first; empty
         * when the filter names no channels.
         */
        public List<String> channels;
        /**
         * Supported channels that are not among the changed routes. Set only when filterDevice is
         * asked to clone; otherwise null.
         */
        public List<String> unchangedChannels;
        /**
         * Requested channels the device has a route for, or all of its routes when no channels
         * were requested.
         */
        public List<String> validChannels;
        public boolean valid;

        public ChannelFilterResult() {
            this.valid = false;
        }
    }

    /**
     * A timed search for one filter and callback, waiting on a set of explorers to finish.
     */
    public static final class FilterRegistration {
        /**
         * Explorer ids not yet finished. The constructor copies them from the given list, so
         * removals here do not touch the caller's list.
         */
        public ArrayList activeExplorerIds;
        public SearchFilter filter;
        public DeviceCallback callback;

        public FilterRegistration(SearchFilter searchFilter, DeviceCallback deviceCallback, List<String> explorerIds) {
            this.activeExplorerIds = new ArrayList();
            this.filter = searchFilter;
            this.callback = deviceCallback;
            this.activeExplorerIds.addAll(explorerIds);
        }
    }

    /**
     * Cancels any earlier timer before creating a new one, so only the latest timed search's timer
     * fires. Each Timer runs its own thread and fires a single SearchTimerTask after
     * SEARCH_TIMEOUT_MS.
     */
    public static void scheduleSearchTimer(EndpointDiscoveryService endpointDiscoveryService) {
        if (endpointDiscoveryService.searchTimer != null) {
            endpointDiscoveryService.searchTimer.cancel();
        }
        endpointDiscoveryService.searchTimer = new Timer("ServiceDiscoveryTimer");
        endpointDiscoveryService.searchTimer.schedule(endpointDiscoveryService.new SearchTimerTask(), (long) SEARCH_TIMEOUT_MS);
        Logger.info("EndpointDiscoveryService", String.format("scheduled search complete, %d", new Object[]{Integer.valueOf(SEARCH_TIMEOUT_MS)}), (Throwable) null);
    }

    /**
     * Removes and returns the first entry whose device uuid equals id, or null if none matches; id
     * must not be null. Example: for entries of devices a, b and c and id b, the list becomes a, c
     * and b's entry is returned.
     */
    public static ServiceEndpointData removeEntryById(String id, ArrayList data) {
        ServiceEndpointData serviceEndpointData = null;
        int listSize = data.size();
        for (int i = 0; i < listSize; i++) {
            // Stops at the first match, so a later entry with the same uuid stays in the list.
            if (id.equals(((ServiceEndpointData) data.get(i)).device.uuid)) {
                serviceEndpointData = (ServiceEndpointData) data.remove(i);
                break;
            }
        }
        return serviceEndpointData;
    }

    @Override
    public final Endpoint getRegistrarDescription() {
        return ENDPOINT_KEY;
    }

    /**
     * Caches a RouteService connection for the callback. An IllegalArgumentException is logged and
     * swallowed, so subscribe carries on with registering the filter.
     */
    public final void addListener(DeviceCallback callback) {
        try {
            this.callbackCache.addCallbackConnection(callback, CALLBACK_KEY, RouteService.class);
        } catch (IllegalArgumentException e) {
            Logger.warn("EndpointDiscoveryService", "Illegal add listener argument: " + ConnectionClickListener.describeCallback(callback) + " Reason:" + e.getMessage(), (Throwable) null);
        }
    }

    @Override
    public final Class<?>[] getSupportedInterfaces() {
        return new Class[]{RouteService.class};
    }

    /**
     * Registers the callback for the filter built from params, then immediately publishes the
     * current matches to every callback of that filter. Throws IllegalArgumentException when
     * either argument is null.
     */
    public final void subscribe(HashMap params, DeviceCallback callback) {
        if (params == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        } else if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        } else {
            // Takes the discovery manager lock before the filter registry, the same order refresh
            // uses, so a merger query cannot run in the middle of a registration.
            synchronized (this.registrar.discoveryManager.discoveryManager2.lock) {
                synchronized (this.filterRegistry) {
                    SearchFilter searchFilter = new SearchFilter(params);
                    // A callback already registered for an equal filter is not added again; a
                    // repeat subscribe only restarts the searches and republishes.
                    if (!this.filterRegistry.getFilter(searchFilter).contains(callback)) {
                        addListener(callback);
                        this.filterRegistry.addFilter(searchFilter, callback);
                    }
                    // The search requests run on pool threads, so the publish below holds only
                    // devices the merger already knows.
                    turnOnAnyAccountSearch(searchFilter);
                    turnOnTimedSearch(searchFilter, callback);
                    notifyListeners(searchFilter, getServicesForFilter(searchFilter));
                }
            }
        }
    }

    /**
     * Builds the endpoint list for a filter from the devices the merger reports for the filter's
     * account id. It keeps those that filterDevice accepts with at least one usable channel. A
     * blank account id gives an empty list. Each accepted device is passed once to the registrar's
     * setDevices.
     */
    public final List<ServiceEndpointData> getServicesForFilter(SearchFilter searchFilter) {
        String str = searchFilter.getAccountId();
        if (ViewFinder.isBlank(str)) {
            return Collections.emptyList();
        }
        DiscoveryManager manager = this.registrar.discoveryManager.discoveryManager2;
        ArrayList arrayList;
        synchronized (manager.lock) {
            // The merger is queried under the manager lock; the returned list is then read outside
            // it.
            arrayList = manager.merger.findDevicesWithService(str);
        }
        ArrayList<ServiceEndpointData> arrayList2 = new ArrayList<>();
        ArrayList<Device2> arrayList3 = new ArrayList<>();
        for (DeviceServices deviceServices : (ArrayList<DeviceServices>) arrayList) {
            Device2 device2 = deviceServices.device;
            // Only the first endpoint of each device is published.
            Endpoint endpoint = (Endpoint) deviceServices.endpoints.get(0);
            // Passes no changed routes and no clone, so unchangedChannels stays null here.
            ChannelFilterResult filterResult = filterDevice(searchFilter, device2, Collections.emptyList(), false);
            if (filterResult.valid && !filterResult.validChannels.isEmpty()) {
                Logger.info("EndpointDiscoveryService", String.format("getServicesForFilter: adding: Device: %s, Description: %s, channel: %s", new Object[]{ConnectionClickListener.describe(device2), endpoint, filterResult.channels}), (Throwable) null);
                // The entry carries the requested channel list in its reordered form, not
                // validChannels; with no Channels param that list is empty.
                arrayList2.add(new ServiceEndpointData(device2, endpoint, filterResult.channels));
                if (!arrayList3.contains(device2)) {
                    arrayList3.add(device2);
                }
            } else {
                Logger.info("EndpointDiscoveryService", "getServicesForFilter: did not pass filter, uuid=" + device2.uuid, (Throwable) null);
            }
        }
        // A registrar failure is logged, and the computed list is still returned.
        try {
            this.registrar.setDevices(arrayList3);
        } catch (TException e) {
            Logger.error("EndpointDiscoveryService", "Exception in verifying connectivity with registrar", e);
        }
        return arrayList2;
    }

    /**
     * Drops the cached connection for the callback; an IllegalArgumentException is only logged.
     */
    public final void removeListener(DeviceCallback callback) {
        try {
            this.callbackCache.removeConnection(callback);
        } catch (IllegalArgumentException e) {
            Logger.warn("EndpointDiscoveryService", "Illegal remove listener argument: " + ConnectionClickListener.describeCallback(callback) + " Reason:" + e.getMessage(), (Throwable) null);
        }
    }

    /**
     * Removes the filter/callback pair and drops the callback's connection once it belongs to no
     * filter. It then discards the callback's pending timed searches for that filter. A null
     * callback throws IllegalArgumentException.
     */
    public final void removeSubscription(SearchFilter searchFilter, DeviceCallback callback) {
        boolean z;
        if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        }
        synchronized (this.filterRegistry) {
            this.filterRegistry.removeFilter(searchFilter, callback);
            // Scans every filter's callback list; z becomes true as soon as one of them still
            // holds the callback.
            Iterator it = ((ConcurrentMap) this.filterRegistry.resource).values().iterator();
            while (true) {
                if (!it.hasNext()) {
                    z = false;
                    break;
                } else if (((List) it.next()).contains(callback)) {
                    z = true;
                    break;
                }
            }
            if (!z) {
                removeListener(callback);
            }
        }
        // timedSearches is guarded by the refreshingExplorerIds monitor. A registration is removed
        // when its filter is equal and its callback matches by deepEquals, and every such
        // registration goes.
        synchronized (this.refreshingExplorerIds) {
            Iterator it2 = this.timedSearches.iterator();
            while (it2.hasNext()) {
                FilterRegistration filterRegistration = (FilterRegistration) it2.next();
                if (filterRegistration.filter.equals(searchFilter) && callback.deepEquals(filterRegistration.callback)) {
                    it2.remove();
                }
            }
        }
    }

    /**
     * Marks one explorer's timed search as finished, or all of them when explorerId is null; a
     * non-null id not in refreshingExplorerIds is ignored. Registrations left with no active
     * explorers are removed, and each is sent a type 2 message. Example: a registration waiting on
     * x and y keeps y after searchComplete(x) and is notified after searchComplete(y).
     */
    public final void searchComplete(String explorerId) {
        ArrayList arrayList = new ArrayList();
        synchronized (this.refreshingExplorerIds) {
            // remove both tests for the id and clears it, so a second call for the same id returns
            // early.
            if (explorerId != null && !this.refreshingExplorerIds.remove(explorerId)) {
                return;
            }
            Logger.info("EndpointDiscoveryService", String.format("searchComplete with %s, refreshingExplorerIds is now: %s", new Object[]{explorerId, this.refreshingExplorerIds}), (Throwable) null);
            Iterator it = this.timedSearches.iterator();
            while (it.hasNext()) {
                FilterRegistration filterRegistration = (FilterRegistration) it.next();
                if (explorerId == null) {
                    // A null id finishes every registration; refreshingExplorerIds itself is not
                    // cleared here.
                    filterRegistration.activeExplorerIds.clear();
                } else {
                    filterRegistration.activeExplorerIds.remove(explorerId);
                }
                Logger.info("EndpointDiscoveryService", String.format("updated activeExplorerIds to %s for filter %s", new Object[]{filterRegistration.activeExplorerIds, filterRegistration.filter}), (Throwable) null);
                // A registration created with no explorers is already empty, so it completes on
                // the next call that gets past the guard above.
                if (filterRegistration.activeExplorerIds.isEmpty()) {
                    arrayList.add(filterRegistration);
                    it.remove();
                }
            }
        }
        // Notifications are sent outside the monitor, from the list collected while holding it.
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            FilterRegistration filterRegistration2 = (FilterRegistration) it2.next();
            notifyCallback(filterRegistration2.callback, filterRegistration2.filter, 2, null);
        }
    }

    /**
     * Decides whether the device passes searchFilter and which of the filter's Channels it can
     * serve; a rejected device gets a result whose valid is false. changedRoutes is read only when
     * clone is true, to fill unchangedChannels.
     */
    public final ChannelFilterResult filterDevice(SearchFilter searchFilter, Device2 device, List<String> changedRoutes, boolean clone) {
        // With strictMatch set, a device passes only if it has a cloud route or getNetworkId
        // returns 1337. Without strictMatch, sameAccount on its own requires getNetworkId to
        // return 1337.
        if (searchFilter.strictMatch) {
            if (searchFilter.strictMatch.booleanValue() && !device.routes.containsKey("cloud") && 1337 != ConnectionClickListener.getNetworkId(device, this.localDevice)) {
                return new ChannelFilterResult();
            }
        } else if (searchFilter.sameAccount.booleanValue() && 1337 != ConnectionClickListener.getNetworkId(device, this.localDevice)) {
            return new ChannelFilterResult();
        }
        List channels = SearchFilter.parseChannels((String) searchFilter.params.get("Channels"));
        ArrayList arrayList;
        // When no channels are requested, every route of the device counts as valid.
        if (channels.isEmpty()) {
            arrayList = new ArrayList(device.routes.keySet());
        } else {
            arrayList = new ArrayList(channels);
            // Walks backwards so removing an index does not shift the ones still to be visited.
            // Example: requested inet, cloud, bt with routes cloud and bt; bt and cloud stay, inet
            // is removed, leaving cloud, bt.
            int i = arrayList.size() - 1;
            while (i >= 0) {
                if (!device.routes.containsKey(arrayList.get(i))) {
                    arrayList.remove(i);
                }
                i--;
            }
            // Moves the first supported channel to the front of the requested list; in the
            // example, channels becomes cloud, inet, bt.
            if (channels.size() > 1 && !arrayList.isEmpty()) {
                channels.remove(arrayList.get(0));
                channels.add(0, arrayList.get(0));
            }
        }
        ChannelFilterResult channelFilterResult = new ChannelFilterResult();
        channelFilterResult.valid = true;
        channelFilterResult.channels = channels;
        channelFilterResult.validChannels = arrayList;
        // unchangedChannels is the valid channels minus changedRoutes; with valid cloud, bt and
        // changed bt, it is cloud.
        if (clone) {
            channelFilterResult.unchangedChannels = new ArrayList(arrayList);
            for (int i = channelFilterResult.unchangedChannels.size() - 1; i >= 0; i--) {
                if (changedRoutes.contains(channelFilterResult.unchangedChannels.get(i))) {
                    channelFilterResult.unchangedChannels.remove(i);
                }
            }
        }
        return channelFilterResult;
    }

    /**
     * Applies a batch of device merge results to every registered filter, starting from the list
     * last published for it, and republishes only the filters whose list changed. A lost service
     * removes a device's entry, a found service adds one, and a changed device, route or service
     * rebuilds it. Each registered filter is expected to already have a published list in the
     * secondary map; subscribe and refresh publish one while registering.
     */
    public final void updateAllFilters(ArrayList mergeResults) {
        synchronized (this.filterRegistry) {
            Iterator it = ((ConcurrentMap) this.filterRegistry.resource).keySet().iterator();
            while (it.hasNext()) {
                SearchFilter searchFilter = (SearchFilter) it.next();
                // Working copy of the last published list; arrayList2 collects rebuilt entries
                // that are held back for a second publish.
                ArrayList arrayList = new ArrayList();
                arrayList.addAll((List) ((ConcurrentMap) this.filterRegistry.secondary).get(searchFilter));
                ArrayList arrayList2 = new ArrayList();
                // z records whether this filter's list changed.
                boolean z = false;
                Iterator it2 = mergeResults.iterator();
                while (it2.hasNext()) {
                    DiscoveryManager.MergeResult mergeResult = (DiscoveryManager.MergeResult) it2.next();
                    Map<String, Endpoint> svcLost = mergeResult.svcLost;
                    if (svcLost == null) {
                        svcLost = Collections.emptyMap();
                    }
                    // A lost service removes the device's entry, and the filter counts as changed
                    // only if there was an entry to remove.
                    if (svcLost.containsKey(searchFilter.getAccountId())) {
                        z |= removeEntryById(mergeResult.device.device.uuid, arrayList) != null;
                        continue;
                    }
                    Map<String, Endpoint> svcFound = mergeResult.svcFound;
                    if (svcFound == null) {
                        svcFound = Collections.emptyMap();
                    }
                    Endpoint endpoint = svcFound.get(searchFilter.getAccountId());
                    // With no newly found endpoint, the device is skipped unless the device
                    // itself, its routes or this account's service changed.
                    if (endpoint == null) {
                        if (!mergeResult.deviceChanged) {
                            List routesChanged = mergeResult.routesChanged;
                            if (routesChanged == null) {
                                routesChanged = Collections.emptyList();
                            }
                            if (routesChanged.isEmpty()) {
                                Map<String, Endpoint> svcChanged = mergeResult.svcChanged;
                                if (svcChanged == null) {
                                    svcChanged = Collections.emptyMap();
                                }
                                if (!svcChanged.containsKey(searchFilter.getAccountId())) {
                                    continue;
                                }
                            }
                        }
                        // Looks up the device endpoint whose sid equals the account id; if there
                        // is none, the device is left as it was.
                        for (Endpoint candidate : mergeResult.device.endpoints) {
                            if (candidate.sid.equals(searchFilter.getAccountId())) {
                                endpoint = candidate;
                                break;
                            }
                        }
                        if (endpoint == null) {
                            continue;
                        }
                        // The old entry is removed first, and filterDevice clones only when an
                        // entry existed, so unchangedChannels is non-null exactly where it is read
                        // below.
                        ServiceEndpointData removeEntryById = removeEntryById(mergeResult.device.device.uuid, arrayList);
                        z |= removeEntryById != null;
                        List routesChanged = mergeResult.routesChanged;
                        if (routesChanged == null) {
                            routesChanged = Collections.emptyList();
                        }
                        ChannelFilterResult filterDevice = filterDevice(searchFilter, mergeResult.device.device, routesChanged, removeEntryById != null);
                        // A device that no longer passes stays removed; z already records the
                        // removal.
                        if (!(filterDevice.valid && !filterDevice.validChannels.isEmpty())) {
                            continue;
                        }
                        ServiceEndpointData serviceEndpointData = new ServiceEndpointData(mergeResult.device.device, endpoint, filterDevice.channels);
                        // A replaced entry goes straight back only if some valid channel is
                        // unchanged and the service did not change; otherwise it is held back, so
                        // listeners first see the device gone. A new entry is added directly.
                        // Example: an old entry for D with routesChanged inet and valid channels
                        // inet has no unchanged channel, so D is held back.
                        if (removeEntryById != null) {
                            if (!filterDevice.unchangedChannels.isEmpty()) {
                                Map<String, Endpoint> svcChanged = mergeResult.svcChanged;
                                if (svcChanged == null) {
                                    svcChanged = Collections.emptyMap();
                                }
                                if (!svcChanged.containsKey(searchFilter.getAccountId())) {
                                    arrayList.add(serviceEndpointData);
                                } else {
                                    arrayList2.add(serviceEndpointData);
                                }
                            } else {
                                arrayList2.add(serviceEndpointData);
                            }
                        } else {
                            arrayList.add(serviceEndpointData);
                        }
                    } else {
                        List routesChanged = mergeResult.routesChanged;
                        if (routesChanged == null) {
                            routesChanged = Collections.emptyList();
                        }
                        // A newly found service is filtered without clone and added if it passes.
                        ChannelFilterResult filterDevice = filterDevice(searchFilter, mergeResult.device.device, routesChanged, false);
                        if (!(filterDevice.valid && !filterDevice.validChannels.isEmpty())) {
                            continue;
                        }
                        arrayList.add(new ServiceEndpointData(mergeResult.device.device, endpoint, filterDevice.channels));
                    }
                    // Reached only when an entry was added or rebuilt, never after a continue.
                    z = true;
                }
                if (z) {
                    // When entries are held back, listeners first get the list without them, then
                    // the full list with them appended. The first notification gets a copy,
                    // because arrayList is extended afterwards and stored as the published list.
                    if (!arrayList2.isEmpty()) {
                        ArrayList arrayList3 = new ArrayList();
                        arrayList3.addAll(arrayList);
                        notifyListeners(searchFilter, arrayList3);
                        arrayList.addAll(arrayList2);
                    }
                    notifyListeners(searchFilter, arrayList);
                }
            }
        }
    }

    /**
     * Stores endpoints as the filter's last published list even when no callback is registered,
     * then sends every registered callback a type 1 message with that list.
     */
    public final void notifyListeners(SearchFilter searchFilter, List<ServiceEndpointData> endpoints) {
        ((ConcurrentMap) this.filterRegistry.secondary).put(searchFilter, endpoints);
        List filters = this.filterRegistry.getFilter(searchFilter);
        if (filters.isEmpty()) {
            Logger.warn("EndpointDiscoveryService", String.format("There is no callback for filter:%s", new Object[]{searchFilter}), (Throwable) null);
            return;
        }
        Logger.info("EndpointDiscoveryService", String.format("Listener count for %s is %d", new Object[]{searchFilter, Integer.valueOf(filters.size())}), (Throwable) null);
        Iterator it = filters.iterator();
        while (it.hasNext()) {
            notifyCallback((DeviceCallback) it.next(), searchFilter, 1, endpoints);
        }
    }

    /**
     * Queues one message for the callback on its cached connection's executor. The callback is
     * copied, and the copy's device is swapped for the registrar's current record when one is
     * found. A callback with no cached connection loses its subscription to this filter; an
     * executor rejection is only logged.
     */
    public final void notifyCallback(DeviceCallback callback, SearchFilter searchFilter, int messageType, List serviceEndpointDatas) {
        DeviceCallback callbackCopy = new DeviceCallback(callback);
        Device2 registeredDevice = ConnectionClickListener.findDevice(callbackCopy.device.uuid);
        if (registeredDevice == null) {
            Logger.info("WhisperLinkUtil", "Cannot refresh device " + ConnectionClickListener.describe(callbackCopy.device) + " as it is not present in Registrar.", (Throwable) null);
        } else {
            callbackCopy.device = registeredDevice;
        }
        CallbackConnectionCache callbackConnectionCache = this.callbackCache;
        // Passes both the copy and the original callback; the original is the one
        // removeSubscription matches on when an error occurs.
        ServiceUpdateCallback serviceUpdateCallback = new ServiceUpdateCallback(this, messageType, callbackCopy, searchFilter, serviceEndpointDatas, callback);
        CallbackConnectionCache.CallbackConnection callbackConnection = callbackConnectionCache.getConnection(callbackCopy);
        // 1: handed to the executor, 2: executor rejected it, 3: no connection for the callback
        int rejectedExecution;
        if (callbackConnection == null) {
            Logger.debug("CallbackConnectionCache", "No callback data found when trying to invoke callback: " + ConnectionClickListener.describeCallback(callbackCopy), null);
            rejectedExecution = 3;
        } else {
            try {
                callbackConnection.executor.execute(callbackConnectionCache.new DiscoveryCallbackInvoker(callbackCopy, serviceUpdateCallback, callbackConnection));
                rejectedExecution = 1;
            } catch (RejectedExecutionException e) {
                Logger.debug("CallbackConnectionCache", "couldn't invoke callback on executor. reason: " + e.getMessage(), null);
                rejectedExecution = 2;
            }
        }
        if (rejectedExecution == 3) {
            removeSubscription(searchFilter, callback);
        } else if (rejectedExecution == 2) {
            Logger.warn("EndpointDiscoveryService", "RejectedExecutionException when invokeCachedCallbackForDevice for " + ConnectionClickListener.describeCallback(callback), (Throwable) null);
        }
    }

    /**
     * Starts with no timer and with empty explorer and timed-search lists; localDevice is not set
     * here.
     */
    public EndpointDiscoveryService(RegistrarService registrarService, CallbackConnectionCache callbackConnectionCache) {
        this.refreshingExplorerIds = new ArrayList();
        this.timedSearches = new ArrayList();
        this.searchTimer = null;
        this.registrar = registrarService;
        this.callbackCache = callbackConnectionCache;
        this.filterRegistry = new CrossProcessLock();
    }

    /**
     * On a pool thread, asks the registrar for an any-account search when the filter's channels
     * allow it and some registered filter does not require the same account. A filter whose
     * Channels are non-empty but include none of ALL_ACCOUNT_CHANNELS is skipped.
     */
    public final void turnOnAnyAccountSearch(final SearchFilter searchFilter) {
        List channels = SearchFilter.parseChannels((String) searchFilter.params.get("Channels"));
        Logger.info("FilterMatcher", String.format("isActiveSearchOnly gets channels: %s", new Object[]{channels}), (Throwable) null);
        // removeAll returns true only if some channel is in ALL_ACCOUNT_CHANNELS; it also strips
        // those channels from this local list, which is not read again.
        if ((channels == null || channels.isEmpty()) ? false : !channels.removeAll(SearchFilter.ALL_ACCOUNT_CHANNELS)) {
            Logger.info("EndpointDiscoveryService", String.format("skip passive all account search: %s", new Object[]{searchFilter}), (Throwable) null);
            return;
        }
        boolean needAllAccounts;
        // needAllAccounts becomes true at the first registered filter whose sameAccount is false.
        synchronized (this.filterRegistry) {
            Iterator it = ((ConcurrentMap) this.filterRegistry.resource).keySet().iterator();
            while (true) {
                if (!it.hasNext()) {
                    needAllAccounts = false;
                    break;
                } else if (!((SearchFilter) it.next()).sameAccount.booleanValue()) {
                    needAllAccounts = true;
                    break;
                }
            }
        }
        Logger.info("EndpointDiscoveryService", String.format("turnOnAnyAccountSearch, any account: %b", new Object[]{Boolean.valueOf(needAllAccounts)}), (Throwable) null);
        if (needAllAccounts) {
            // Captured for the runnable. It is true whenever the task runs, so the registrar
            // receives false as its third argument.
            final boolean allAccounts = needAllAccounts;
            ThreadPools.execute("EndpointDiscoveryService_acctOn", new Runnable() {
                @Override
                public final void run() {
                    try {
                        EndpointDiscoveryService.this.registrar.replaceLocalService(null, null, !allAccounts);
                    } catch (TException e) {
                        Logger.error("EndpointDiscoveryService", "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    /**
     * Handles a timed filter or one that names active transports. It marks each transport's
     * explorer id as refreshing, then on a pool thread asks the registrar to search those
     * explorers, records a FilterRegistration for searchComplete to retire, and restarts the
     * search timer. A timed filter with no transports gets a registration with no explorers.
     */
    public final void turnOnTimedSearch(final SearchFilter searchFilter, final DeviceCallback callback) {
        boolean isTimedSearch = searchFilter.isTimedSearch();
        List<String> activeTransports = searchFilter.getActiveTransports();
        Logger.info("EndpointDiscoveryService", String.format("turn on timed search, filter: %s, isTimedSearch %b, activeTransports %s", new Object[]{searchFilter, Boolean.valueOf(isTimedSearch), activeTransports}), (Throwable) null);
        if (isTimedSearch || !activeTransports.isEmpty()) {
            List explorers;
            // Transport names are normalized into explorer ids; an empty list means no registrar
            // search is made.
            if (activeTransports == null || activeTransports.isEmpty()) {
                explorers = Collections.emptyList();
            } else {
                List arrayList = new ArrayList(activeTransports.size());
                for (String transport : activeTransports) {
                    arrayList.add(ViewFinder.normalizeTransport(transport));
                }
                explorers = arrayList;
            }
            final ArrayList arrayList2 = new ArrayList(explorers);
            // Ids are added without duplicates, so the single remove in searchComplete clears each
            // one.
            synchronized (this.refreshingExplorerIds) {
                Iterator it = arrayList2.iterator();
                while (it.hasNext()) {
                    String str = (String) it.next();
                    if (!this.refreshingExplorerIds.contains(str)) {
                        this.refreshingExplorerIds.add(str);
                    }
                }
            }
            ThreadPools.execute("EndpointDiscoveryService_tmdOn", new Runnable() {
                @Override
                public final void run() {
                    try {
                        if (!arrayList2.isEmpty()) {
                            Logger.info("EndpointDiscoveryService", String.format("turn on timed active transport searches, same account: %b, explorers: %s", new Object[]{Boolean.valueOf(searchFilter.sameAccount.booleanValue()), arrayList2}), (Throwable) null);
                            EndpointDiscoveryService.this.registrar.replaceLocalService(null, arrayList2, searchFilter.sameAccount);
                        }
                        EndpointDiscoveryService service = EndpointDiscoveryService.this;
                        synchronized (service.refreshingExplorerIds) {
                            // Added only after the registrar call succeeds; a TException skips
                            // both the registration and the timer.
                            service.timedSearches.add(new FilterRegistration(searchFilter, callback, arrayList2));
                        }
                        // Rescheduling cancels the previous timer, so the 60-second window
                        // restarts from the latest timed search.
                        EndpointDiscoveryService.scheduleSearchTimer(EndpointDiscoveryService.this);
                    } catch (TException e) {
                        Logger.error("EndpointDiscoveryService", "Exception in making specific searches", e);
                    }
                }
            });
        }
    }

    @Override
    public final TProcessor createSubscriber() {
        return new EndpointDiscoveryProcessor<>(this);
    }

    // Runs when the timed search window ends and cancels the searches still running.
    public final class SearchTimerTask extends TimerTask {
        @Override
        public final void run() {
            // searchComplete is called after the list lock is released, since its callbacks may
            // take the filter registry lock.
            boolean complete = false;
            synchronized (EndpointDiscoveryService.this.refreshingExplorerIds) {
                try {
                    Logger.info("EndpointDiscoveryService", String.format("Complete search for: %s", new Object[]{EndpointDiscoveryService.this.refreshingExplorerIds}), (Throwable) null);
                    // When nothing is left refreshing, all waiting registrations are finished at
                    // once.
                    if (EndpointDiscoveryService.this.refreshingExplorerIds.isEmpty()) {
                        complete = true;
                    } else {
                        // Otherwise the registrar gets a copy of the ids still running, and those
                        // ids stay in the list until completion is reported for them.
                        EndpointDiscoveryService.this.registrar.setDeviceList(new ArrayList(EndpointDiscoveryService.this.refreshingExplorerIds));
                    }
                } catch (TException e) {
                    Logger.error("EndpointDiscoveryService", "Exception in canceling searches", e);
                    // On failure the ids are dropped, so every waiting registration can complete.
                    EndpointDiscoveryService.this.refreshingExplorerIds.clear();
                    complete = true;
                }
            }
            if (complete) {
                EndpointDiscoveryService.this.searchComplete(null);
            }
        }
    }

    @Override
    public final Object getServiceObject() {
        return this;
    }

    /**
     * Restarts a timed search for a filter the callback is already subscribed to and republishes
     * the filter's current matches. Returns false for a non-timed filter or an unknown
     * filter/callback pair; null arguments throw IllegalArgumentException.
     */
    public final boolean refresh(HashMap params, DeviceCallback callback) {
        Logger.debug("EndpointDiscoveryService", String.format("refresh: %s", new Object[]{params}), (Throwable) null);
        if (params == null) {
            throw new IllegalArgumentException("filter cannot be null.");
        } else if (callback == null) {
            throw new IllegalArgumentException("callback cannot be null.");
        } else {
            SearchFilter searchFilter = new SearchFilter(params);
            if (!searchFilter.isTimedSearch()) {
                Logger.info("EndpointDiscoveryService", "Skip refresh. Not a timed search", (Throwable) null);
                return false;
            }
            synchronized (this.registrar.discoveryManager.discoveryManager2.lock) {
                synchronized (this.filterRegistry) {
                    if (this.filterRegistry.getFilter(searchFilter).contains(callback)) {
                        ((ConcurrentMap) this.filterRegistry.secondary).remove(searchFilter);
                        turnOnTimedSearch(searchFilter, callback);
                        notifyListeners(searchFilter, getServicesForFilter(searchFilter));
                        return true;
                    }
                    Logger.info("EndpointDiscoveryService", "Skip refresh. Do not know the filter/callback", (Throwable) null);
                }
                return false;
            }
        }
    }
}
