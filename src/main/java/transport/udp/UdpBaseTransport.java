/*
 * Shared socket lifecycle for the UDP transports. open creates an unbound-target DatagramSocket
 * only when none exists, close closes and clears it, and isOpen needs a socket that is present and
 * not yet closed.
 */
package transport.udp;

import wire.ClientTransport;
import transport2.Logger;

import java.net.DatagramSocket;
import java.net.SocketException;

import org.apache.thrift.transport.TTransportException;

public abstract class UdpBaseTransport extends ClientTransport {
    /**
     * Volatile so the reader's receive thread sees the socket that open sets and the null that
     * close sets.
     */
    public volatile DatagramSocket socket = null;

    @Override
    public void close() {
        if (this.socket != null) {
            this.socket.close();
            // Clearing the field lets a later open create a fresh socket instead of reusing a
            // closed one.
            this.socket = null;
            Logger.info("TUdpBase", "Closing the Datagram socket", null);
        }
    }

    @Override
    public final boolean isOpen() {
        return this.socket != null && !this.socket.isClosed();
    }

    @Override
    public void open() throws TTransportException {
        if (this.socket == null) {
            try {
                this.socket = new DatagramSocket();
                this.socket.setTrafficClass(16);
            } catch (SocketException e) {
                throw new TTransportException("Could not open a datagram socket");
            }
        }
    }
}
