/*
 * Opens and caches a Thrift service client to an endpoint on the local device or a remote device.
 * It picks and wraps a transport and turns connection failures into typed WPTException codes. A
 * connect call runs through connectWithMetrics, which counts attempts and outcomes, into
 * connectWithFailover, which loops over connectOnce. connectOnce builds a ConnectionContext, gets
 * a transport from createTransport, opens it and asks the stored factory for a client. Failures
 * pass through handleConnectionError and handleFailureResponse, and the exception type they throw
 * tells the loop to retry the same transport, exclude it and try another, or give up. The cached
 * client, transport, chosen channel and negotiated protocol are shared instance state, read and
 * changed under the object's monitor by the public connect and close methods.
 */
package transport2;

import app.discovery.BitFlag;
import app.discovery.Device2;
import app.discovery.DeviceCallback;
import app.discovery.DeviceService;
import app.discovery.DiscoveryServiceClient;
import app.discovery.EncryptionType;
import app.discovery.Endpoint;
import app.discovery.Route;
import app.discovery.ServiceInfo;

import util.ViewFinder;

import flags.Flags;
import registry.TransportRegistry;
import transport.BridgeTransport;
import transport.ClientSession;
import transport.MemoryTransport;
import transport.TransportConfig;
import transport.TransportFactory;
import transport.TransportProperties;
import transport.TransportChannel;
import transport.TransportUtils;
import transport.WhisperLinkTransport;
import transport.WrappedTransport;

import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;

import wire.ClientTransport;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;

/**
 * N is the client type handed back to callers and T the type the factory builds; results are cast
 * to N unchecked, so the factory's clients must also be usable as N.
 */
public final class DeviceConnection<N, T extends TServiceClient> {
    /**
     * Substrings that handleConnectionError looks for in a failure's message; the first one found
     * marks the device unreachable and yields WPTException type 2, which lets connectWithFailover
     * move to another transport when no channel was pinned.
     */
    public static final String[] unreachableErrorCodes =
            new String[]{"ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED"};
    /**
     * Cached client; while it is non-null, connectWithFailover returns it without opening
     * anything, and close resets it to null.
     */
    public N client;
    /**
     * Transport opened by the latest connectOnce; close closes it and sets it to null.
     */
    public ClientTransport transport;
    /**
     * Name of the transport chosen by the latest createTransport, or the requested channel when
     * none could be opened; used in metric keys and added to the excluded set on fail-over.
     */
    public String channel;
    /**
     * Protocol handed to connectOnce; reset to null at the start of each connect and replaced by
     * handleFailureResponse when the peer answers 501 and lists another protocol it accepts.
     */
    public String protocol;
    /**
     * Remote target device, or null when the target is the local device, since initialize turns a
     * local device into null.
     */
    public Device2 device;
    public Endpoint description;
    /**
     * Second part of every metric key: the registry's local device id for a local endpoint,
     * otherwise the endpoint's sid.
     */
    public String deviceId;
    public TServiceClientFactory<T> clientFactory;
    /**
     * Ordered channel names that connectFiltered tries one by one; null when no list or an empty
     * list was given.
     */
    public ArrayList channels;
    /**
     * Gates every Logger.record call; the DeviceCallback constructor never sets it, so it stays
     * false there, while the other constructors set it to true.
     */
    public boolean metricsEnabled;

    /**
     * Builds a connection without a channel list, so connectFiltered always falls back to one
     * unfiltered connect.
     */
    public DeviceConnection(final Device2 device, final Endpoint description,
            final TServiceClientFactory<T> clientFactory) {
        this(device, description, clientFactory, null);
        metricsEnabled = true;
    }

    /**
     * Rejects a null device or endpoint before initialize runs; the factory and channel list are
     * not checked here.
     */
    public DeviceConnection(final Device2 device, Endpoint description,
            final TServiceClientFactory clientFactory, final ArrayList channels) {
        super();
        if (device == null) {
            throw new IllegalArgumentException("Input Device is null");
        }
        if (description == null) {
            throw new IllegalArgumentException("Input Description is null");
        }
        initialize(device, description, clientFactory, channels);
        metricsEnabled = true;
    }

    /**
     * Builds a connection with no device, which initialize and createTransport treat as a local
     * target, using a discovery-service client factory.
     */
    public DeviceConnection(final Endpoint description,
            final DiscoveryServiceClient.ClientFactory clientFactory) {
        super();
        this.initialize(null, description, clientFactory, null);
        this.metricsEnabled = true;
    }

    /**
     * Takes the device and endpoint from the callback; metricsEnabled keeps its default false, so
     * this connection records no metrics.
     */
    public DeviceConnection(final DeviceCallback obj,
            TServiceClientFactory<T> clientFactory) {
        if (obj == null) {
            throw new IllegalArgumentException("Input DeviceCallback is null");
        }
        if (obj.callbackService == null) {
            throw new IllegalArgumentException("Input DeviceCallback has null description");
        }
        if (clientFactory == null) {
            throw new IllegalArgumentException(
                    "Input TServiceClientFactory<T> is null");
        }
        this.initialize(obj.device, obj.callbackService, clientFactory, null);
    }

    /**
     * Only logs when nothing is open; otherwise it closes and drops the transport, and clearing
     * the client makes the next connect build a new one.
     */
    public final synchronized void close() {
        Logger.info("Connection",
               "calling Connection.close for device() "
                        + ConnectionClickListener.describe(this.device), null);
        if (transport != null) {
            ClientTransport transport1 = transport;
            transport1.close();
            transport = null;
        }
        client = null;
    }

    /**
     * Connects with no pinned channel, no options and a zero timeout value, or returns the cached
     * client if one exists.
     */
    public final synchronized N connect() throws TException {
        return (N) this.connectWithMetrics(null, 0, null);
    }

    /**
     * Passes timeSinceStartMs down to createTransport. There it becomes the transport's connect
     * timeout, with negatives clamped to 0, and also its read timeout when no options apply.
     */
    public final synchronized N connectAt(int timeSinceStartMs) throws TException {
        return (N) this.connectWithMetrics(null, timeSinceStartMs, null);
    }

    public final synchronized Object connect(ConnectionOptions options) throws TException {
        return connectFiltered(options);
    }

    public final synchronized Object connectFiltered(ConnectionOptions options)
            throws TException {
        // Filtering applies only when options.filter equals FILTERED_CHANNELS and a non-empty
        // channel list was stored; otherwise one unfiltered connect is made with the options.
        if (("FILTERED_CHANNELS".equals(options.filter))
                && channels != null && !channels.isEmpty()) {
            Iterator iterator = channels.iterator();
            TException tException = null;
            // Each channel is tried in list order with its name pinned, so connectWithFailover
            // does not fail over inside a channel; the first success returns at once. Example:
            // with channels [c1, c2], if c1 fails and c2 succeeds, c1's error is logged and c2's
            // client is returned.
            while (iterator.hasNext()) {
                String str = (String) iterator.next();
                try {
                    return connectWithMetrics(str, 0,
                    options);
                } catch (TException tException2) {
                    Logger.error("Connection",
                                   String.format("Connection with %s fails",
                                                        str), null);
                    Logger.info("Connection",
                                   "Error:", tException2);
                    // Only the latest failure is kept, and it is rethrown once every channel has
                    // failed.
                    tException = tException2;
                }
            }
            if (tException != null) {
                throw tException;
            }
            throw new TException(
                    "Cannot make connection");
        }
        return this.connectWithMetrics(null, 0, options);
    }

    /**
     * Wraps connectWithFailover with counters. Each call counts one attempt, then either one
     * success keyed by the channel finally used, or one failure per excluded channel plus one for
     * the last channel tried. Example: with deviceId d1, if c1 is excluded after a timeout and c2
     * then fails, the failure counters are CONNECTION_FAILURE_d1_c1 and CONNECTION_FAILURE_d1_c2.
     */
    public final Object connectWithMetrics(String channel, int timeSinceStartMs,
            ConnectionOptions connOpts)
            throws TException {
        Object result;
        synchronized (this) {
            // A fresh exclusion set per call, filled by connectWithFailover each time it fails
            // over from a transport.
            HashSet excluded = new HashSet();
            try {
                if (metricsEnabled) {
                    Logger.Metric.Type type = Logger.Metric.Type.COUNTER;
                    Logger.record(null,
                            "CONNECTION_ATTEMPTS_" + deviceId, type, 1.0d);
                }
                result = connectWithFailover(channel,
                        timeSinceStartMs, connOpts, excluded);
                if (metricsEnabled) {
                    Logger.Metric.Type type = Logger.Metric.Type.COUNTER;
                    // this.channel is read after connectWithFailover returns, so the key names the
                    // transport createTransport actually picked.
                    Logger.record(null, String.format("%s%s_%s", "CONNECTION_SUCCESS_", deviceId, this.channel), type, 1.0d);
                }
            } catch (TException tException) {
                if (metricsEnabled) {
                    if (!excluded.isEmpty()) {
                        Iterator iterator = excluded.iterator();
                        while (iterator.hasNext()) {
                            Logger.record(null, String.format("%s%s_%s", "CONNECTION_FAILURE_", deviceId, (String) iterator.next()), Logger.Metric.Type.COUNTER, 1.0d);
                        }
                    }
                    Logger.record(null, String.format("%s%s_%s", "CONNECTION_FAILURE_", deviceId, this.channel), Logger.Metric.Type.COUNTER, 1.0d);
                }
                throw tException;
            }
        }
        return result;
    }

    /**
     * Loops over connectOnce until a client comes back or an exception escapes. A
     * RetryableException tries again and is counted by checkAttemptLimit. An unreachable or
     * timed-out WPTException with no pinned channel adds the current channel to excluded so
     * createTransport picks another; any other failure closes and is rethrown.
     */
    public final Object connectWithFailover(String channel,
            int timeSinceStartMs, ConnectionOptions config, HashSet excluded)
            throws TException {
        Object result;
        synchronized (this) {
            result = this.client;
            if (result == null) {
                // Protocol negotiation starts over on each connect; handleFailureResponse may set
                // a new protocol during the loop.
                this.protocol = null;
                int retryCount = 0;
                while (true) {
                    Logger.info("Connection", "Connection Attempt #:" + retryCount + ": Excluded transports :" + excluded, null);
                    try {
                        RetryableException retryableException = null;
                        try {
                            // On success the client is cached in this.client and returned straight
                            // out of the loop, skipping the close at the end of the iteration.
                            return this.client = (N) this.connectOnce(channel, this.protocol, timeSinceStartMs, config,
                                    excluded);
                        } catch (RetryableException retryableException2) {
                            retryableException = retryableException2;
                        } catch (WPTException wPTException) {
                            boolean isSocketException = false;
                            if (metricsEnabled) {
                                String msg = wPTException.getMessage();
                                // A message naming a socket timeout is counted under the fixed
                                // code 1007 instead of the exception's own type; e.g. deviceId d1
                                // and channel c1 give CLIENT_WPTE_ERROR_CODE_1007_d1_c1.
                                if (!ViewFinder.isEmpty(msg) && msg.contains("SocketTimeoutException")) {
                                    Logger.record(null,
                                            String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_",
                                                    Integer.valueOf(1007), deviceId, this.channel),
                                            Logger.Metric.Type.COUNTER,
                                            1.0d);
                                    isSocketException = true;
                                }
                                if (!isSocketException) {
                                    Logger.record(null,
                                            String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_",
                                                    Integer.valueOf(wPTException.getType()), deviceId,
                                                    this.channel),
                                            Logger.Metric.Type.COUNTER,
                                            1.0d);
                                }
                            }
                            Logger.error("Connection",
                                    "Exception in connection. Exception code :" + wPTException.getType() + " :" + wPTException.getClass().toString() + " :" + wPTException.getMessage(),
                                    null);
                            // Without an explicit channel, an unreachable transport is excluded and another one is tried
                            boolean switchChannel = ViewFinder.isEmpty(channel)
                                    && (wPTException.getType() == 2 || wPTException.getType() == 1012);
                            // Pinned channels and non-fail-over types end the connect; with no
                            // current channel name there is nothing to add to excluded, so the
                            // failure is rethrown as well.
                            if (!switchChannel || this.channel == null) {
                                throw wPTException;
                            }
                            Logger.debug("Connection", "Excluded transport :" + this.channel, null);
                            if (metricsEnabled) {
                                Logger.Metric.Type type = Logger.Metric.Type.COUNTER;
                                Logger.record(null, String.format("%s%s_%s", "CONNECTION_FAIL_OVER_", deviceId, this.channel), type, 1.0d);
                            }
                            // The next createTransport skips excluded names among the device's
                            // routes. When no connected, unexcluded route remains, it returns no
                            // transport and connectOnce fails with type 1, which is not a
                            // fail-over type, so the loop ends.
                            excluded.add(this.channel);
                        }
                        if (retryableException != null) {
                            // When the wrapped cause is a WPTException, it is counted under its
                            // own error type.
                            if (retryableException.a instanceof WPTException && metricsEnabled) {
                                Logger.Metric.Type type = Logger.Metric.Type.COUNTER;
                                Logger.record(null, String.format("%s%d_%s_%s", "CLIENT_WPTE_ERROR_CODE_", Integer.valueOf(((WPTException) retryableException.a).getType()), deviceId, this.channel), type, 1.0d);
                            }
                            retryCount++;
                            // The second retryable failure in a row throws, so one transport gets
                            // at most two attempts before the connect gives up.
                            checkAttemptLimit(retryCount, retryableException);
                        } else {
                            // A new transport gets a fresh set of attempts
                            retryCount = 0;
                        }
                    } catch (Throwable throwable) {
                        // Any escaping failure still closes the transport and clears the client
                        // before it propagates.
                        close();
                        throw throwable;
                    }
                    // Closes the failed attempt's transport and clears the client before the next
                    // iteration tries again.
                    close();
                }
            }
        }
        return result;
    }

    /**
     * Makes one attempt: builds the context, gets a transport, opens it and builds the client. Any
     * failure inside is logged and its setup timer removed. It is then mapped first by
     * handleConnectionError and then by handleFailureResponse, and the generic type -1 exception
     * is thrown only if neither of them throws.
     */
    public final Object connectOnce(String channel, String protocol,
            int timeSinceStartMs,
            ConnectionOptions config, HashSet excluded)
            throws TException, RetryableException {
        Object result;
        synchronized (this) {
            String message = "doConnectOnce, device=" + ConnectionClickListener.describe(this.device) + ", service=" +
                    this.description + ", protocol=" + protocol + ", channel=" + channel + "; excluded=" +
                    excluded;
            TProtocol tProtocol = null;
            Logger.info("Connection", message, null);
            try {
                int isSecure;
                ConnectionContext context = this.createContext
                        (channel, config);
                // isSecure is a server read-timeout value: 0 when options were given, or -1,
                // meaning the transport's value is left alone.
                if (config != null) {
                    isSecure = 0;
                } else {
                    isSecure = -1;
                }
                this.transport = this.createTransport(
                        context, protocol, timeSinceStartMs, excluded);
                if (this.transport == null) {
                    // A missing transport is caught below, and handleConnectionError rethrows it
                    // as WPTException type 1, meaning no route.
                    throw new WPTException(1);
                }
                // The server read timeout is set only when options were given. It is set before
                // open() so it goes out with the handshake.
                if ((isSecure != -1) && (this.transport instanceof WhisperLinkTransport)) {
                    WhisperLinkTransport whisperLinkTransport = (WhisperLinkTransport) this.transport;
                    whisperLinkTransport.serverReadTimeout = isSecure;
                }
                // For a cache-backed transport the client comes from the shared session map and no
                // open is needed; otherwise client is returned as it was, which is null when
                // reached from connectWithFailover.
                client = resolveCacheClient();
                if (this.client == null) {
                    if (metricsEnabled) {
                        Logger.Metric.Type type = Logger.Metric.Type.START_TIMER;
                        // Setup time is measured from just before open until the client exists;
                        // the failure path removes this timer instead of stopping it.
                        Logger.record(null, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", deviceId, this.channel), type, 0.0d);
                    }
                    this.transport.open();
                    if (transport instanceof WhisperLinkTransport) {
                        WhisperLinkTransport whisperLinkTransport = (WhisperLinkTransport) transport;
                        TServiceClientFactory serviceClientFactory;
                        synchronized (this) {
                            serviceClientFactory = clientFactory;
                        }
                        // The protocol object is built once per transport and then reused: a
                        // binary protocol when no protocol or bp is set, otherwise the named
                        // protocol from createProtocol.
                        if (whisperLinkTransport.protocolHandler == null) {
                            String protocolName = whisperLinkTransport.protocol;
                            whisperLinkTransport.protocolHandler = protocolName != null && !"bp".equals(protocolName)
                                    ? ConnectionClickListener.createProtocol(whisperLinkTransport.protocol, whisperLinkTransport)
                                    : new TBinaryProtocol(whisperLinkTransport);
                        }
                        client = (N) serviceClientFactory.getClient(whisperLinkTransport.protocolHandler);
                        // When the WhisperLink transport carries an associated transport, a
                        // protocol of the same kind is built over it by the same bp rule and
                        // passed to the factory too.
                        ClientTransport underlying = whisperLinkTransport.associatedTransport;
                        if (underlying != null) {
                            String protocolName = whisperLinkTransport.protocol;
                            if (protocolName != null && !"bp".equals(protocolName)) {
                                tProtocol = ConnectionClickListener.createProtocol(whisperLinkTransport.protocol, underlying);
                            } else {
                                tProtocol = new TBinaryProtocol(underlying);
                            }
                        }
                        if (tProtocol != null) {
                            TServiceClientFactory serviceClientFactory1;
                            synchronized (this) {
                                serviceClientFactory1 = clientFactory;
                            }
                            serviceClientFactory1.getClient(tProtocol);
                        }
                    } else {
                        TServiceClientFactory serviceClientFactory;
                        synchronized (this) {
                            serviceClientFactory = clientFactory;
                        }
                        ClientTransport transport1 = this.transport;
                        // Any transport that is not a WhisperLinkTransport gets a plain binary
                        // protocol.
                        client = (N) serviceClientFactory.getClient(new TBinaryProtocol(transport1));
                    }
                    if (metricsEnabled) {
                        Logger.Metric.Type type = Logger.Metric.Type.STOP_TIMER;
                        Logger.record(null, String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", deviceId, this.channel), type, 0.0d);
                    }
                }
            } catch (Exception exception) {
                Logger.info("Connection", "Exception in connection:" + exception.getMessage(),
                        exception);
                if (metricsEnabled) {
                    Logger.Metric.Type type = Logger.Metric.Type.REMOVE_TIMER;
                    Logger.record(null,
                                   String.format("%s%s_%s", "CONNECTION_SETUP_TIME_", deviceId, this.channel), type, 0.0d);
                }
                // handleConnectionError throws for the failures it can classify; otherwise
                // handleFailureResponse reads the peer's response code, and for a WhisperLink
                // transport it throws on every path.
                this.handleConnectionError(exception);
                this.handleFailureResponse(this.transport, protocol, exception);
                throw new WPTException(-1, "Unknown error: " + exception.getClass().toString() + ":" + exception.getMessage());
            }
            result = client;
            if (result == null) {
                throw new WPTException(-1, "Connection client is null");
            }
        }
        return result;
    }

    /**
     * For a MemoryTransport, looks up the client registered under the transport's key in
     * MemoryTransport.sessions and stores it in client. A missing entry is logged and counted but
     * not thrown, which leaves client null so connectOnce opens the transport and builds a client
     * itself. For any other transport, client is returned unchanged.
     */
    public final N resolveCacheClient() {
        if (transport instanceof MemoryTransport) {
            Logger.info("Connection",
                               "Returning a cache transport for " + description.sid, null);
            String key = ((MemoryTransport) transport).key;
            client = (N) MemoryTransport.sessions.get(key);
            if (client == null) {
                Logger.error("Connection",
                               "Unable to get client for TWpObjectCacheTransport: " + ((MemoryTransport) transport).key, null);
                if (metricsEnabled) {
                    Logger.Metric.Type type = Logger.Metric.Type.COUNTER;
                    Logger.record(null,
                                   String.format("%s%s_%s", "CLIENT_TWPOCTRANSPORT_ERROR_", deviceId, this.channel), type, 1.0d);
                }
            }
        }
        return client;
    }

    /**
     * For a local endpoint the options are dropped, so createTransport sees none and uses the
     * timeout value as its read timeout; the device may be null for local targets.
     */
    public final synchronized ConnectionContext createContext(String channel, ConnectionOptions connOpts) {
        ConnectionContext connectionContext;
        ConnectionOptions connectionOptions = ConnectionClickListener.isLocalEndpoint(this.description) ? null : connOpts;
        connectionContext = new ConnectionContext(this.device, this.description, channel, connectionOptions);
        return connectionContext;
    }

    /**
     * Picks the device and route to use, opens a transport for it and wraps plain transports in a
     * WhisperLinkTransport. It stores the transport's name in this.channel and returns the
     * transport. When none could be obtained it returns null, and this.channel holds the requested
     * channel, or null for a bridge service.
     */
    public final ClientTransport createTransport(ConnectionContext connectionContext, String protocol, int timeSinceStartMs, HashSet excluded)
            throws TTransportException {
        Device2 targetDevice = connectionContext.device;
        Endpoint service = connectionContext.description;
        String channelId = connectionContext.channel;
        ConnectionOptions options = connectionContext.options;
        String associatedId = null;
        ServiceInfo connectionInfo;
        // For a remote target the registrar is asked for its stored information about the device;
        // if that fails, the device passed in is used, paired with the local device.
        if (targetDevice != null && !ConnectionClickListener.isLocalDevice(targetDevice)) {
            DeviceConnection registrar = null;
            try {
                registrar = ConnectionClickListener.getRegistrar();
                Object registrarClient;
                // The registrar's client exists only once it is connected.
                registrarClient = registrar.connect();
                connectionInfo = ((DeviceService) registrarClient).getSubscriptionById(targetDevice.uuid);
            } catch (TException tException) {
                Logger.warn("TTransportManager", "Exception when trying to get ConnectionInfo from Registrar. Using the default device passed in. Exception :" + tException.getMessage(), null);
                connectionInfo = new ServiceInfo();
                connectionInfo.localDevice = ConnectionClickListener.getLocalDevice();
                connectionInfo.device = targetDevice;
            } finally {
                if (registrar != null) {
                    // The registrar connection is closed whether the lookup succeeded or not.
                    registrar.close();
                }
            }
            // Prefer the registrar's view of the device when it knows a usable route
            Device2 resolved = connectionInfo.device;
            // Example: a resolved device with routes {c1} and a requested channel c2 keeps the
            // passed-in device, which is also written back into connectionInfo.
            if (resolved != null && resolved.routeCount() != 0
                    && (ViewFinder.isEmpty(channelId) || resolved.routes.containsKey(channelId))) {
                targetDevice = resolved;
            } else {
                connectionInfo.device = targetDevice;
            }
            if (options != null) {
                Route route = options.route;
                if (route != null) {
                    // A route from the options replaces the one stored under the requested channel
                    // on the device object that connectionInfo now holds.
                    connectionInfo.device.routes.put(channelId, route);
                }
            }
        } else {
            connectionInfo = new ServiceInfo();
            // For a local target both ends of the connection are the local device.
            connectionInfo.device = connectionInfo.localDevice = ConnectionClickListener.getLocalDevice();
        }
        // Services flagged REQUIRE_DEVICE are reached through a bridge: TransportUtils.openChannel
        // picks any channel outside excluded, and the result is wrapped in a BridgeTransport for
        // the target device.
        boolean bridgeFlag = Flags.hasFlag(service.flags, BitFlag.REQUIRE_DEVICE);
        boolean channelKnown = false;
        TransportUtils.TransportHandle result;
        if (bridgeFlag) {
            Logger.info("TTransportManager", String.format("Get transport for bridge service %s", service.sid), null);
            TransportUtils.TransportHandle handle = TransportUtils.openChannel(service, null, timeSinceStartMs, excluded);
            if (handle != null) {
                result = new TransportUtils.TransportHandle(new BridgeTransport(handle.transport, targetDevice, false), handle.name, null);
            } else {
                // An empty handle makes connectOnce see a null transport and fail with type 1.
                result = new TransportUtils.TransportHandle(null, null, null);
            }
        } else {
            int readTimeout;
            // Without options the timeout value also serves as the read timeout; with options the
            // read timeout here is 0.
            if (options == null) {
                readTimeout = timeSinceStartMs;
            } else {
                readTimeout = 0;
            }
            Device2 remoteDevice = connectionInfo.device;
            boolean removeWpAuthorization;
            TransportUtils.TransportHandle handle;
            if (remoteDevice == null || ConnectionClickListener.isLocalDevice(remoteDevice)) {
                Logger.info("TTransportManager", String.format("Get transport for local device %s", service.sid), null);
                handle = TransportUtils.openChannel(service, channelId, timeSinceStartMs, excluded);
                removeWpAuthorization = false;
            } else {
                Logger.info("TTransportManager", String.format("Get transport for remote device %s", service.sid + "; channel:" + channelId), null);
                // Services marked for external encryption take createClient below and the
                // ClientSession path when wrapping; the rest use openClient.
                removeWpAuthorization = Flags.hasFlag(service.security, EncryptionType.EXTERNAL_ENCRYPTION);
                if (remoteDevice != null && remoteDevice.routeCount() != 0) {
                    TransportFactory transportFactory;
                    if (!ViewFinder.isEmpty(channelId)) {
                        // A pinned channel is used only if the device has a route for it;
                        // otherwise no factory is chosen and this attempt yields no transport.
                        if (remoteDevice.routeCount() != 0 && remoteDevice.routes.containsKey(channelId)) {
                            channelKnown = true;
                        }
                        if (channelKnown) {
                            Logger.info("TTransportManager", "Getting external transport for channel:" + channelId, null);
                            transportFactory = TransportRegistry.getInstance().getFactory(channelId);
                        } else {
                            transportFactory = null;
                        }
                    } else {
                        // No channel requested: pick a connected, non-excluded transport the device has a route for
                        TreeSet candidates = new TreeSet();
                        if (remoteDevice.routeCount() != 0) {
                            for (String routeId : remoteDevice.routes.keySet()) {
                                TransportFactory candidate = TransportRegistry.getInstance().getFactory(routeId);
                                Logger.info("TTransportManager", "Getting external transport for channel:" + routeId
                                        + ": Channel connected? :" + (candidate == null ? false : candidate.isConnected())
                                        + ": ext channel :" + candidate, null);
                                // A candidate must be registered, connected and not excluded, and
                                // the device must have a route under the candidate's own name.
                                if (candidate != null && candidate.isConnected() && !excluded.contains(candidate.getName())
                                        && remoteDevice.routes.get(candidate.getName()) != null) {
                                    candidates.add(candidate);
                                }
                            }
                        }
                        Iterator iterator = candidates.iterator();
                        if (iterator.hasNext()) {
                            // The TreeSet orders the candidates, so the first in its ordering is
                            // used; the others remain for later fail-over rounds once this one is
                            // excluded.
                            transportFactory = (TransportFactory) iterator.next();
                        } else {
                            transportFactory = null;
                        }
                    }
                    if (transportFactory == null) {
                        Logger.warn("TTransportManager", "Unable to get external transport, channel factory is null, channel=" + channelId, null);
                        associatedId = null;
                        handle = null;
                    } else {
                        Route route = remoteDevice.routes.get(transportFactory.getName());
                        if (route != null) {
                            ClientTransport opened;
                            // The two branches build the same config and differ only in
                            // createClient versus openClient.
                            if (removeWpAuthorization) {
                                TransportConfig.Builder builder = new TransportConfig.Builder();
                                builder.endpoint = route;
                                // Negative values are clamped to 0; e.g. timeSinceStartMs -1 gives
                                // timeoutMillis 0, while 1500 passes through unchanged.
                                builder.timeoutMillis = timeSinceStartMs < 0 ? 0 : timeSinceStartMs;
                                builder.readTimeout = readTimeout < 0 ? 0 : readTimeout;
                                opened = transportFactory.createClient(new TransportConfig(builder));
                            } else {
                                TransportConfig.Builder builder = new TransportConfig.Builder();
                                builder.endpoint = route;
                                builder.timeoutMillis = timeSinceStartMs < 0 ? 0 : timeSinceStartMs;
                                builder.readTimeout = readTimeout < 0 ? 0 : readTimeout;
                                opened = transportFactory.openClient(new TransportConfig(builder));
                            }
                            associatedId = null;
                            handle = new TransportUtils.TransportHandle(opened, transportFactory.getName(), null);
                        } else {
                            Logger.warn("TTransportManager", "Unable to get external transport, route info null, channel=" + channelId, null);
                            associatedId = null;
                            handle = null;
                        }
                    }
                } else {
                    // Reached when the remote device has no routes at all, so no transport is
                    // opened.
                    Logger.warn("TTransportManager", "Unable to get external transport, device or routes is null, channel=" + channelId, null);
                    handle = null;
                }
                if (handle != null) {
                    if (options != null && Boolean.TRUE.equals(null)) {
                        HashMap requirements = new HashMap();
                        TreeSet associated = new TreeSet();
                        Iterator<TransportFactory> iterator = TransportRegistry.getInstance().factories.values().iterator();
                        while (iterator.hasNext()) {
                            TransportChannel provider = iterator.next();
                            Logger.debug("TTransportManager", "Looking at channel :" + (provider != null ? provider.getName() : "No id"), null);
                            if (provider != null && provider.getProperties() != null) {
                                TransportProperties properties = provider.getProperties();
                                boolean matches = false;
                                if (requirements.size() != 0) {
                                    matches = true;
                                    for (Object item : requirements.entrySet()) {
                                        Map.Entry entry = (Map.Entry) item;
                                        Object value = properties.values.get(entry.getKey());
                                        if (value == null) {
                                            matches = false;
                                            break;
                                        }
                                        int ordinal = ((TransportProperties.Property) entry.getKey()).ordinal();
                                        if (ordinal != 0) {
                                            if ((ordinal == 1 || ordinal == 2) && (!(value instanceof Boolean)
                                                    || ((Boolean) value).booleanValue()
                                                    != ((Boolean) entry.getValue()).booleanValue())) {
                                                matches = false;
                                                break;
                                            }
                                        } else if (!(value instanceof Integer) || ((Integer) value).intValue()
                                                < ((Integer) entry.getValue()).intValue()) {
                                            matches = false;
                                            break;
                                        }
                                    }
                                }
                                if (matches) {
                                    associated.add(provider);
                                }
                            }
                        }
                        Logger.info("TTransportManager", "Associated channels size=" + associated.size(), null);
                        TransportChannel associatedFactory;
                        if (associated.size() > 0) {
                            associatedFactory = (TransportFactory) associated.iterator().next();
                        } else {
                            associatedFactory = null;
                        }
                        Logger.info("TTransportManager", "AssociatedFactory obtained :" + associatedFactory, null);
                        if (associatedFactory != null) {
                            associatedId = associatedFactory.getName();
                        } else {
                            associatedId = null;
                        }
                        Logger.info("TTransportManager", "Associated Id obtained :" + associatedId, null);
                    } else {
                        associatedId = null;
                    }
                }
            }
            // Without a handle the result carries the requested channel name and no transport.
            if (handle == null) {
                result = new TransportUtils.TransportHandle(null, channelId, null);
            } else {
                TransportFactory transportFactory = TransportRegistry.getInstance().getFactory(handle.name);
                Device2 localDevice = connectionInfo.localDevice;
                // alias is the local device's own address on the chosen transport, formatted by
                // that transport's factory, or null when the factory is missing or the local
                // device has no route there.
                String alias = transportFactory != null && localDevice != null && localDevice.routeCount() > 0
                        && localDevice.routes.containsKey(handle.name)
                        ? transportFactory.formatAddress(localDevice.routes.get(handle.name)) : null;
                ClientTransport baseTransport = handle.transport;
                // Plain transports are wrapped into the WhisperLink transport
                if (!(baseTransport instanceof WrappedTransport) && !(baseTransport instanceof MemoryTransport)) {
                    WhisperLinkTransport whisperLinkTransport;
                    // The local device's account hint is read on both paths, so
                    // connectionInfo.localDevice must be non-null here. With a ClientSession
                    // service registered and external encryption required, the session's transport
                    // replaces the opened one. Otherwise a new WhisperLinkTransport wraps it, with
                    // the protocol, the alias and the registrar's services hash and status.
                    if (TransportRegistry.getInstance().hasService(ClientSession.class) && removeWpAuthorization) {
                        ClientSession session = TransportRegistry.getInstance().getService(ClientSession.class);
                        String accountHint = localDevice.accountHint;
                        ConnectionClickListener.createRequestBuilder(localDevice);
                        whisperLinkTransport = session.getSession();
                        baseTransport = whisperLinkTransport;
                    } else {
                        whisperLinkTransport = new WhisperLinkTransport(baseTransport, associatedId, service, localDevice,
                                remoteDevice, true, null, handle.name, protocol, false, connectionInfo.servicesHash,
                                connectionInfo.status, alias, localDevice.accountHint,
                                ConnectionClickListener.createRequestBuilder(localDevice));
                        baseTransport = whisperLinkTransport;
                    }
                    if (options != null && Boolean.TRUE.equals(null)) {
                        whisperLinkTransport.directAppConn = true;
                    }
                }
                // Wrapped and cache transports reach here unchanged and are returned with the
                // handle's channel name.
                result = new TransportUtils.TransportHandle(baseTransport, handle.name, null);
            }
        }
        // Set on every path, so connectWithFailover and the metric keys always refer to this
        // attempt's transport.
        this.channel = result.name;
        return result.transport;
    }

    /**
     * Resets client and transport and stores the inputs. A local device becomes null. A null or
     * empty channel list becomes null, while a non-empty one is copied, so the caller's later
     * changes to its list have no effect here.
     */
    public final void initialize(Device2 device, Endpoint endpoint, TServiceClientFactory clientFactory, ArrayList arrayList) {
        client = null;
        transport = null;
        this.clientFactory = clientFactory;
        this.device = device == null || ConnectionClickListener.isLocalDevice(device) ? null : device;
        description = endpoint;
        channels = arrayList == null || arrayList.isEmpty() ? null : new ArrayList(arrayList);
        // Local endpoints are keyed by the registry's local device id, so metrics for them group
        // under this device.
        this.deviceId = ConnectionClickListener.isLocalEndpoint(endpoint) ? TransportRegistry.getInstance().getLocalDeviceId() : endpoint.sid;
        Logger.init();
    }

    /**
     * Maps a raw failure to a typed WPTException, checked in order. Type 1 stays 1. A message
     * containing an unreachableErrorCodes entry gives 2. A TTransportException toward the local
     * device gives 1006 for a refused connection to a local endpoint, otherwise 1011. A
     * TTransportException of type NOT_OPEN (1) or TIMED_OUT (3) toward a remote device gives 1012.
     * Anything else returns normally.
     */
    public final void handleConnectionError(Exception exception) throws WPTException {
        boolean isNoDeviceException = exception instanceof WPTException && ((WPTException) exception).getType() == 1;
        if (isNoDeviceException) {
            Logger.error("Connection", "No route to service :" + this.description + ": on device :" + ConnectionClickListener.getName(this.device), null);
        }
        boolean isTimeout = false;
        if (isNoDeviceException) {
            throw new WPTException(1, exception);
        }
        String errorMsg = exception.getMessage();
        boolean isDeviceUnreachable = false;
        if (errorMsg != null) {
            // The first matching code wins; e.g. the message "connect failed: ETIMEDOUT" counts
            // CLIENT_WPTE_ERROR_CODE_ETIMEDOUT_ followed by deviceId and channel, then throws type
            // 2, even for a local target.
            for (String errorCode : unreachableErrorCodes) {
                if (errorMsg.contains(errorCode)) {
                    Logger.error("Connection", "Could not reach service." + description + "On device :" + ConnectionClickListener.getName(this.device) + ". Error code :" + errorCode, null);
                    Logger.info("Connection", "Message :" + errorMsg, null);
                    if (this.metricsEnabled) {
                        Logger.record(null, String.format("%s%s_%s_%s", "CLIENT_WPTE_ERROR_CODE_", errorCode, deviceId, channel), Logger.Metric.Type.COUNTER, 1.0d);
                    }
                    isDeviceUnreachable = true;
                    break;
                }
            }
        }
        if (isDeviceUnreachable) {
            Logger.info("Connection", "Return ERROR_DEVICE_UNREACHABLE", null);
            throw new WPTException(2, exception);
        }
        // For a local target every TTransportException ends here with 1006 or 1011, so the remote
        // timeout check below never sees one.
        boolean retryExceptionCase = (this.device == null || ConnectionClickListener.isLocalDevice(this.device)) && exception instanceof TTransportException;
        if (retryExceptionCase) {
            boolean conditionMet;
            if (exception instanceof TTransportException) {
                errorMsg = exception.getMessage();
                conditionMet = ConnectionClickListener.isLocalEndpoint(this.description)
                        && (this.device == null || ConnectionClickListener.isLocalDevice(this.device))
                        && errorMsg != null && errorMsg.contains("Connection refused");
            } else {
                conditionMet = false;
            }
            if (conditionMet) {
                throw new WPTException(1006, exception);
            }
            throw new WPTException(1011, exception);
        }
        // Only a TTransportException toward a remote device is checked for the timeout-like types.
        if (!(this.device == null || ConnectionClickListener.isLocalDevice(this.device) || !(exception instanceof TTransportException))) {
            TTransportException ttE = (TTransportException) exception;
            if (ttE.getType() != 1 && ttE.getType() != 3) {
                isTimeout = false;
            } else {
                isTimeout = true;
            }
        }
        if (isTimeout) {
            throw new WPTException(1012, exception);
        }
    }

    /**
     * Once attemptCount reaches 2, throws WPTException type -1 wrapping the retryable cause; lower
     * counts return, and the loop tries again.
     */
    public final void checkAttemptLimit(int attemptCount, RetryableException excResult) throws WPTException {
        boolean shouldRetry = true;
        Logger.info("Connection", "Attempts per channel :" + attemptCount + ": channel :" + this.channel + ": should Retry :" + shouldRetry, null);
        if (attemptCount >= 2) {
            throw new WPTException(-1, excResult.a);
        }
    }

    /**
     * Reads the peer's response headers from a WhisperLinkTransport and turns the status into the
     * WPTException from fromHttpStatus. It throws that directly, or wrapped in a
     * RetryableException when a retry can help. For any other transport it returns without
     * throwing.
     */
    public final void handleFailureResponse(ClientTransport transport, String protocol, Exception exception) throws RetryableException, TTransportException {
        if (!(transport instanceof WhisperLinkTransport)) return;
        WhisperLinkTransport whisperLinkTransport = (WhisperLinkTransport) transport;
        int i = -1;
        try {
            whisperLinkTransport.readResponseHeaders();
            i = whisperLinkTransport.responseCode;

            Logger.info("Connection", "Error code obtained from response :" + i, null);
        }
        catch (TTransportException tTransportException) {
            Logger.error("Connection", "ErrorType: " + tTransportException.getType() + " " + tTransportException, null);
        }
        if (i == -1) {
            Logger.warn("Connection", "Could not get response code for connection failure to :" + this.description + ": on device :" + ConnectionClickListener.getName(this.device), null);
        }
        // When no code could be read, the original exception is rethrown if it is a WPTException
        // of non-zero type; otherwise it is wrapped as type -1.
        if (i == -1) {
            if (exception instanceof WPTException) {
                WPTException wptException = (WPTException) exception;
                if (wptException.getType() != 0) {
                    throw wptException;
                }
            }
            throw new WPTException(-1, exception);
        }
        WPTException failure = WhisperLinkTransport.fromHttpStatus(i);
        boolean performRetry;
        synchronized (this) {
            performRetry = false;
            // A 401 toward a remote device closes the registered ClientSession, if any, and asks
            // for a retry; toward the local device it is not retried.
            if (i == 401) {
                Logger.debug("Connection", "Unable to authenticate with other device, clearing tokens and retrying (once).", null);
                if (this.device != null) {
                    if (TransportRegistry.getInstance().hasService(ClientSession.class)) {
                        TransportRegistry.getInstance().getService(ClientSession.class).close();
                    }
                    performRetry = true;
                }
            } else if (i == 501) {
                // The peer lists the protocols it accepts; retry with the first other supported one
                HashMap headers = whisperLinkTransport.responseHeaders;
                String supported;
                if (headers == null) {
                    supported = null;
                } else {
                    supported = (String) headers.get("x-amzn-avail-prots");
                }
                Logger.debug("Connection", "supported headers :" + supported, null);
                String newProtocol = null;
                if (!ViewFinder.isEmpty(supported)) {
                    // Example: the header value "x, y" with current protocol x picks y if
                    // isSupportedProtocol accepts it; with current protocol null it picks x.
                    // Setting this.protocol makes the next connectOnce in the loop use the new
                    // protocol.
                    for (String candidate : supported.split(",")) {
                        String trimmed = candidate.trim();
                        if (ConnectionClickListener.isSupportedProtocol(trimmed) && !trimmed.equals(this.protocol)) {
                            newProtocol = trimmed;
                            break;
                        }
                    }
                }
                if (!ViewFinder.isEmpty(newProtocol)) {
                    Logger.debug("Connection", "Specified protocol " + protocol + " is not supported, attempting connection again with new protocol: " + newProtocol, null);
                    this.protocol = newProtocol;
                    performRetry = true;
                }
            } else {
                // A 505 toward a remote device is retried only when DiscoveryValidator.check
                // accepts the device together with the current channel.
                if (i == 505 && this.device != null) {
                    Logger.debug("Connection", "Service requires symmetric discovery but the local device is unknown on destination device", null);
                    Device2 targetDevice = this.device;
                    String currentChannel;
                    synchronized (this) {
                        currentChannel = this.channel;
                    }
                    if (DiscoveryValidator.check(targetDevice, currentChannel)) {
                        performRetry = true;
                    }
                }
                Logger.info("Connection", "Error code is not recognized, code=" + i, null);
            }
        }
        Logger.info("Connection", "Error code obtained from response=" + i + ", performRetry=" + performRetry, null);
        // Retryable failures go back to connectWithFailover, which counts them against the
        // two-attempt limit; any other failure ends the connect.
        if (performRetry) {
            throw new RetryableException(failure);
        }
        throw failure;
    }

    /**
     * Callback that receives a connected client, plus onError for an integer error code.
     */
    public interface ClientCallback<N> {
        void invoke(final N p0) throws TException;

        void onError(final int p0) throws TException;
    }

    /**
     * Like ClientCallback, except that invoke returns a boolean result.
     */
    public interface ClientMarker<N> {
        boolean invoke(final N p0) throws TException;

        void onError(final int p0) throws TException;
    }

    /**
     * Fixed bundle of the inputs createTransport needs; options is already null for local
     * endpoints because createContext drops them.
     */
    public final static class ConnectionContext {
        public final Device2 device;
        public final Endpoint description;
        public final String channel;
        public final ConnectionOptions options;

        public ConnectionContext(final Device2 device, final Endpoint endpoint, final String s, final ConnectionOptions connectionOptions) {
            super();
            this.device = device;
            description = endpoint;
            channel = s;
            options = connectionOptions;
        }
    }
}
