/*
 * Serves the channel's listening side: open binds and listens, acceptImpl blocks for the next
 * client and wraps its socket, and close or interrupt shuts the listener down.
 */
package channel;

import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

import java.net.InetSocketAddress;

import wire.ServerTransport;

/**
 * A TCP server transport over Thrift's TServerSocket; each accepted connection is a
 * SocketTransport. Port 0 binds an ephemeral port, which getPort() then reports.
 */
public class SocketServerTransport extends ServerTransport {
    public final InetSocketAddress address;
    public final int readTimeout;
    public TServerSocket serverSocket;

    public SocketServerTransport(InetSocketAddress address, int readTimeout) {
        this.address = address;
        this.readTimeout = readTimeout;
    }

    @Override
    public void open() throws TTransportException {
        // The Thrift socket is made once and kept, so a second open listens again on the same
        // bound address.
        if (serverSocket == null) {
            // TServerSocket binds in its constructor; readTimeout is passed as the timeout for
            // accepted sockets.
            serverSocket = new TServerSocket(address, readTimeout);
        }
        serverSocket.listen();
    }

    public int getPort() {
        // Gives -1 before the first open, when no socket is bound yet.
        return serverSocket == null ? -1 : serverSocket.getServerSocket().getLocalPort();
    }

    @Override
    public SocketTransport acceptImpl() throws TTransportException {
        if (serverSocket == null) {
            throw new TTransportException(TTransportException.NOT_OPEN, "No underlying server socket.");
        }
        return new SocketTransport(((TSocket) serverSocket.accept()).getSocket());
    }

    @Override
    public void close() {
        if (serverSocket != null) {
            serverSocket.close();
        }
    }

    @Override
    public void interrupt() {
        // Closing the server socket makes a thread blocked in accept leave it with an exception,
        // which ends a waiting acceptImpl.
        close();
    }
}
