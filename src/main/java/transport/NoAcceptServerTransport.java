/*
 * Server transport whose open and close do nothing and whose acceptImpl always throws, so it never
 * yields a connection. TransportUtils returns it without a WhisperLink wrapper.
 */
package transport;

import wire.ClientTransport;
import wire.ServerTransport;

import org.apache.thrift.transport.TTransportException;

public final class NoAcceptServerTransport extends ServerTransport {
    @Override
    public final ClientTransport acceptImpl() throws TTransportException {
        throw new TTransportException("Can't accept connections with this transport.");
    }

    @Override
    public final void close() {
    }

    @Override
    public final void open() throws TTransportException {
    }
}
