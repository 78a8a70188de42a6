/*
 * Client transport that forwards every call to a delegate so subclasses can override parts of it.
 * close, flush and isOpen accept a null delegate; the other calls do not. read and readSome return
 * -1 for one exception type and rethrow the rest. close, flush, isOpen, read, readSome and write
 * can be overridden, while setTimeout and the buffer and byte-count getters are final.
 */
package transport;

import wire.ClientTransport;

import org.apache.thrift.transport.TTransportException;

public class WrappedTransport extends ClientTransport {
    public ClientTransport delegate;

    public WrappedTransport(ClientTransport clientTransport) {
        this.delegate = clientTransport;
    }

    @Override
    public void close() {
        ClientTransport clientTransport = this.delegate;
        if (clientTransport != null) {
            try {
                // Buffered bytes get a flush attempt first; if the flush fails, the delegate is
                // still closed.
                clientTransport.flush();
            } catch (Exception ignored) {
            }
            this.delegate.close();
        }
    }

    @Override
    public final void setTimeout(int timeout) {
        this.delegate.setTimeout(timeout);
    }

    @Override
    public void flush() throws TTransportException {
        ClientTransport clientTransport = this.delegate;
        if (clientTransport != null) {
            clientTransport.flush();
        }
    }

    @Override
    public final byte[] getBuffer() {
        return this.delegate.getBuffer();
    }

    @Override
    public final int getBytesRead() {
        return this.delegate.getBytesRead();
    }

    @Override
    public final int getBytesWritten() {
        return this.delegate.getBytesWritten();
    }

    @Override
    public boolean isOpen() {
        ClientTransport clientTransport = this.delegate;
        if (clientTransport == null) {
            return false;
        }
        return clientTransport.isOpen();
    }

    // End of stream is reported as -1 instead of an exception
    @Override
    public int read(byte[] buffer, int offset, int length) throws TTransportException {
        try {
            return this.delegate.read(buffer, offset, length);
        } catch (TTransportException e) {
            // Only type 4 becomes -1; every other type is thrown again.
            if (e.getType() != 4) {
                throw e;
            }
            return -1;
        }
    }

    @Override
    public int readSome(byte[] buffer, int length) throws TTransportException {
        try {
            return this.delegate.readSome(buffer, length);
        } catch (TTransportException e) {
            // readSome handles the same single type the same way as read.
            if (e.getType() != 4) {
                throw e;
            }
            return -1;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws TTransportException {
        // Writes are not buffered here; each one goes straight to the delegate.
        this.delegate.write(buffer, offset, length);
    }
}
