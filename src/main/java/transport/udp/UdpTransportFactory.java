/*
 * Offers UDP as a data channel that is not reliable and builds transports for it. openClient
 * returns a UdpReaderTransport when the config has no endpoint, and otherwise a UdpClientTransport
 * aimed at the endpoint's IPv4 address, or its IPv6 address when IPv4 is empty. openNamed turns a
 * udp URI into a copy of a known device's inet route carrying the URI's port, and getAddress
 * builds such a URI from a reader's local port. The server-side and most lookup methods return
 * null or false, and readHeader throws.
 */
package transport.udp;

import app.discovery.Device2;
import app.discovery.Route;
import util.ViewFinder;

import transport.TransportChannel;
import transport.TransportConfig;
import transport.TransportFactory;
import transport.TransportProperties;

import wire.ClientTransport;
import wire.ServerTransport;
import wire.ClientTransport;

import transport2.TransportListener;
import transport2.ConnectionClickListener;
import transport2.Logger;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.thrift.transport.TTransportException;

public final class UdpTransportFactory implements TransportFactory {
    @Override
    public final void start() {
        Logger.info("TUDPTransportFactory", "UDP Transport factory started", null);
    }

    @Override
    public final void stop() {
        Logger.info("TUDPTransportFactory", "UDP Transport factory stopped", null);
    }

    @Override
    public final TransportProperties getProperties() {
        TransportProperties transportProperties = new TransportProperties();
        transportProperties.values.put(TransportProperties.Property.DATA_CHANNEL, Boolean.valueOf(true));
        transportProperties.values.put(TransportProperties.Property.DATA_CHANNEL_RELIABILITY, Boolean.valueOf(false));
        return transportProperties;
    }

    @Override
    public final String getName() {
        return "udp";
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    public final boolean isBlocking() {
        return false;
    }

    @Override
    public final ServerTransport openServer() throws TTransportException {
        return null;
    }

    @Override
    public final String readHeader(ServerTransport serverTransport, boolean z) throws TTransportException {
        throw new UnsupportedOperationException("Operation not yet implemented");
    }

    @Override
    public final ServerTransport createServer() throws TTransportException {
        return null;
    }

    @Override
    public final ClientTransport createClient(TransportConfig transportConfig) throws TTransportException {
        return openClient(transportConfig);
    }

    @Override
    public final ClientTransport openClient(TransportConfig transportConfig) throws TTransportException {
        // A config with no endpoint yields a reader transport, which gets its local port when
        // opened. Neither transport is opened here, so the caller must call open.
        Route address = transportConfig.endpoint;
        if (address == null) {
            return new UdpReaderTransport();
        }
        String ipv4 = address.ipv4;
        String ipv6 = address.ipv6;
        // When the route has neither address, this returns null instead of throwing.
        if (ViewFinder.isEmpty(ipv4) && ViewFinder.isEmpty(ipv6)) {
            return null;
        }
        if (!ViewFinder.isEmpty(ipv4)) {
            // IPv4 wins when both addresses are set, and the same unsecure port is used for either
            // family.
            return new UdpClientTransport(ipv4, address.unsecurePort);
        }
        if (!ViewFinder.isEmpty(ipv6)) {
            return new UdpClientTransport(ipv6, address.unsecurePort);
        }
        return null;
    }

    @Override
    public final Route openNamed(String endpointId) throws TTransportException {
        if (ViewFinder.isEmpty(endpointId)) {
            return null;
        }
        URI uri = URI.create(endpointId);
        if (!"udp".equals(uri.getScheme())) {
            throw new TTransportException("Communication channel id :" + uri.getScheme() + " is not supported by " + this);
        }
        String host = uri.getHost();
        // The URI's host part is the key for the device lookup.
        Device2 device = ConnectionClickListener.findDevice(host);
        if (device != null) {
            Map<String, Route> routes = device.routes;
            if (routes != null && routes.containsKey("inet")) {
                Route netAddress = device.routes.get("inet");
                // The route is copied before its ports are changed, so the device's stored route
                // keeps its own ports. The copy gets the URI's port as its unsecure port and -1 as
                // its secure port.
                Route netAddress2 = new Route(netAddress);
                netAddress2.setUnsecurePort(uri.getPort());
                netAddress2.setSecurePort(-1);
                return netAddress2;
            }
        }
        // Reached when no device matches the host or the device has no inet route.
        throw new TTransportException("Device :" + host + " is not reacheable");
    }

    @Override
    public final int compareTo(TransportChannel obj) {
        // Orders channels by ascending priority, comparing this factory's priority with the other
        // channel's.
        return getProperties().getPriority() - obj.getProperties().getPriority();
    }

    @Override
    public final void setListener(TransportListener castPlayer) {
    }

    @Override
    public final Route openDefault() throws TTransportException {
        return null;
    }

    @Override
    public final Route lookup(String address, ClientTransport transport) {
        return null;
    }

    @Override
    public final String formatAddress(Route remoteAddress) {
        return null;
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final String getAddress(ClientTransport transport) throws TTransportException {
        if (transport instanceof UdpReaderTransport) {
            try {
                // The transport must be open, since its socket is read here. getLocalPort returns
                // -1 for a closed socket, and that case is rejected below.
                int port = ((UdpReaderTransport) transport).socket.getLocalPort();
                if (port != -1) {
                    return new URI("udp", null, ConnectionClickListener.localHost(), port, null, null, null).toString();
                }
                throw new TTransportException("Transport doesn't contain a valid port");
            } catch (URISyntaxException e) {
                throw new TTransportException("Could not create a String connection info", e);
            }
        } else {
            throw new TTransportException("Unsupported class as param");
        }
    }
}
