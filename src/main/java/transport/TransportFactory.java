/*
 * Transport channel contract: it opens or creates client transports from a TransportConfig and
 * server transports, resolves Route values by name or from a client transport, reads a header
 * string from a server transport, formats route addresses, reports whether it is connected and
 * takes a TransportListener.
 */
package transport;

import app.discovery.Route;

import wire.ClientTransport;
import wire.ServerTransport;

import org.apache.thrift.transport.TTransportException;

import transport2.TransportListener;

public interface TransportFactory extends TransportChannel {
    ClientTransport openClient(TransportConfig tTransportParams) throws TTransportException;

    ServerTransport openServer() throws TTransportException;

    ClientTransport createClient(TransportConfig tTransportParams) throws TTransportException;

    Route openDefault() throws TTransportException;

    Route openNamed(String name) throws TTransportException;

    ServerTransport createServer() throws TTransportException;

    boolean isConnected();

    void setListener(TransportListener tTransportListener);

    Route lookup(String name, ClientTransport clientTransport);

    String readHeader(ServerTransport serverTransport, boolean flag) throws TTransportException;

    String getAddress(ClientTransport clientTransport) throws TTransportException;

    String formatAddress(Route route);
}
