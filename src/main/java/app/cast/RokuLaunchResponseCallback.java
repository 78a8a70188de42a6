/*
 * Callback for the content-launch POST sent by launchInstallationPage. It writes the status code
 * and message to the debug log, with no retry and no result reported.
 */
package app.cast;

import android.util.Log;

import analytics2.HttpRequestTask;
import net.HttpResponse;

// log the response of the content launch request
public final class RokuLaunchResponseCallback implements HttpRequestTask.ResponseCallback {
    @Override
    public final void onResponse(HttpResponse httpResponse) {
        int responseCode = httpResponse.statusCode;
        String responseMessage = httpResponse.statusMessage;
        Log.d("RokuRenderer", "ROKU app launch request response code " + responseCode + ", response msg = " + responseMessage);
    }
}
