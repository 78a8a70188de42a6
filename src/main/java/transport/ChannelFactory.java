/*
 * Channel that builds client and server transports for an address with a timeout. TransportUtils
 * uses newClient and newServer for internally encrypted endpoints and connectClient and
 * listenServer otherwise.
 */
package transport;

import wire.ClientTransport;
import wire.ServerTransport;

import org.apache.thrift.transport.TTransportException;

public interface ChannelFactory extends TransportChannel {
    ClientTransport connectClient(int timeout, String address) throws TTransportException;

    ClientTransport newClient(int timeout, String address) throws TTransportException;

    ServerTransport listenServer(int timeout, String address) throws TTransportException;

    ServerTransport newServer(int timeout, String address) throws TTransportException;
}
