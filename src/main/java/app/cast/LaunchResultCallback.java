/*
 * Handles the HTTP response to a receiver-app launch. A status below 400, redirects included,
 * reports success. A failure with retries left schedules tryLaunchingReceiverApp on the main
 * looper after 500 ms with the count lowered by one. A failure with none left reports false.
 */
package app.cast;

import android.os.Looper;

import analytics2.HttpRequestTask;
import analytics2.Logger2;
import net.HttpResponse;

public final class LaunchResultCallback implements HttpRequestTask.ResponseCallback {
    public final RemoteRenderer renderer;
    public final RemoteRenderer.LaunchListener callback;
    public final int retryCount;
    public final String launchUri;

    public LaunchResultCallback(RemoteRenderer remoteRender, RemoteRenderer.LaunchListener launchListener, int retryCount, String launchAppUri) {
        renderer = remoteRender;
        callback = launchListener;
        this.retryCount = retryCount;
        launchUri = launchAppUri;
    }

    @Override
    public void onResponse(HttpResponse response) {
        int responseCode = response.statusCode;
        String responseMessage = response.statusMessage;
        if (responseCode < 400) {
            Logger2.info("KRenderer", "launching receiver app successfull");
            callback.onLaunched(true);
        } else
        if (retryCount > 0) {
            Logger2.info("KRenderer", "launch failed with response code " + responseCode + " and response message " + responseMessage + " appLaunchUri " + launchUri + " retyr count " + retryCount);
            (new LaunchResultHandler(Looper.getMainLooper())).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    RemoteRenderer.tryLaunchingReceiverApp(renderer, callback, retryCount - 1);
                }
            }, 500L);
        } else {
            Logger2.info("KRenderer", "could not launch receiver app");
            callback.onLaunched(false);
        }
    }
}
