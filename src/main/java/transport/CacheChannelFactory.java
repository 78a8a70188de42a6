/*
 * Channel factory named "cache" with priority 1. Its client transports are MemoryTransport objects
 * keyed by the address. Its server transports are one static NoAcceptServerTransport, created on
 * first use and shared by all instances. start, stop and isAvailable have no conditions.
 */
package transport;

import wire.ClientTransport;
import wire.ServerTransport;

import org.apache.thrift.transport.TTransportException;

public final class CacheChannelFactory implements ChannelFactory {
    public static NoAcceptServerTransport sharedServer;
    public TransportProperties properties;

    @Override
    public final int compareTo(TransportChannel transportChannel) {
        // Ascending by priority: this factory at 1 against one at the default 10 gives -9, so it
        // sorts first.
        return getProperties().getPriority() - transportChannel.getProperties().getPriority();
    }

    @Override
    public final ClientTransport connectClient(int timeout, String address) throws TTransportException {
        return new MemoryTransport(address);
    }

    @Override
    public final TransportProperties getProperties() {
        // The properties are built lazily on first access and then reused.
        if (this.properties == null) {
            this.properties = new TransportProperties();
            this.properties.values.put(TransportProperties.Property.PRIORITY, new Integer(1));
        }
        return this.properties;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final ServerTransport listenServer(int timeout, String address) throws TTransportException {
        if (sharedServer == null) {
            sharedServer = new NoAcceptServerTransport();
        }
        return sharedServer;
    }

    @Override
    public final ClientTransport newClient(int timeout, String address) throws TTransportException {
        return new MemoryTransport(address);
    }

    @Override
    public final ServerTransport newServer(int timeout, String address) throws TTransportException {
        if (sharedServer == null) {
            sharedServer = new NoAcceptServerTransport();
        }
        return sharedServer;
    }

    @Override
    public final void start() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final String getName() {
        return "cache";
    }
}
