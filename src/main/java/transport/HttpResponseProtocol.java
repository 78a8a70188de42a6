/*
 * Reads the status line of an HTTP response for the header scanner. The first byte must be 'H',
 * then eight bytes such as "TTP/1.1 " are taken as one chunk. Single bytes follow until CR LF. For
 * "HTTP/1.1 200 OK\r\n", "200 OK" stays in state 0, CR moves to 1 and LF returns.
 */
package transport;

import com.amazon.whisperlink.transport.TWPProtocolException;

import wire.ClientTransport;

import java.io.ByteArrayOutputStream;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolException;

public final class HttpResponseProtocol extends HttpHeaderProtocol {
    public HttpResponseProtocol(ClientTransport clientTransport) {
        super(clientTransport);
    }

    @Override
    public final int readStatusLine(ByteArrayOutputStream byteArrayOutputStream) throws TException {
        this.transport.readSome(this.headerBuffer, 1);
        byte[] buffer = this.headerBuffer;
        if (buffer[0] == 72) {
            byteArrayOutputStream.write(buffer, 0, 1);
            this.transport.readSome(this.headerBuffer, 8);
            byteArrayOutputStream.write(this.headerBuffer, 0, 8);
            int count = 0;
            int state = 0;
            do {
                count++;
                // At most 8191 bytes after the first nine are read before "too long" is thrown.
                if (count < 8192) {
                    this.transport.readSome(this.headerBuffer, 1);
                    byteArrayOutputStream.write(this.headerBuffer, 0, 1);
                    if (state == 0) {
                        if (this.headerBuffer[0] == 13) {
                            state = 1;
                        }
                    } else if (state != 1) {
                        throw new TProtocolException(0, "Unknown state reading header.");
                    } else if (this.headerBuffer[0] == 10) {
                        // Returning 2 tells readHeaderLines that one CR LF is already matched, so
                        // a following bare CR LF ends the header block.
                        return 2;
                    } else {
                        // A CR followed by anything but LF resets the search.
                        state = 0;
                    }
                } else {
                    throw new TProtocolException(0, "Response header text too long");
                }
            } while (true);
        }
        throw new TWPProtocolException(this.headerBuffer[0], "Response header must start with HTTP");
    }
}
