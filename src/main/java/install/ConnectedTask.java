package install;

import android.util.Log;

import app.device.ServiceHandler;

import transport2.ConnectionUtil;
import transport2.Platform;

public final class ConnectedTask implements Runnable {

    public ConnectedTask() {}

    @Override
    public final void run() {
        try {
            Log.i("m5.f", "WhisperLinkPlatform connected");

            // The registry must exist before initRegistrarListener runs, because that method reads
            // callbackHandler and skips its work when it is null.
            DiscoveryController.callbackHandler = ConnectionUtil.createRegistry(new ServiceHandler[]{new InstallServiceListener()});

            Log.i("m5.f", "WhisperLinkPlatform connected - start callback handler");
            DiscoveryController.callbackHandler.start();

            Log.i("m5.f", "WhisperLinkPlatform connected - init registrarListener");
            DiscoveryController.initRegistrarListener();

        } catch (Exception ex) {
            Platform platform = DiscoveryController.platform;
            Log.e("m5.f", "Exception: ", ex);
        }
    }
}
