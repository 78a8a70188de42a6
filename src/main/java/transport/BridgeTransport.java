/*
 * Client transport wrapper that runs a one-time preamble on open. In client mode it opens the
 * delegate if needed, then writes a byte, 1 when a Device2 is set and 0 otherwise, followed by the
 * device struct. In server mode it leaves the already accepted delegate as it is, reads that
 * boolean and, when true, reads the Device2. clientOpened and serverOpened make the exchange
 * happen once per instance.
 */
package transport;

import org.apache.thrift.protocol.TBinaryProtocol;

import app.discovery.Device2;

import wire.ClientTransport;

import transport2.Logger;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;

public final class BridgeTransport extends WrappedTransport {
    public boolean clientOpened;
    public boolean server;
    public boolean serverOpened;
    /**
     * The device sent on the client side, or the one read from the peer on the server side; it
     * stays null when the peer sent 0.
     */
    public Device2 transport;

    public BridgeTransport(ClientTransport clientTransport, Device2 device, boolean server) {
        super(clientTransport);
        this.transport = device;
        this.server = server;
    }

    @Override
    public final void open() throws TTransportException {
        if (!this.delegate.isOpen() && !this.server) {
            this.delegate.open();
        }
        if (this.server) {
            if (!this.serverOpened) {
                try {
                    TBinaryProtocol tBinaryProtocol = new TBinaryProtocol(this.delegate);
                    if (tBinaryProtocol.readBool()) {
                        this.transport = new Device2();
                        this.transport.read(tBinaryProtocol);
                    }
                    this.serverOpened = true;
                } catch (TException e) {
                    Logger.error("TBridgeTransport", "Open Server Error:", e);
                    // serverOpened stays false on failure, so a later open() reads the preamble
                    // again.
                    throw new TTransportException("Bad read of Device", e);
                }
            }
        } else if (!this.clientOpened) {
            try {
                TBinaryProtocol tBinaryProtocol = new TBinaryProtocol(this.delegate);
                tBinaryProtocol.writeByte(this.transport != null ? (byte) 1 : 0);
                if (this.transport != null) {
                    this.transport.write(tBinaryProtocol);
                }
                this.clientOpened = true;
            } catch (TException e) {
                Logger.error("TBridgeTransport", "Open Client Error:", e);
                throw new TTransportException("Bad write of Device", e);
            }
        }
    }
}
