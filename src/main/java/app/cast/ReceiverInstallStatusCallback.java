/*
 * Install-check listener that records the answer in the renderer's installStatus: 3 if the
 * receiver app is installed, 2 if not. No one else is notified.
 */
package app.cast;

import analytics2.Logger2;

public final class ReceiverInstallStatusCallback implements RemoteRenderer.InstallCheckListener {
    public final RemoteRenderer renderer;
    
    public ReceiverInstallStatusCallback(RemoteRenderer remoteRender) {
        renderer = remoteRender;
    }

    @Override
    public final void onResult(boolean installed) {
        Logger2.info("KRenderer", "onReceiverAppInstallationStatusResult " + installed);
        if (installed) {
            renderer.installStatus = 3;
        } else {
            renderer.installStatus = 2;
        }
    }
}
