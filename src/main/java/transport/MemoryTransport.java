/*
 * Client transport that only holds a key: it always reports open, open and close do nothing, and
 * every read or write throws TTransportException. The static sessions table is shared by all
 * instances, and TransportUtils.openChannel clears it when asked for the "memory" channel.
 */
package transport;

import wire.ClientTransport;

import java.util.Hashtable;

import org.apache.thrift.transport.TTransportException;

public final class MemoryTransport extends ClientTransport {
    public static final Hashtable<String, Object> sessions = new Hashtable<>();
    public String key;

    public MemoryTransport(String key) {
        this.key = key;
    }

    @Override
    public final void close() {
    }

    @Override
    public final boolean isOpen() {
        return true;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws TTransportException {
        throw new TTransportException("Should not be read!!");
    }

    @Override
    public final void write(byte[] buffer, int offset, int length) throws TTransportException {
        throw new TTransportException("Should not be written to!!");
    }

    @Override
    public final void open() throws TTransportException {
    }
}
