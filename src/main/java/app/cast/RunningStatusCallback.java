/*
 * Reads the response to a receiver-app status query. A status below 400 whose message contains
 * RUNNING in any case reports the app as launched. A null message or any other response leads to
 * checkAppInstalledViaDial, whose InstallStatusRetryCallback then relaunches or reports failure.
 */
package app.cast;

import analytics2.HttpRequestTask;
import net.HttpResponse;

public final class RunningStatusCallback implements HttpRequestTask.ResponseCallback {
    public final RemoteRenderer.AppHandle owner;

    public RunningStatusCallback(RemoteRenderer.AppHandle appHandle) {
        owner = appHandle;
    }

    @Override
    public void onResponse(HttpResponse response) {
        boolean isRunning;
        int responseCode = response.statusCode;
        String responseMessage = response.statusMessage;
        if (responseCode < 400 && responseMessage != null && responseMessage.toUpperCase().contains("RUNNING")) {
            isRunning = true;
        } else {
            isRunning = false;
        }

        RemoteRenderer.AppHandle appHandle = owner;
        if (isRunning) {
            appHandle.callback.onLaunched(true);
        } else {
            InstallStatusRetryCallback listener = new InstallStatusRetryCallback(appHandle);
            appHandle.renderer.checkAppInstalledViaDial(listener);
        }
    }
}
