// Stand-in for the WhisperLink SDK's AuthorizationException (Amazon Fling SDK jar, not served by any registry):
// a connection whose credentials were refused.
package com.amazon.whisperlink.transport;

import org.apache.thrift.TException;

public class AuthorizationException extends TException {
    public AuthorizationException() {
        super("Not authorized");
    }
}
