// Stand-in for the WhisperLink SDK's WPTException (Amazon Fling SDK jar, not served by any registry):
// a transport exception that carries a WhisperLink error code as its type.
package com.amazon.whisperlink.exception;

import org.apache.thrift.transport.TTransportException;

public class WPTException extends TTransportException {
    public WPTException(int type) {
        super(type);
    }

    public WPTException(int type, String message) {
        super(type, message);
    }

    public WPTException(int type, Throwable cause) {
        super(type, cause);
    }
}
