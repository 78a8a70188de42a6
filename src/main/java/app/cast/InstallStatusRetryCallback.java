/*
 * Install-check listener used after a receiver app was found not running. If the app is installed
 * it retries the launch through tryLaunchingReceiverApp with a retry count of 25; otherwise it
 * reports a failed launch to the handle's callback.
 */
package app.cast;

import analytics2.Logger2;

public final class InstallStatusRetryCallback implements RemoteRenderer.InstallCheckListener {
    public final RemoteRenderer.AppHandle owner;

    public InstallStatusRetryCallback(RemoteRenderer.AppHandle appHandle) {
        owner = appHandle;
    }

    @Override
    public final void onResult(final boolean installed) {
        Logger2.info("KRenderer", "onReceiverAppInstallationStatusResult " + installed);
        if (installed) {
            RemoteRenderer.AppHandle appHandle = owner;
            RemoteRenderer.tryLaunchingReceiverApp(appHandle.renderer, appHandle.callback, 25);
        } else {
            owner.callback.onLaunched(false);
        }
    }
}
