package wire;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * The client transport of the WhisperLink layer: Thrift's TTransport with the extras the code
 * calls. The same type stands as channel.Channel, core.Transport and transport.core.Transport.
 */
public abstract class ClientTransport extends TTransport {
    /**
     * Opening does nothing here; a transport that needs a step to open overrides this.
     */
    @Override
    public void open() throws TTransportException {
    }

    /**
     * Fills buf[0..len) from the transport.
     */
    public int readSome(byte[] buf, int len) throws TTransportException {
        // Thrift's readAll keeps reading until len bytes have arrived or it throws, so this never
        // returns fewer than len.
        return readAll(buf, 0, len);
    }

    public String getInfo() {
        return toString();
    }

    public void setTimeout(int timeout) {
    }

    /**
     * Reports 0 unless a subclass counts bytes.
     */
    public int getBytesRead() {
        return 0;
    }

    public int getBytesWritten() {
        return 0;
    }

    /**
     * The app id of the peer that opened this connection, where the transport knows it.
     */
    public String getCallerAppId() {
        // Null when the transport cannot name the caller.
        return null;
    }
}
