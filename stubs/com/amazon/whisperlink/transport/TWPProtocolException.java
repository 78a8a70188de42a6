// Stand-in for the WhisperLink SDK's TWPProtocolException (Amazon Fling SDK jar, not served by any registry):
// a header that does not start as expected; a is the first byte read.
package com.amazon.whisperlink.transport;

import org.apache.thrift.TException;

public class TWPProtocolException extends TException {
    public final byte a;

    public TWPProtocolException(byte firstByte, String message) {
        super(message);
        this.a = firstByte;
    }
}
