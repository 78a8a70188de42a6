/*
 * Two static helpers that turn an endpoint into transports. createTransport asks the channel
 * factory for a server transport: newServer for internal encryption, otherwise listenServer plus a
 * BridgeServerTransport when the device flags match REQUIRE_DEVICE. Unwrapped results are then
 * wrapped, by the ClientSession's server transport for service encryption or by a
 * WhisperLinkServerTransport otherwise. openChannel finds a factory by endpoint and name, or falls
 * back to an available one, opens a client through it and returns a TransportHandle, or null when
 * no factory is found.
 */
package transport;

import app.discovery.BitFlag;
import app.discovery.Endpoint;
import app.discovery.EncryptionType;

import flags.Flags;

import wire.ClientTransport;
import wire.ServerTransport;

import registry.TransportRegistry;

import transport2.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.thrift.transport.TTransportException;

public final class TransportUtils {

    /**
     * Pairs a client transport with the name of the factory that made it; the third constructor
     * argument is not stored.
     */
    public static final class TransportHandle {
        public final ClientTransport transport;
        public final String         name;

        public TransportHandle(ClientTransport clientTransport, String name, String ignored) {
            this.transport = clientTransport;
            this.name = name;
        }
    }

    public static ServerTransport createTransport(Endpoint device, ChannelFactory channelFactory, int connectionTimeout) throws TTransportException {
        ServerTransport serverTransport;
        if (Flags.equal(device.security, EncryptionType.INTERNAL_ENCRYPTION)) {
            // A negative timeout is clamped to 0 before it reaches the factory.
            serverTransport = channelFactory.newServer(connectionTimeout < 0 ? 0 : connectionTimeout, device.sid);
        } else {
            serverTransport = channelFactory.listenServer(connectionTimeout < 0 ? 0 : connectionTimeout, device.sid);
            // A bridge wrapper is added only when the flags equal 2, the bridge flag.
            if (Flags.equal(device.flags, BitFlag.REQUIRE_DEVICE)) {
                serverTransport = new BridgeServerTransport(serverTransport);
            }
        }
        // BridgeServerTransport is a WrappedServerTransport, so a bridged server and the cache
        // factory's NoAcceptServerTransport skip the further wrapping below.
        if (!(serverTransport instanceof WrappedServerTransport) && !(serverTransport instanceof NoAcceptServerTransport)) {
            if (Flags.equal(device.security, EncryptionType.SERVICE_ENCRYPTION)) {
                if (TransportRegistry.getInstance().hasService(ClientSession.class)) {
                    ClientSession clientSession = TransportRegistry.getInstance().getService(ClientSession.class);
                    channelFactory.getName();
                    return clientSession.getServerTransport();
                }
                // Service encryption fails here when no ClientSession is registered.
                throw new TTransportException("Secure Transport not supported");
            }
            // The factory's name becomes the channel label, and secure is set to true.
            return new WhisperLinkServerTransport(serverTransport, channelFactory.getName(), true);
        }
        return serverTransport;
    }

    public static TransportHandle openChannel(Endpoint device, String channelName, int connectionTimeout, HashSet<String> excluded) throws TTransportException {
        ChannelFactory channelFactory;
        ClientTransport memoryTransport;
        TransportRegistry serviceLocator = TransportRegistry.getInstance();
        String memoryName = "memory";
        if (memoryName.equals(channelName)) {
            // Asking for "memory" empties the shared MemoryTransport table before the lookup.
            MemoryTransport.sessions.clear();
            channelName = memoryName;
        }
        ChannelFactory findFactory = serviceLocator.findFactory(device, channelName);
        if (findFactory == null) {
            // Fall back to the highest-priority available factory that is not excluded
            TreeSet treeSet = new TreeSet();
            for (ChannelFactory candidate : TransportRegistry.getInstance().channelFactories.values()) {
                if (candidate != null && candidate.isAvailable() && !excluded.contains(candidate.getName())) {
                    treeSet.add(candidate);
                }
            }
            Iterator it = treeSet.iterator();
            if (it.hasNext()) {
                channelFactory = (ChannelFactory) it.next();
                findFactory = channelFactory;
            }
        }
        if (findFactory != null) {
            // Internal encryption uses newClient; everything else uses connectClient.
            if (Flags.equal(device.security, EncryptionType.INTERNAL_ENCRYPTION)) {
                if (connectionTimeout < 0) {
                    connectionTimeout = 0;
                }
                memoryTransport = findFactory.newClient(connectionTimeout, device.sid);
            } else {
                if (connectionTimeout < 0) {
                    connectionTimeout = 0;
                }
                memoryTransport = findFactory.connectClient(connectionTimeout, device.sid);
            }
            return new TransportHandle(memoryTransport, findFactory.getName(), null);
        }
        // Callers must handle the null returned when neither the lookup nor the fallback finds a
        // factory.
        Logger.error("TTransportManager", "Unable to get internal transport, channel factory is null", null);
        return null;
    }
}
