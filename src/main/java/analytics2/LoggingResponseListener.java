package analytics2;

import android.util.Log;

import net.HttpResponse;

/**
 * Callback for HttpRequestTask that only writes the returned status code and message to logcat, on
 * the task's background thread.
 */
public final class LoggingResponseListener implements HttpRequestTask.ResponseCallback {
    @Override
    public final void onResponse(HttpResponse httpResponse) {
        Log.d("Logger", "response code: " + httpResponse.statusCode + ". Response msg: " + httpResponse.statusMessage);
    }
}
