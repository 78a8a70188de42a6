/*
 * Turns the response to a Roku launch POST into a LaunchListener result. Only status 200 counts as
 * launched, so every other code, including other 2xx codes and redirects, reports false, with no
 * retry.
 */
package app.cast;

import analytics2.HttpRequestTask;
import analytics2.Logger2;
import net.HttpResponse;

public final class RokuLaunchResultCallback implements HttpRequestTask.ResponseCallback {
    public final RemoteRenderer.LaunchListener callback;

    public RokuLaunchResultCallback(RemoteRenderer.LaunchListener launchListener) {
        callback = launchListener;
    }

    @Override
    public final void onResponse(final HttpResponse httpResponse) {
        int responseCode = httpResponse.statusCode;
        Logger2.info("RokuRenderer", "ROKU app launch request response code " + responseCode);

        if (responseCode == 200) {
            callback.onLaunched(true);
        } else {
            callback.onLaunched(false);
        }
    }
}
