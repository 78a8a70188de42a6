package wire;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The server transport of the WhisperLink layer: Thrift's TServerTransport, opened with open()
 * and accepting ClientTransports.
 */
public abstract class ServerTransport extends TServerTransport {
    public abstract void open() throws TTransportException;

    /**
     * Final, so listening always goes through a subclass's open().
     */
    @Override
    public final void listen() throws TTransportException {
        open();
    }

    @Override
    public ClientTransport acceptImpl() throws TTransportException {
        // A subclass that accepts connections must override this; otherwise every accept fails as
        // not open.
        throw new TTransportException(TTransportException.NOT_OPEN, "This transport does not accept connections itself");
    }
}
