/*
 * Server transport that passes open, close and interrupt straight to its delegate. Subclasses
 * supply acceptImpl and call delegate.accept(), and the delegate must be non-null.
 */
package transport;

import wire.ServerTransport;

import org.apache.thrift.transport.TTransportException;

public class WrappedServerTransport extends ServerTransport {
    public ServerTransport delegate;

    public WrappedServerTransport(ServerTransport serverTransport) {
        this.delegate = serverTransport;
    }

    @Override
    public final void close() {
        this.delegate.close();
    }

    @Override
    public final void interrupt() {
        this.delegate.interrupt();
    }

    @Override
    public final void open() throws TTransportException {
        this.delegate.open();
    }
}
