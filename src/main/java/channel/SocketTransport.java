/*
 * Wraps a Thrift TSocket so the channel layer reads, writes and sets timeouts through
 * ClientTransport, either dialling a host itself or adopting a socket a server accepted.
 */
package channel;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransportException;

import java.net.Socket;

import wire.ClientTransport;

/**
 * A TCP client transport over Thrift's TSocket; socket is the connected java.net.Socket.
 */
public class SocketTransport extends ClientTransport {
    public final TSocket tsocket;
    public Socket socket;
    public int readTimeout;

    public SocketTransport(String host, int port, int connectTimeout, int readTimeout) {
        // Thrift takes the read (socket) timeout before the connect timeout; the socket exists
        // from here but connects only in open.
        this.tsocket = new TSocket(host, port, readTimeout, connectTimeout);
        this.readTimeout = readTimeout;
        this.socket = tsocket.getSocket();
    }

    public SocketTransport(Socket socket) throws TTransportException {
        // An accepted socket is already connected; readTimeout stays 0 because it is not set here.
        this.tsocket = new TSocket(socket);
        this.socket = socket;
    }

    @Override
    public boolean isOpen() {
        return tsocket.isOpen();
    }

    @Override
    public void open() throws TTransportException {
        tsocket.open();
        // Read again after connecting so that socket, and with it getInfo, follows the socket
        // TSocket actually uses.
        socket = tsocket.getSocket();
    }

    @Override
    public void close() {
        tsocket.close();
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        return tsocket.read(buf, off, len);
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        tsocket.write(buf, off, len);
    }

    @Override
    public void flush() throws TTransportException {
        tsocket.flush();
    }

    @Override
    public void setTimeout(int timeout) {
        readTimeout = timeout;
        tsocket.setTimeout(timeout);
    }

    @Override
    public String getInfo() {
        // Null with no socket; a socket that is not connected has no remote address and gives the
        // text "null".
        return socket == null ? null : String.valueOf(socket.getRemoteSocketAddress());
    }
}
