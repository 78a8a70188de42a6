/*
 * Server transport that wraps each accepted connection in a WhisperLinkTransport carrying this
 * channel name and secure flag. It opens that transport and flushes it before returning it. If
 * opening fails, the new transport is closed and the error is thrown again; a WPTException keeps
 * its type. Any other exception from accepting closes the wrapped listening transport and comes
 * out as a TTransportException.
 */
package transport;

import com.amazon.whisperlink.exception.WPTException;

import wire.ClientTransport;
import wire.ServerTransport;

import transport2.Logger;

import org.apache.thrift.transport.TTransportException;

public final class WhisperLinkServerTransport extends WrappedServerTransport {
    public String  channel;
    public boolean secure;

    public WhisperLinkServerTransport(ServerTransport serverTransport, String channel, boolean secure) {
        super(serverTransport);
        this.channel = channel;
        this.secure = secure;
    }

    @Override
    public final ClientTransport acceptImpl() throws TTransportException {
        Logger.debug("TWhisperLinkServerTransport", "WL Transport AcceptImpl chan=" + this.channel, null);
        try {
            // Only the accepted transport, the channel and the secure flag are passed; every other
            // argument is null, false or 0.
            WhisperLinkTransport WhisperLinkTransport = new WhisperLinkTransport((ClientTransport) this.delegate.accept(), null, null, null, null, false, null, this.channel, null, this.secure, null, 0, null, null, null);
            try {
                WhisperLinkTransport.openTransport();
                // The status goes out at once: the client waits for it before its first call.
                WhisperLinkTransport.flush();
                return WhisperLinkTransport;
            } catch (WPTException e) {
                Logger.error("TWhisperLinkServerTransport", "Fail to open TWhisperLinkTransport during TWhisperLinkServerTransport accept", e);
                WhisperLinkTransport.close();
                // Building the exception again with e.getType() keeps the error type callers can
                // check.
                throw new WPTException(e.getType(), e);
            } catch (TTransportException e) {
                Logger.error("TWhisperLinkServerTransport", "Fail to open TWhisperLinkTransport during TWhisperLinkServerTransport accept", e);
                WhisperLinkTransport.close();
                throw new TTransportException(e);
            }
        } catch (WPTException e) {
            throw e;
        } catch (TTransportException e) {
            throw e;
        } catch (Exception e) {
            Logger.debug("TWhisperLinkServerTransport", "Problem accepting connection", e);
            try {
                // This closes the whole listening transport, not one connection; any failure to
                // close is ignored so that the original cause is the one thrown.
                this.delegate.close();
            } catch (Exception ignored) {
            }
            throw new TTransportException(e);
        }
    }
}
