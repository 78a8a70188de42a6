/*
 * Receive-only UDP transport. open starts a worker loop that blocks on the socket and appends each
 * datagram to a shared 65536-byte buffer, and read drains that buffer. The buffer's position marks
 * the end of received data and readOffset marks the start of unread data. Both are guarded by
 * lock, and the loop calls notifyAll on it when bytes arrive and when it stops. close shuts the
 * socket first, which ends the loop, and then shuts the worker down.
 */
package transport.udp;

import transport2.Logger;
import transport2.WorkerThread;

import java.net.DatagramPacket;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import org.apache.thrift.transport.TTransportException;

public final class UdpReaderTransport extends UdpBaseTransport {
    public ByteBuffer buffer;
    public WorkerThread receiveThread = new WorkerThread("TUdpReader");
    public final Object lock = new Object();
    /**
     * Index of the first unread byte. The unread data lies between this index and
     * buffer.position().
     */
    public int readOffset;

    public final class ReceiveLoop extends WorkerThread.Task {
        public volatile boolean stopped = false;

        public ReceiveLoop() {
            super(0);
        }

        @Override
        public final void receiveLoop() {
            // One array is reused for every packet, which works because its contents are copied
            // into the shared buffer before the next receive.
            byte[] array = new byte[65536];
            while (!this.stopped) {
                DatagramPacket datagramPacket = new DatagramPacket(array, 65536);
                try {
                    UdpReaderTransport.this.socket.receive(datagramPacket);
                    // Zero-length datagrams are ignored and wake no reader.
                    if (datagramPacket.getLength() > 0) {
                        synchronized (UdpReaderTransport.this.lock) {
                            // Saved so the code can tell afterwards whether any bytes were stored.
                            int position = UdpReaderTransport.this.buffer.position();
                            // Drop the already-read bytes to make room for the new packet.
                            if (datagramPacket.getLength() > UdpReaderTransport.this.buffer.remaining()) {
                                // Example: with readOffset 100 and position 65500, limit becomes
                                // 65500 and position 100. compact then moves the 65400 unread
                                // bytes to index 0 and leaves position 65400 with limit at
                                // capacity, which is why readOffset resets to 0.
                                UdpReaderTransport.this.buffer.limit(UdpReaderTransport.this.buffer.position());
                                UdpReaderTransport.this.buffer.position(UdpReaderTransport.this.readOffset);
                                UdpReaderTransport.this.buffer.compact();
                                UdpReaderTransport.this.readOffset = 0;
                            }
                            // After compaction there is still too little room. The put below then
                            // throws BufferOverflowException, which is caught, so the packet is
                            // dropped and the buffer is left as it was.
                            if (datagramPacket.getLength() > UdpReaderTransport.this.buffer.remaining()) {
                                Logger.error("TUdpReader", "Discarding UDP packet as the size is larger than buffer. Buffer Size :65536. Received Packet Size :" + datagramPacket.getLength(), null);
                            }
                            try {
                                UdpReaderTransport.this.buffer.put(datagramPacket.getData(), 0, datagramPacket.getLength());
                            } catch (BufferOverflowException e) {
                                Logger.error("TUdpReader", "BufferOverflow: Discarding UDP packet as the size is larger than buffer. Buffer Size :65536. Received Packet Size :" + datagramPacket.getLength(), null);
                            }
                            // Readers are woken only when bytes were actually added.
                            if (position != UdpReaderTransport.this.buffer.position()) {
                                UdpReaderTransport.this.lock.notifyAll();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Once the transport is no longer open, any failure ends the loop. While it is
                    // still open, the error is logged and receiving goes on.
                    if (!UdpReaderTransport.this.isOpen()) {
                        this.stopped = true;
                        Logger.info("TUdpReader", "Socket closed already. Stopping continuous receive thread", null);
                    } else {
                        Logger.error("TUdpReader", "Exception when reading data from UDP Socket", e);
                    }
                }
            }
            // Final wake-up, so a reader waiting in read returns 0 instead of waiting forever
            // after the loop ends.
            synchronized (UdpReaderTransport.this.lock) {
                UdpReaderTransport.this.lock.notifyAll();
            }
        }

        @Override
        public final void stop() {
            // Setting the flag alone would not interrupt a blocked receive. Closing the socket
            // makes receive throw, and the loop then sees the flag and exits.
            this.stopped = true;
            UdpReaderTransport.this.socket.close();
        }
    }

    public UdpReaderTransport() {
        synchronized (this.lock) {
            this.buffer = ByteBuffer.wrap(new byte[65536]);
            // Starts at 0, the position of a freshly wrapped buffer, meaning no unread data.
            this.readOffset = this.buffer.position();
        }
    }

    @Override
    public final void close() {
        // The socket closes before the worker shutdown, so the blocked receive fails and the loop
        // can finish within the shutdown timeouts.
        super.close();
        this.receiveThread.shutdown(2000L, 5000L);
    }

    @Override
    public final void open() throws TTransportException {
        super.open();
        WorkerThread workerThread = this.receiveThread;
        synchronized (workerThread) {
            workerThread.configure(1, false);
        }
        // Each open starts a new receive loop, which relies on the socket that super.open() just
        // created.
        this.receiveThread.start(new ReceiveLoop());
    }

    public final int availableBytes() {
        int position;
        synchronized (this.lock) {
            // Example: position 300 and readOffset 120 give 180 unread bytes.
            position = this.buffer.position() - this.readOffset;
        }
        return position;
    }

    @Override
    public final void flush() throws TTransportException {
    }

    @Override
    public final int read(byte[] bArr, int i, int i2) throws TTransportException {
        int i3;
        synchronized (this.lock) {
            if (availableBytes() <= 0) {
                try {
                    // Waits only once. If the wake-up brings no data, such as the final notify
                    // after the loop stops, or if the wait is interrupted, read returns 0 instead
                    // of waiting again.
                    this.lock.wait();
                } catch (InterruptedException e) {
                    Logger.info("TUdpReader", "Exception when waiting for the data to become available", null);
                }
                if (availableBytes() <= 0) {
                    return 0;
                }
            }
            int availableBytes = availableBytes();
            int position = this.buffer.position();
            // Position moves to readOffset for the copy and is restored afterwards, so the
            // receiver keeps appending at the true end.
            this.buffer.position(this.readOffset);
            if (i2 > availableBytes) {
                // Example: asking for 500 bytes with 180 unread copies 180 and advances readOffset
                // by 180.
                i2 = availableBytes;
            }
            this.buffer.get(bArr, i, i2);
            this.readOffset = this.buffer.position();
            this.buffer.position(position);
            i3 = i2;
        }
        return i3;
    }

    @Override
    public final void write(byte[] bArr, int i, int i2) throws TTransportException {
        throw new UnsupportedOperationException("Write operation is not supported on an UDP Server Socket");
    }
}
