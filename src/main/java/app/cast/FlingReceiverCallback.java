/*
 * Handles the answer to a receiver-app query on a fling install device. When the first character
 * of the answer is not an ASCII digit, the app counts as absent and handleMissingReceiverApp is
 * called; a digit-led answer is logged as the version.
 */
package app.cast;

import analytics2.Logger2;
import installer.FlingClient;
import install.RemoteInstallDevice;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class FlingReceiverCallback implements FlingClient.FlingCallback<String> {
    public final FlingClient flingDevice;

    public FlingReceiverCallback(RemoteInstallDevice d) {
        this.flingDevice = d;
    }

    @Override
    public final void onComplete(Future<String> future) {
        try {
            String version = future.get();
            if (version.charAt(0) < '0' || version.charAt(0) > '9') {
                Logger2.log("FlingController", "did not find receiver app via fling for " + this.flingDevice.getName());
                this.flingDevice.handleMissingReceiverApp();
                return;
            }
            Logger2.log("FlingController", "found receiver app via fling for device " + this.flingDevice.getName() + " has version " + version);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        }
    }
}
