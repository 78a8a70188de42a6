/*
 * Runs after the discovery platform connects: it installs a registry wrapping an
 * InstallServiceListener as the shared callback handler, starts it, and seeds the current devices.
 * Exceptions are only logged.
 */
package install;

import android.util.Log;

import app.device.DeviceRegistry;

import app.discovery.ServiceFilter;

public final class ConnectedTask implements Runnable {

    public ConnectedTask() {}

    @Override
    public final void run() {
        try {
            Log.i("m5.f", "WhisperLinkPlatform connected");

            DiscoveryController.callbackHandler = new DeviceRegistry(new app.device.Device2[]{new InstallServiceListener()});

            Log.i("m5.f", "WhisperLinkPlatform connected - start callback handler");
            DiscoveryController.callbackHandler.start();

            Log.i("m5.f", "WhisperLinkPlatform connected - init registrarListener");
            // Comes after the assignment and start above, since initRegistrarListener gives up
            // when callbackHandler is null.
            DiscoveryController.initRegistrarListener();

        } catch (Exception ex) {
            ServiceFilter platform = DiscoveryController.platform;
            Log.e("m5.f", "Exception: ", ex);
        }
    }
}
