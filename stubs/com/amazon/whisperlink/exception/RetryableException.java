// Stand-in for the WhisperLink SDK's RetryableException (Amazon Fling SDK jar, not served by any registry):
// a failure after which the same connection may be tried again; a holds the failure.
package com.amazon.whisperlink.exception;

public class RetryableException extends Exception {
    public final Exception a;

    public RetryableException(Exception cause) {
        super(cause);
        this.a = cause;
    }
}
