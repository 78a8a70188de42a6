// Stand-in for the WhisperLink SDK's NotSupportedException (Amazon Fling SDK jar, not served by any registry):
// a feature the platform does not offer.
package com.amazon.whisperlink.util;

public class NotSupportedException extends Exception {
}
