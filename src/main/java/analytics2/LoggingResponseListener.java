package analytics2;

import android.util.Log;

import oe.y_2;

/**
 * Only logs the response status code and message.
 */
public final class LoggingResponseListener implements HttpRequestTask.ResponseCallback {
    @Override
    public final void onResponse(y_2 httpResponse) {
        Log.d("Logger", "response code: " + httpResponse.s + ". Response msg: " + httpResponse.u);
    }
}
