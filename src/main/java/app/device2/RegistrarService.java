/*
 * Runs the discovery service of the local device. It keeps three kinds of state: the services
 * registered on this device, a cache of discovered devices with their services, and a set of
 * listener connections. It answers the remote protocol calls that read or change that state.
 * Registering a service puts a ServiceEntry into appServices under its sid, and createTransport
 * and getDeviceAlias later read that entry back. Lookups read deviceRegistry while holding its
 * monitor, and discovery control goes to the static DeviceManager helpers or the discoveryManager
 * instance. start has to run before announceDiscoveryRecords does anything, and stop clears that
 * flag again along with app services and listeners.
 */
package app.device2;

import app.device.ThreadContext;
import app.discovery.Device2;
import app.discovery.DeviceCallback;
import app.discovery.DeviceService;
import app.discovery.DeviceServices;
import app.discovery.DiscoveryProtocol;
import app.discovery.DiscoveryServiceProcessor;
import app.discovery.EncryptionType;
import app.discovery.Endpoint;
import app.discovery.RouteService;
import app.discovery.ServiceFilter;
import app.discovery.ServiceInfo;

import core.BaseService;

import flags.Flags;

import registry.TransportRegistry;

import org.apache.thrift.TProcessor;

import util.ViewFinder;

import transport.MemoryTransport;
import transport.ClientSession;
import transport.ChannelFactory;
import transport.WhisperLinkTransport;

import transport2.DeviceConnection;
import transport2.Logger;
import transport2.ConnectionClickListener;
import transport2.ThreadPools;

import verifier.ConnectivityVerifier;
import verifier.DeviceFoundVerifier;
import verifier.DeviceLostVerifier;

import wire.ClientTransport;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;

/**
 * getServiceObject hands back this instance and createSubscriber wraps it in a processor, so
 * incoming protocol calls land directly on the methods below.
 */
public final class RegistrarService extends BaseService implements DeviceService {

    /**
     * Channel ids that count as system channels. shouldInvokeCallback checks a device's routes
     * against them, and the static block fills the set with "inet" and "cloud".
     */
    public static final HashSet<String> SYSTEM_CHANNELS;

    /**
     * Shared description of the registrar itself, with access level 3 and version 1.
     * getRegistrarDescription returns it, and every constructor call puts it into systemServices
     * and deviceRegistry.
     */
    public static Endpoint registrarDescription;
    /**
     * Template that createDataExporter copies for each callback endpoint. The copy gets its own
     * sid, and its access level, version and security are overwritten.
     */
    public static Endpoint whisperLinkDescription;
    /**
     * Guarded by its own monitor. stop replaces its state with a fresh DiscoveryState and marks it
     * inactive.
     */
    public StateHolder stateHolder = new StateHolder();
    /**
     * Device records keyed by uuid. The read methods hold this object's monitor while they walk
     * its cache.
     */
    public DiscoveryStore deviceRegistry;
    public EndpointDiscoveryService serviceDispatcher;
    /**
     * Maps a sid to a Discoverable. getDeviceAlias checks it before appServices, and
     * reregisterLocalService uses it to match an already declared service to the calling app.
     */
    public ConcurrentHashMap callbacks;
    public ConcurrentHashMap serviceMap;
    /**
     * Sids that apps may neither register nor deregister. The constructor seeds it with the
     * registrar description.
     */
    public ConcurrentHashMap systemServices;
    /**
     * Endpoints registered through reregisterLocalService. getServicesForDevice appends them when
     * asked about the local device.
     */
    public ConcurrentHashMap registeredServices;
    /**
     * Maps a sid to a ServiceEntry for every service registered on this device, callback endpoints
     * from createDataExporter included. createTransport, getDeviceAlias and removeDevice read it.
     */
    public ConcurrentHashMap appServices;
    public DeviceManager discoveryManager;
    /**
     * A plain HashSet, so it is touched only inside a block synchronized on itself.
     */
    public HashSet takenNames;
    /**
     * Set by start and cleared by stop. announceDiscoveryRecords does nothing while it is false.
     */
    public boolean discoverable;
    /**
     * Client factory for listener connections. It also serves as the lock that makes the read and
     * increment of callbackCounter one step.
     */
    public static DiscoveryProtocol.Client.Factory factory;
    /**
     * Numbers the callback sids. volatile alone would not stop two callers from reading the same
     * value, so createDataExporter reads and bumps it under the factory lock.
     */
    public static volatile long callbackCounter;
    /**
     * Connections to the registered listeners. The constructor hands the same instance to
     * serviceDispatcher, so both see one listener set.
     */
    public CallbackConnectionCache callbackCache;

    static {
        SYSTEM_CHANNELS = new HashSet<String>();
        RegistrarService.factory = new DiscoveryProtocol.Client.Factory();
        RegistrarService.callbackCounter = 0L;
        final Endpoint registrarDescription = new Endpoint();
        RegistrarService.registrarDescription = registrarDescription;
        // The registrar's sid is fixed here, and the access level and version follow on the same
        // shared object.
        registrarDescription.sid = "amzn.reg";
        RegistrarService.registrarDescription.accessLevel = 3;
        RegistrarService.registrarDescription.version = 1;
        final Endpoint whisperLinkDescription = new Endpoint();
        RegistrarService.whisperLinkDescription = whisperLinkDescription;
        RegistrarService.whisperLinkDescription.accessLevel = 1;
        RegistrarService.whisperLinkDescription.version = 1;
        RegistrarService.SYSTEM_CHANNELS.add("inet");
        RegistrarService.SYSTEM_CHANNELS.add("cloud");
    }

    public RegistrarService() {
        this.deviceRegistry = new DiscoveryStore();
        this.callbacks = new ConcurrentHashMap();
        this.serviceMap = new ConcurrentHashMap();
        this.systemServices = new ConcurrentHashMap();
        this.registeredServices = new ConcurrentHashMap();
        this.appServices = new ConcurrentHashMap();
        this.takenNames = new HashSet();
        // The cache is built from getSupportedInterfaces, which returns a constant array. That
        // matters because the instance is not fully set up yet at this point.
        this.serviceDispatcher = new EndpointDiscoveryService(this, (this.callbackCache = new CallbackConnectionCache(getSupportedInterfaces())));
        // Has to follow the previous line, because DeviceManager is given the dispatcher created
        // there.
        this.discoveryManager = new DeviceManager(this, this.serviceDispatcher);
        this.discoverable = false;
        // The registrar is this device's system service: listed among its services (so the
        // server side of a connection finds it) and not open to registration by apps.
        this.systemServices.put(registrarDescription.sid, registrarDescription);
        this.deviceRegistry.addService(registrarDescription, ConnectionClickListener.getLocalDevice());
    }

    /**
     * Finds the caller's app id. Inside a remote call it comes from the transport bound to the
     * current thread, otherwise from the registry's own app id. The result can be null, and
     * reregisterLocalService treats null as no match.
     */
    public static String currentAppId() {
        String appId;
        final ClientTransport transport = ThreadContext.CURRENT_TRANSPORT.get();
        if (transport != null) {
            appId = transport.getCallerAppId();
        } else {
            appId = TransportRegistry.getInstance().getAppId();
        }
        return appId;
    }

    @Override
    public final String getDeviceAlias(final String sid) throws TException {
        final Searchable searchable = (Discoverable) this.callbacks.get(sid);
        String appId;
        if (searchable != null) {
            appId = searchable.getName();
        } else {
            final ServiceEntry serviceEntry = (ServiceEntry) this.appServices.get(sid);
            if (serviceEntry == null) {
                throw new TException("Unable to get AppId for service: " + sid);
            }
            appId = serviceEntry.appId;
        }
        return appId;
    }

    @Override
    public final void addUserListener(final DeviceCallback deviceCallback) throws TException {
        try {
            this.callbackCache.addCallbackConnection(deviceCallback, factory, DiscoveryProtocol.class);
        }
        catch (IllegalArgumentException ex) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Illegal add listener argument: ");
            sb.append(ConnectionClickListener.describeCallback(deviceCallback));
            sb.append(" Reason:");
            sb.append(ex.getMessage());
            Logger.warn("RegistrarService", sb.toString(), null);
        }
    }

    @Override
    public final void removeDevice(final String appId) {
        final StringBuilder sb = new StringBuilder();
        sb.append("whisperlinkConsumerInit: ");
        sb.append(appId);
        Logger.debug("RegistrarService", sb.toString(), null);
        // The keys come from a ConcurrentHashMap view, whose iterator tolerates the removals that
        // removeCallback makes during the loop.
        for (final Object key : ((AbstractMap) this.appServices).keySet()) {
            final String sid = (String) key;
            if (sid.contains(appId)) {
                final StringBuilder sb2 = new StringBuilder();
                sb2.append("Cleaning up callback with id :");
                sb2.append(sid);
                Logger.debug("RegistrarService", sb2.toString(), null);
                this.removeCallback(sid);
            }
        }
        final StringBuilder sb3 = new StringBuilder();
        sb3.append("Removing all callbacks for app=");
        sb3.append(appId);
        Logger.info("RegistrarService", sb3.toString(), null);
        final CallbackConnectionCache callbackCache = this.callbackCache;
        Logger.debug("CallbackConnectionCache", "removing device callbacks for: " + appId, null);
        // The connection sweep runs only when ViewFinder.isEmpty reports a non-empty id.
        if (!ViewFinder.isEmpty(appId)) {
            ((ReadWriteLock) callbackCache.lock).writeLock().lock();
            try {
                // Keys are copied into a new list so removeConnectionById can change connections
                // during the loop. The write lock stays held for the whole sweep, so no other
                // thread changes the connections meanwhile.
                for (final String key : new ArrayList<String>(callbackCache.connections.keySet())) {
                    if (key.contains(appId)) {
                        callbackCache.removeConnectionById(key);
                    }
                }
            } finally {
                ((ReadWriteLock) callbackCache.lock).writeLock().unlock();
            }
        }
    }

    @Override
    public final void removeUserListener(final DeviceCallback deviceCallback) throws TException {
        try {
            this.callbackCache.removeConnection(deviceCallback);
        }
        catch (IllegalArgumentException ex) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Illegal remove listener argument: ");
            sb.append(ConnectionClickListener.describeCallback(deviceCallback));
            sb.append(" Reason:");
            sb.append(ex.getMessage());
            Logger.warn("RegistrarService", sb.toString(), null);
        }
    }

    @Override
    public final void updateServices(final int timeout, final List list, final boolean enable) throws TException {
        Logger.debug("RegistrarService", "set discoverable=" + enable + ", explorers=" + String.valueOf(list == null ? null : new HashSet(list)), null);
        try {
            if (enable) {
                DeviceManager.logOutcome("Start discoverable", DeviceManager.changeDiscoverability(list == null ? DeviceManager.getExplorerIds() : list, true));
            } else {
                DeviceManager.logOutcome("Stop discoverable", DeviceManager.changeDiscoverability(list == null ? DeviceManager.getExplorerIds() : list, false));
            }
        }
        catch (IllegalStateException ex) {
            throw new TException("Fail to change discoverability of the explorers", ex);
        }
    }

    @Override
    public final void refreshLocalService(final Endpoint endpoint, final List<String> list) {
        // The store singleton is created on first use.
        if (RegistrarStore.instance == null) {
            RegistrarStore.instance = new RegistrarStore();
        }
        final RegistrarStore store = RegistrarStore.instance;
        final StringBuilder sb = new StringBuilder();
        sb.append("Associate data exporter :");
        sb.append(endpoint);
        Logger.info("RegistrarStore", sb.toString(), null);
        if (list == null || endpoint == null) {
            throw new IllegalArgumentException("Data Provider or Data Exporter cannot be null");
        }
        store.providersByExporter.put(endpoint, list);
        for (final String provider : list) {
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("Adding data provider :");
            sb2.append(provider);
            Logger.info("RegistrarStore", sb2.toString(), null);
            store.exportersByProvider.put(provider, endpoint);
        }
    }

    @Override
    public final void replaceLocalService(final Endpoint endpoint, final List<String> list, final boolean force) throws TException {
        try {
            DeviceManager.search(list, force);
        }
        catch (IllegalStateException ex) {
            if (list != null) {
                throw new TException("Search for all devices on explorers failed", ex);
            }
            final StringBuilder sb = new StringBuilder();
            sb.append("Full search on SearchAll that ran into a problem on an individual explorer: ");
            sb.append(ex.getMessage());
            Logger.info("RegistrarService", sb.toString(), null);
        }
    }

    @Override
    public final void unpublishLocalService(final Endpoint endpoint) throws TException {
        final Device2 localDevice = ConnectionClickListener.getLocalDevice();
        if (localDevice == null || endpoint == null) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Invalid service input for registerServiceInternal. localDevice: ");
            String uuid;
            if (localDevice == null) {
                uuid = "nullDevice";
            }
            else {
                uuid = localDevice.uuid;
            }
            sb.append(uuid);
            sb.append(", description : ");
            String description;
            if (endpoint == null) {
                description = "nullDescription";
            }
            else {
                description = endpoint.sid;
            }
            sb.append(description);
            Logger.error("RegistrarService", sb.toString(), null);
            return;
        }
        final String sid = endpoint.sid;
        final StringBuilder sb2 = new StringBuilder();
        sb2.append("Trying to deRegister ");
        sb2.append(sid);
        Logger.info("RegistrarService", sb2.toString(), null);
        if (this.systemServices.containsKey(sid)) {
            final StringBuilder sb3 = new StringBuilder();
            sb3.append("Don't deregister system service=");
            sb3.append(sid);
            Logger.debug("RegistrarService", sb3.toString(), null);
            return;
        }
        // takenNames is not a concurrent set, so it is changed only while its own monitor is held.
        synchronized (this.takenNames) {
            this.takenNames.remove(sid);
        }
        this.registeredServices.remove(sid);
        final ServiceEntry serviceEntry = (ServiceEntry) this.appServices.remove(sid);
        final StringBuilder sb4 = new StringBuilder();
        sb4.append("remove service from discovery manager, sid=");
        sb4.append(sid);
        Logger.debug("RegistrarService", sb4.toString(), null);
        // Listeners hear of the removal only when an app entry existed. A second deregistration of
        // the same sid finds nothing and sends nothing.
        if (serviceEntry != null) {
            this.notifyCallbacks(new ServiceCallback(localDevice, serviceEntry));
        }
    }

    @Override
    public final ArrayList getLocalServices() throws TException {
        final DiscoveryStore deviceRegistry = this.deviceRegistry;
        synchronized (deviceRegistry) {
            final ArrayList<DeviceServices> list = new ArrayList<DeviceServices>();
            for (final DeviceServicesRecord deviceServicesRecord : (Collection<DeviceServicesRecord>) deviceRegistry.cache.values()) {
                list.add(new DeviceServices(deviceServicesRecord.getRecordIfEnabled(false), deviceServicesRecord.getAllConnections()));
            }
            return list;
        }
    }

    @Override
    public final synchronized void stop() {
        Logger.info("RegistrarService", "Stopping Register Service", null);
        this.discoverable = false;
        this.appServices.clear();
        synchronized (this.stateHolder) {
            this.stateHolder.state = new DiscoveryState();
            this.stateHolder.active = false;
        }
        this.callbackCache.removeAllConnections();
    }

    @Override
    public final Endpoint reregisterLocalService(final Endpoint endpoint, final List<String> list) throws TException {
        if (endpoint == null) {
            throw new TException("Cannot register null service description");
        }
        if (this.systemServices.containsKey(endpoint.sid)) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Cannot register taken system service names. Service name :");
            sb.append(endpoint.sid);
            throw new TException(sb.toString());
        }
        if (ConnectionClickListener.isCallbackService(endpoint)) {
            final StringBuilder sb2 = new StringBuilder();
            sb2.append("Cannot register service with callback name. Service name :");
            sb2.append(endpoint.sid);
            throw new TException(sb2.toString());
        }
        // Any security flag or an access level other than 0, 1 or 2 needs the secure session feature
        if (endpoint.security != 0 || (endpoint.accessLevel != 0 && endpoint.accessLevel != 1 && endpoint.accessLevel != 2)) {
            // Example: an endpoint with security 0 and accessLevel 3 passes this check only when
            // the ClientSession service is present.
            if (!TransportRegistry.getInstance().hasService(ClientSession.class)) {
                throw new TException("Security not supported, cannot register service requiring Security");
            }
        }
        if (this.callbacks.containsKey(endpoint.sid)) {
            final Discoverable discoverable = (Discoverable) this.callbacks.get(endpoint.sid);
            final String currentAppId = currentAppId();
            if (currentAppId != null && currentAppId.equals(discoverable.getName())) {
                final Endpoint description = discoverable.getDescription();
                this.registerServiceInternal(list, description, discoverable.getName());
                // notifyAll needs the Discoverable's monitor, so it runs inside this block.
                // Threads waiting on that object are woken once the service has been registered.
                synchronized (discoverable) {
                    discoverable.notifyAll();
                    return description;
                }
            }
            throw new TException("Can't register service, caller registering the service is different from the service parsed from whisperplay.xml");
        }
        // appData is sanitized before storing, so the stored and the returned endpoint carry the
        // same cleaned value.
        endpoint.appData = ConnectionClickListener.sanitize(endpoint.appData, "RegistrarService");
        this.registeredServices.put(endpoint.sid, endpoint);
        this.registerServiceInternal(list, endpoint, currentAppId());
        return endpoint;
    }

    @Override
    public final synchronized void start() {
        this.discoverable = true;
        this.discoveryManager.startDiscovery();
    }

    @Override
    public final TProcessor createSubscriber() {
        return new DiscoveryServiceProcessor<>(this);
    }

    @Override
    public final Endpoint getRegistrarDescription() {
        return RegistrarService.registrarDescription;
    }

    @Override
    public final ArrayList getRemoteServices() throws TException {
        return this.deviceRegistry.getLocalServices();
    }

    @Override
    public final void setDevices(final List<Device2> list) throws TException {
        try {
            this.discoveryManager.verifyConnectivity(list);
        }
        catch (Exception ex) {
            Logger.error("RegistrarService", "Exception in Connectivity Verifier", ex);
        }
    }

    // lookupType 1 reads the device from the registry, 2 from the second discovery manager
    public final ServiceInfo createServiceInfo(final String uuid, final int lookupType) throws TException {
        // Status 0 is set together with its isset flag before any lookup, so it is present on
        // every result this method returns.
        final ServiceInfo serviceInfo = new ServiceInfo();
        final Device2 localDevice = ConnectionClickListener.getLocalDevice();
        serviceInfo.status = 0;
        serviceInfo.issetVector[0] = true;
        serviceInfo.localDevice = localDevice;
        Device2 device = null;
        // lookupType is made zero-based. Type 1 (index 0) reads the registry through getDevice,
        // which throws on an unknown uuid. Type 2 (index 1) copies the DM2 snapshot and throws
        // when it is missing. Any other type leaves device null without an error.
        final int index = lookupType - 1;
        if (index != 0) {
            if (index == 1) {
                final DiscoveryManager.ServiceMerger merger = this.discoveryManager.discoveryManager2.merger;
                // The new Device2 is built from the snapshot while devicesLock is held, so the
                // snapshot cannot change mid-copy.
                synchronized (merger.devicesLock) {
                    final DiscoveryManager.ServiceMerger.DeviceSnapshot deviceSnapshot = (DiscoveryManager.ServiceMerger.DeviceSnapshot) merger.devices.get(uuid);
                    if (deviceSnapshot != null) {
                        device = new Device2(deviceSnapshot.device);
                    }
                }
                if (device == null) {
                    final StringBuilder sb = new StringBuilder();
                    sb.append("No device in DM2 with uuid=");
                    sb.append(uuid);
                    throw new TException(sb.toString());
                }
            }
        } else {
            device = this.getDevice(uuid);
        }
        serviceInfo.device = device;
        final DiscoveryStore deviceRegistry = this.deviceRegistry;
        final String servicesHash;
        synchronized (deviceRegistry) {
            // The services hash is computed under the registry monitor, so it reflects one
            // consistent state of the cache.
            servicesHash = DiscoveryStore.computeHash(deviceRegistry.getLocalServices());
        }
        serviceInfo.servicesHash = servicesHash;
        return serviceInfo;
    }

    @Override
    public final ArrayList getAllServices() throws TException {
        return DeviceManager.getExplorerIds();
    }

    @Override
    public final ArrayList listDevices() {
        final DiscoveryStore deviceRegistry = this.deviceRegistry;
        synchronized (deviceRegistry) {
            final ArrayList<DeviceServices> list = new ArrayList<DeviceServices>();
            for (final Map.Entry deviceServicesRecord : (Set<Map.Entry>) ((Map) deviceRegistry.cache).entrySet()) {
                Device2 device;
                synchronized (deviceRegistry) {
                    device = deviceRegistry.getDeviceFromEntry(deviceServicesRecord);
                }
                if (device != null) {
                    final ArrayList services = ((DeviceServicesRecord) deviceServicesRecord.getValue()).getAllConnections();
                    list.add(new DeviceServices(device, DiscoveryStore.filterServices(device, services)));
                }
            }
            return list;
        }
    }

    @Override
    public final DeviceCallback createDataExporter(final String name, final String channel, final int accessLevel, final short version, final int security) throws TException {
        final ArrayList<String> channels = new ArrayList<String>();
        channels.add(channel);
        final Endpoint whisperLinkDescription = RegistrarService.whisperLinkDescription;
        final Endpoint endpoint = new Endpoint(whisperLinkDescription);
        final StringBuilder sb = new StringBuilder();
        sb.append("wlink_cb_");
        final long callbackCounter;
        // The read and increment happen together under the factory lock, so two concurrent calls
        // never get the same number.
        synchronized (factory) {
            callbackCounter = RegistrarService.callbackCounter;
            RegistrarService.callbackCounter = 1L + callbackCounter;
        }
        sb.append(callbackCounter);
        String suffix;
        if (ViewFinder.isEmpty(name)) {
            suffix = "";
        }
        else {
            suffix = "_" + name;
        }
        sb.append(suffix);
        endpoint.sid = sb.toString();
        endpoint.accessLevel = accessLevel;
        // Each value is paired with its isset flag, as Thrift structs expect: index 0 goes with
        // accessLevel, 3 with version and 1 with security.
        endpoint.issetVector[0] = true;
        endpoint.version = version;
        endpoint.issetVector[3] = true;
        endpoint.security = security;
        endpoint.issetVector[1] = true;
        this.registerServiceInternal(channels, endpoint, currentAppId());
        this.deviceRegistry.addService(endpoint, ConnectionClickListener.getLocalDevice());
        final DeviceCallback deviceCallback = new DeviceCallback(endpoint, ConnectionClickListener.getLocalDevice());
        // The returned callback records the channel it was registered on.
        deviceCallback.commChannelId = channel;
        return deviceCallback;
    }

    @Override
    public final void publishLocalService(final Endpoint endpoint, final List<String> list) throws TException {
        for (final String channel : list) {
        }
        // Delegates to replaceLocalService with force set, so this runs a device search on the
        // explorers in list.
        this.replaceLocalService(endpoint, list, true);
    }

    @Override
    public final ServiceInfo getSubscriptionByName(final String uuid) throws TException {
        return this.createServiceInfo(uuid, 2);
    }

    @Override
    public final void withdrawLocalService(final Endpoint endpoint) {
        if (RegistrarStore.instance == null) {
            RegistrarStore.instance = new RegistrarStore();
        }
        final RegistrarStore store = RegistrarStore.instance;
        final StringBuilder sb = new StringBuilder();
        sb.append("removeDataExporter :");
        sb.append(endpoint);
        Logger.info("RegistrarStore", sb.toString(), null);
        final Iterator<String> iterator = ((List<String>) store.providersByExporter.get(endpoint)).iterator();
        while (iterator.hasNext()) {
            store.exportersByProvider.remove(iterator.next());
        }
        store.providersByExporter.remove(endpoint);
    }

    @Override
    public final void clearUserListener(final DeviceCallback deviceCallback) throws TException {
        this.removeCallback(deviceCallback.callbackService.sid);
    }

    public final void removeCallback(final String sid) {
        // Clears the sid from appServices and from the local device's record in deviceRegistry.
        // registeredServices and takenNames are left as they are.
        this.appServices.remove(sid);
        this.deviceRegistry.removeService(ConnectionClickListener.getLocalUuid(), sid);
    }

    /**
     * Handles a device learned from an incoming connection. Only a device with a uuid and exactly
     * one route goes on. A null device, a missing uuid, zero routes and several routes each add 1
     * to their own counter metric and log a warning.
     */
    public final void processDeviceFromConnection(final Device2 device, final String sid) {
        final DeviceManager deviceManager = this.discoveryManager;
        final Logger.Metric.Type counter = Logger.Metric.Type.COUNTER;
        Explorer explorer = null;
        boolean singleRoute;
        if (device == null) {
            Logger.record(null, "DEVICE_FROM_CONNECTION_NULL", counter, 1.0);
            Logger.warn("DiscoveryManager", "Remote device is null", null);
            singleRoute = false;
        } else if (device.uuid == null) {
            Logger.record(null, "DEVICE_FROM_CONNECTION_NO_UUID", counter, 1.0);
            Logger.warn("DiscoveryManager", "Remote device has no UUID", null);
            singleRoute = false;
        } else if (device.routeCount() == 0) {
            Logger.record(null, "DEVICE_FROM_CONNECTION_NO_ROUTES", counter, 1.0);
            Logger.warn("DiscoveryManager", "Remote device has no routes :" + device.uuid, null);
            singleRoute = false;
        } else if (device.routeCount() == 1) {
            singleRoute = true;
        } else {
            Logger.record(null, "DEVICE_FROM_CONNECTION_MULTIPLE_ROUTES", counter, 1.0);
            Logger.warn("DiscoveryManager", "Remote device has multiple routes :" + ConnectionClickListener.describe(device), null);
            singleRoute = false;
        }
        if (singleRoute) {
            // With exactly one route, the first key of routes is that route's channel id.
            final String channel = (String) device.routes.keySet().iterator().next();
            final HashSet explorers = DeviceManager.getExplorersForChannel(channel);
            // A channel with no explorer is logged and dropped, and no exchange is started.
            if (explorers.size() == 0) {
                Logger.info("DiscoveryManager",
                        "Could not process device found from connection as channel :" + channel
                        + " is not related to any explorer.", null);
            } else {
                // On "inet" the mdns explorer is preferred when several explorers serve the channel
                if (explorers.size() > 1 && "inet".equals(channel)) {
                    // The loop stops at the "mdns" explorer. If none matches, explorer ends up as
                    // the last one iterated, which depends on HashSet order.
                    final Iterator iterator = explorers.iterator();
                    while (iterator.hasNext()) {
                        explorer = (Explorer) iterator.next();
                        if ("mdns".equals(explorer.getExplorerId())) {
                            break;
                        }
                    }
                } else {
                    explorer = (Explorer) explorers.iterator().next();
                }
                // The service exchange runs on the named pool, off the caller's thread, and
                // carries the sid and channel along.
                ThreadPools.execute("DiscoveryManager_SvcExchng", deviceManager.new ServiceExchangeTask(device, explorer, sid, channel));
            }
        }
    }

    @Override
    public final synchronized void reset() {
    }

    /**
     * Opens a client transport to a service registered on this device. An unregistered sid logs an
     * error and returns null. The memory factory is tried first when the entry lists "memory".
     * Otherwise the first channel in registration order that has a factory is used.
     */
    public final ClientTransport createTransport(final String sid) throws TTransportException {
        final ServiceEntry serviceEntry = (ServiceEntry) this.appServices.get(sid);
        if (serviceEntry == null) {
            final StringBuilder sb = new StringBuilder();
            sb.append("Service Id is not registered :");
            sb.append(sid);
            Logger.error("RegistrarService", sb.toString(), null);
            return null;
        }
        ChannelFactory channelFactory;
        if (serviceEntry.memoryChannel) {
            channelFactory = TransportRegistry.getInstance().findFactory(null, "memory");
        }
        else {
            channelFactory = null;
        }
        // Example: for channels ["memory","inet"], the memory factory is tried first. If that
        // gives null, the loop tries "memory" again and then "inet".
        if (channelFactory == null) {
            for (final String channel : serviceEntry.channels) {
                channelFactory = TransportRegistry.getInstance().findFactory(null, channel);
                if (channelFactory != null) {
                    break;
                }
            }
        }
        final StringBuilder sb2 = new StringBuilder();
        sb2.append("Obtained internal channel :");
        sb2.append(channelFactory.getName());
        Logger.debug("RegistrarService", sb2.toString(), null);
        ClientTransport transport;
        // A service flagged with INTERNAL_ENCRYPTION gets newClient and all others get
        // connectClient, both with the same arguments.
        if (Flags.hasFlag(serviceEntry.description.security, EncryptionType.INTERNAL_ENCRYPTION)) {
            transport = channelFactory.newClient(0, sid);
        }
        else {
            transport = channelFactory.connectClient(0, sid);
        }
        // Memory transports are returned as they are. For any other transport, an AUTHENTICATED
        // service with ClientSession available gets that service's session in its place. Otherwise
        // the transport is wrapped in a WhisperLinkTransport.
        if (transport != null && !(transport instanceof MemoryTransport)) {
            final StringBuilder sb3 = new StringBuilder();
            sb3.append("Wrapping internal transport for: ");
            sb3.append(serviceEntry.description);
            Logger.debug("RegistrarService", sb3.toString(), null);
            final boolean authenticated = Flags.hasFlag(serviceEntry.description.security, EncryptionType.AUTHENTICATED);
            final boolean sessionSupported = TransportRegistry.getInstance().hasService(ClientSession.class);
            if (authenticated && sessionSupported) {
                transport = TransportRegistry.getInstance().getService(ClientSession.class).getSession();
            }
            else {
                transport = new WhisperLinkTransport(transport, null, null, null, null, true, null, null, null, true, null, 0, null, null, null);
            }
        }
        return transport;
    }

    @Override
    public final Device2 getDevice(final String uuid) throws TException {
        final Device2 device = this.deviceRegistry.getDevice(uuid, true);
        if (device == null) {
            final StringBuilder sb = new StringBuilder();
            sb.append("No device found with the input uuid=");
            sb.append(uuid);
            throw new TException(sb.toString());
        }
        return device;
    }

    /**
     * Delivers one event to every registered listener through callbackCache. The instance lock
     * means deliveries from this method and invokeServiceRemovedCallback never interleave.
     */
    public final synchronized void notifyCallbacks(final DeviceConnection.ClientCallback clientCallback) {
        final Set callbackSet = this.callbackCache.getRegisteredServices();
        final StringBuilder sb = new StringBuilder();
        sb.append("Invoke callback, number of callbacks=");
        sb.append(callbackSet.size());
        Logger.debug("RegistrarService", sb.toString(), null);
        final Iterator<DeviceCallback> iterator = ((Set<DeviceCallback>) callbackSet).iterator();
        while (iterator.hasNext()) {
            this.callbackCache.invokeCallback(iterator.next(), clientCallback);
        }
    }

    /**
     * Forwards force to announceRecords, and only while the service is started.
     */
    public final synchronized void announceDiscoveryRecords(final boolean force) {
        Logger.debug("RegistrarService", "announce discovery records: started=" + this.discoverable + ",force=" + force, null);
        if (this.discoverable) {
            this.discoveryManager.announceRecords(force);
        }
    }

    /**
     * Records a ServiceEntry for the sid, replacing any earlier entry. memoryChannel is true when
     * any channel equals "memory". The given channels list is stored as it is, not copied.
     */
    public final void registerServiceInternal(final List<String> channels, final Endpoint endpoint, final String appId) {
        boolean memoryChannel = false;
        Logger.info("RegistrarService", String.format("Registering service %s from package %s", new Object[] { endpoint.sid, appId }), null);
        final ConcurrentHashMap appServices = this.appServices;
        final String sid = endpoint.sid;
        for (final String channel : channels) {
            if (channel.equals("memory")) {
                memoryChannel = true;
                break;
            }
        }
        appServices.put(sid, new ServiceEntry(endpoint, channels, memoryChannel, appId));
    }

    /**
     * Tells listeners that a service was lost on a device. All three arguments and the explorer id
     * must be present. A null explorer id logs an error and sends nothing. With missing arguments,
     * the error names each one in order; for example, a null explorer and a null device give "
     * Explorer Device".
     */
    public final void invokeServiceRemovedCallback(final Explorer explorer, final Endpoint endpoint, final Device2 device) {
        if (explorer != null && endpoint != null && device != null) {
            final String explorerId = explorer.getExplorerId();
            if (explorerId == null) {
                final StringBuilder sb = new StringBuilder();
                sb.append("Invalid service input for invokeServiceRemovedCallback. device: ");
                sb.append(device.uuid);
                sb.append(", description : ");
                sb.append(endpoint.sid);
                Logger.error("RegistrarService", sb.toString(), null);
            } else {
                final ServiceRemovedListener serviceLostCallback = new ServiceRemovedListener(device, endpoint, explorerId);
                final String uuid = device.uuid;
                final String sid = endpoint.sid;
                // Held for the whole loop on the same lock as notifyCallbacks, so events reach
                // listeners one batch at a time.
                synchronized (this) {
                    for (final DeviceCallback deviceCallback : (Set<DeviceCallback>) this.callbackCache.getRegisteredServices()) {
                        // The check depends only on uuid and sid, so within one call it gives the
                        // same answer for every listener.
                        if (!this.shouldInvokeCallback(uuid, sid)) {
                            Logger.debug("RegistrarService",
                                    "Registrar callback skipped, callback=" + ConnectionClickListener.describeCallback(deviceCallback) + " for device :" + uuid, null);
                            continue;
                        }
                        this.callbackCache.invokeCallback(deviceCallback, serviceLostCallback);
                    }
                }
            }
            return;
        }
        final StringBuffer buffer = new StringBuffer();
        if (explorer == null) {
            buffer.append(" Explorer");
        }
        if (endpoint == null) {
            buffer.append(" Description");
        }
        if (device == null) {
            buffer.append(" Device");
        }
        final StringBuilder sb2 = new StringBuilder();
        sb2.append("Illegal arguments to serviceLost:");
        sb2.append(buffer.toString());
        Logger.error("RegistrarService", sb2.toString(), null);
    }

    // "amzn.aiv" services get no callback while the device is reachable over a system channel
    public final boolean shouldInvokeCallback(final String uuid, final String sid) {
        final boolean startsWith = sid.startsWith("amzn.aiv");
        boolean invoke = true;
        if (startsWith) {
            final HashSet<String> systemChannels = RegistrarService.SYSTEM_CHANNELS;
            Device2 device = null;
            // A RuntimeException from the lookup is logged and treated as an unknown device, which
            // leaves invoke true.
            try {
                device = this.discoveryManager.registry.getDevice(uuid, true);
            } catch (RuntimeException ex) {
                final StringBuilder sb = new StringBuilder();
                sb.append("Exception when attempting to get the latest device and invoke hacked callback :");
                sb.append(ex.getMessage());
                Logger.warn("RegistrarService", sb.toString(), null);
            }
            // Any route on a system channel vetoes the callback. For example, a device with routes
            // on "inet" and another channel gives false.
            if (device != null && device.routeCount() != 0) {
                final Iterator<String> iterator = device.routes.keySet().iterator();
                while (iterator.hasNext()) {
                    if (systemChannels.contains((String) iterator.next())) {
                        invoke = false;
                        break;
                    }
                }
            }
        }
        return invoke;
    }

    /**
     * Shuts discovery down in three stages. Each explorer is stopped, and failures are only
     * logged. Then DM2's pending ids are reset to "inet" and "cloud" and removals are processed.
     * Last, the connectivity verifier is stopped.
     */
    public final void stopDiscovery() {
        Logger.debug("RegistrarService", "stop discovery", null);
        final DeviceManager deviceManager = this.discoveryManager;
        Logger.debug("DiscoveryManager", "Stopping explorers", null);
        for (final Explorer explorer : (Collection<Explorer>) DeviceManager.getExplorers()) {
            if (explorer != null) {
                try {
                    explorer.stop();
                } catch (Throwable ex) {
                    Logger.debug("DiscoveryManager", "Fail to stop the explorer", ex);
                }
            }
        }
        final DiscoveryManager discoveryManager2 = deviceManager.discoveryManager2;
        Logger.info("DiscoveryManager2", "stop", null);
        // pendingServiceIds is reset and processRemovals runs under DM2's lock, so processRemovals
        // sees exactly these two ids pending.
        synchronized (discoveryManager2.lock) {
            discoveryManager2.pendingServiceIds.clear();
            discoveryManager2.pendingServiceIds.add("inet");
            discoveryManager2.pendingServiceIds.add("cloud");
            discoveryManager2.processRemovals();
        }
        final ConnectivityVerifier connectivityVerifier = deviceManager.connectivityVerifier;
        // The running flag makes a second stop a logged no-op.
        if (!connectivityVerifier.running) {
            Logger.warn("ConnectivityVerifier", "Already stopped, don't stop again", null);
        } else {
            connectivityVerifier.running = false;
            final DeviceLostVerifier lostVerifier = connectivityVerifier.lostVerifier;
            synchronized (lostVerifier) {
                final Thread dispatcherThread = lostVerifier.dispatcherThread;
                if (dispatcherThread != null) {
                    // The dispatcher is interrupted and then joined with a timeout, so stopping
                    // cannot hang on it. If the stopping thread is itself interrupted while
                    // waiting, its interrupt status is restored before the executor is shut down.
                    dispatcherThread.interrupt();
                    try {
                        lostVerifier.dispatcherThread.join(DeviceLostVerifier.JOIN_TIMEOUT);
                    } catch (InterruptedException ex) {
                        Logger.warn("DeviceLostVerifier", "Interrupted while waiting for dispatcher to quit", null);
                        Thread.currentThread().interrupt();
                    }
                }
                lostVerifier.executor.shutdown(DeviceLostVerifier.SHUTDOWN_TIMEOUT, DeviceLostVerifier.JOIN_TIMEOUT);
            }
            // Same interrupt, join and shutdown sequence for the found verifier.
            final DeviceFoundVerifier foundVerifier = connectivityVerifier.foundVerifier;
            synchronized (foundVerifier) {
                final Thread dispatcherThread = foundVerifier.dispatcherThread;
                if (dispatcherThread != null) {
                    dispatcherThread.interrupt();
                    try {
                        foundVerifier.dispatcherThread.join(DeviceFoundVerifier.JOIN_TIMEOUT);
                    } catch (InterruptedException ex) {
                        Logger.warn("DeviceFoundVerifier", "Interrupted while waiting for dispatcher to quit", null);
                        Thread.currentThread().interrupt();
                    }
                }
                foundVerifier.executor.shutdown(DeviceFoundVerifier.SHUTDOWN_TIMEOUT, DeviceFoundVerifier.JOIN_TIMEOUT);
            }
        }
    }

    @Override
    public final void setDeviceList(final ArrayList list) throws TException {
        try {
            DeviceManager.cancelSearch(list);
        }
        catch (IllegalStateException ex) {
            throw new TException("Fail to cancel search on explorers", ex);
        }
    }

    @Override
    public final Class<?>[] getSupportedInterfaces() {
        return new Class[] { DiscoveryProtocol.class, RouteService.class };
    }

    @Override
    public final ArrayList findServices(final ServiceFilter serviceFilter) throws TException {
        ServiceFilter serviceFilter2 = serviceFilter;
        if (serviceFilter2 == null) {
            serviceFilter2 = new ServiceFilter();
        }
        // Example: includeInactive true with its isset flag false still gives stateFilter true, so
        // inactive records are skipped.
        final boolean stateFilter = !serviceFilter2.issetVector[0] || !serviceFilter2.includeInactive;
        final DiscoveryStore deviceRegistry = this.deviceRegistry;
        final String sid = serviceFilter2.sid;
        synchronized (deviceRegistry) {
            final ArrayList<Device2> list = new ArrayList<Device2>();
            for (final Map.Entry entry : (Set<Map.Entry>) ((Map) deviceRegistry.cache).entrySet()) {
                final DeviceServicesRecord deviceServicesRecord = (DeviceServicesRecord) entry.getValue();
                final Device2 device = deviceServicesRecord.getRecordIfEnabled(stateFilter);
                if (device == null) {
                    continue;
                }
                if (ViewFinder.isEmpty(sid)) {
                    list.add(device);
                }
                else {
                    Endpoint endpoint = null;
                    // The record's entries are read under the record's own monitor as well as the
                    // registry's.
                    synchronized (deviceServicesRecord) {
                        if (!stateFilter || deviceServicesRecord.hasEnabledService()) {
                            endpoint = (Endpoint) deviceServicesRecord.entries.get(sid);
                        }
                    }
                    if (endpoint == null || !ConnectionClickListener.isVisible(endpoint, ConnectionClickListener.computeScope(device, ConnectionClickListener.getLocalDevice()))) {
                        continue;
                    }
                    list.add(device);
                }
            }
            return list;
        }
    }

    @Override
    public final ArrayList queryServices(final ServiceFilter serviceFilter) throws TException {
        final Device2 device = serviceFilter.device;
        if (device == null) {
            throw new TException("Device cannot be null");
        }
        final ArrayList<Endpoint> list = new ArrayList<Endpoint>(1);
        final String uuid = device.uuid;
        final Endpoint endpoint = this.deviceRegistry.getService(uuid, serviceFilter.sid);
        if (endpoint != null) {
            list.add(endpoint);
        }
        else {
            final StringBuilder sb = new StringBuilder();
            sb.append("service can't be found on device=");
            sb.append(uuid);
            sb.append(", sid=");
            sb.append(serviceFilter.sid);
            Logger.debug("RegistrarService", sb.toString(), null);
        }
        return list;
    }

    @Override
    public final List<Endpoint> getServicesForDevice(final Device2 device2) {
        final List<Endpoint> services = this.deviceRegistry.getServices(device2.uuid);
        if (ConnectionClickListener.isLocalDevice(device2)) {
            services.addAll(this.registeredServices.values());
        }
        else {
            return DiscoveryStore.filterServices(device2, services);
        }
        return services;
    }

    @Override
    public final ServiceInfo getSubscriptionById(final String uuid) throws TException {
        return this.createServiceInfo(uuid, 1);
    }

    @Override
    public final void disconnect() throws TException {
        final DeviceManager deviceManager = this.discoveryManager;
        Logger.debug("DiscoveryManager", "clearExternalDevices()", null);
        final DiscoveryStore registry = deviceManager.registry;
        synchronized (registry) {
            final String localUuid = ConnectionClickListener.getLocalUuid();
            // The local record is taken out, the cache cleared and the record put back, all under
            // the registry monitor. No reader sees the cache without the local entry.
            final DeviceServicesRecord localRecord = (DeviceServicesRecord) registry.cache.remove(localUuid);
            registry.cache.clear();
            registry.cache.put(localUuid, localRecord);
        }
        for (final String explorerId : (ArrayList<String>) DeviceManager.getExplorerIds()) {
            final Explorer explorer = DeviceManager.getExplorer(explorerId);
            if (explorer != null) {
                explorer.pause();
            }
        }
    }

    @Override
    public final Object getServiceObject() {
        return this;
    }

    /**
     * One service registered on this device: its endpoint, its channels, whether "memory" is among
     * them, and the owning app id. createTransport and getDeviceAlias read it.
     */
    public static final class ServiceEntry {
        public Endpoint description;
        public List<String> channels;
        public boolean memoryChannel;
        public String appId;

        public ServiceEntry(final Endpoint description, final List<String> channels, final boolean memoryChannel, final String appId) {
            this.description = description;
            this.channels = channels;
            this.memoryChannel = memoryChannel;
            this.appId = appId;
        }
    }
}
