/*
 * Reads an HTTP request line for the header scanner. The first byte must be 'P' or 'G'. Bytes are
 * then read up to and including the second space, and then eight more, the version. For "GET /a
 * HTTP/1.1", that is G, "ET /a " and "HTTP/1.1".
 */
package transport;

import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.transport.TWPProtocolException;

import wire.ClientTransport;

import java.io.ByteArrayOutputStream;

import org.apache.thrift.TException;

public final class HttpRequestProtocol extends HttpHeaderProtocol {
    public HttpRequestProtocol(ClientTransport clientTransport) {
        super(clientTransport);
    }

    @Override
    public final int readStatusLine(ByteArrayOutputStream byteArrayOutputStream) throws TException {
        this.transport.readSome(this.headerBuffer, 1);
        byte[] buffer = this.headerBuffer;
        byte first = buffer[0];
        // Any other first byte ends with TWPProtocolException carrying that byte.
        if (first == 80 || first == 71) {
            byteArrayOutputStream.write(buffer, 0, 1);
            int spaces = 0;
            int count = 0;
            do {
                this.transport.readSome(this.headerBuffer, 1);
                byte[] current = this.headerBuffer;
                if (current[0] == 32) {
                    spaces++;
                }
                byteArrayOutputStream.write(current, 0, 1);
                count++;
                // More than 264 bytes before the second space fails with code 414.
                if (count > 264) {
                    throw new WPTException(414, "URI too long when reading HTTP header");
                }
            } while (spaces != 2);
            this.transport.readSome(this.headerBuffer, 8);
            byteArrayOutputStream.write(this.headerBuffer, 0, 8);
            // Returning 0 lets readHeaderLines consume the CR LF that ends the request line as
            // ordinary text before it looks for the blank line.
            return 0;
        }
        throw new TWPProtocolException(this.headerBuffer[0], "HTTP request must start with POST or GET");
    }
}
