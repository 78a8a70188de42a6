/*
 * Server transport that wraps each accepted connection in a server-mode BridgeTransport and opens
 * it before returning it, so the peer's device record has been read by then.
 */
package transport;

import wire.ClientTransport;
import wire.ServerTransport;

import org.apache.thrift.transport.TTransportException;

public final class BridgeServerTransport extends WrappedServerTransport {
    public BridgeServerTransport(ServerTransport serverTransport) {
        super(serverTransport);
    }

    @Override
    public final ClientTransport acceptImpl() throws TTransportException {
        BridgeTransport BridgeTransport = new BridgeTransport((ClientTransport) this.delegate.accept(), null, true);
        BridgeTransport.open();
        return BridgeTransport;
    }
}
