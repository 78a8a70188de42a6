/*
 * Send-only UDP transport. Writes collect in one 65536-byte buffer under the lock. flush copies
 * everything buffered into a single datagram, sends it to the fixed remote address and then
 * empties the buffer. flush uses the socket that the base open creates, and reads are rejected.
 */
package transport.udp;

import util.ViewFinder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.apache.thrift.transport.TTransportException;

public final class UdpClientTransport extends UdpBaseTransport {
    public ByteBuffer buffer;
    public final Object lock = new Object();
    public InetSocketAddress remoteAddress;

    public UdpClientTransport(String str, int i) {
        // Only the host string is checked for emptiness. InetSocketAddress resolves the host here
        // and rejects an out-of-range port with IllegalArgumentException.
        if (!ViewFinder.isEmpty(str)) {
            this.remoteAddress = new InetSocketAddress(str, i);
            this.socket = null;
            synchronized (this.lock) {
                this.buffer = ByteBuffer.wrap(new byte[65536]);
            }
            return;
        }
        throw new IllegalArgumentException("Remote host cannot be null");
    }

    @Override
    public final void flush() throws TTransportException {
        synchronized (this.lock) {
            try {
                // flip turns the written bytes into the readable range. For example, after 120
                // bytes are written, position 120 becomes limit 120 with position 0, so exactly
                // 120 bytes are copied and sent.
                this.buffer.flip();
                int limit = this.buffer.limit();
                byte[] bArr = new byte[limit];
                this.buffer.get(bArr, 0, this.buffer.limit());
                this.socket.send(new DatagramPacket(bArr, 0, limit, this.remoteAddress));
                // clear resets position to 0 and limit to 65536 for the next message. It runs only
                // after send returns without throwing.
                this.buffer.clear();
            } catch (IOException e) {
                throw new TTransportException("Exception when writing data from UDP Socket", e);
            }
        }
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws TTransportException {
        throw new UnsupportedOperationException("Read is not supported on an UDP Client");
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) throws TTransportException {
        synchronized (this.lock) {
            try {
                // If the data does not fit in the remaining space, put throws before copying
                // anything, so earlier writes stay in the buffer intact.
                this.buffer.put(bArr, i, i2);
            } catch (BufferOverflowException e) {
                StringBuilder sb = new StringBuilder("Messages more than 65536 are not supported. Failed message size :");
                sb.append(i2);
                throw new TTransportException(sb.toString());
            }
        }
    }
}
