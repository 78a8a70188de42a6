/*
 * Reacts to a receiver-app status reported for one RemoteRenderer while a ConnectDialogFragment is
 * open. Depending on the status, it launches the receiver app, prompts for installation, or makes
 * the renderer current in BillingManager. It then posts the status to
 * BillingManager.receiverStatus and dismisses the dialog.
 */
package app.devices;

import analytics2.BillingManager;
import analytics2.Logger2;

import app.cast.DeviceManager;
import app.cast.RemoteRenderer;

import kotlin.jvm.internal.Intrinsics;

public final class ReceiverAppStatusCallback implements RemoteRenderer.StatusListener {
    public final ConnectDialogFragment owner;
    public final RemoteRenderer renderer;

    public ReceiverAppStatusCallback(ConnectDialogFragment owner, RemoteRenderer renderer) {
        this.owner = owner;
        this.renderer = renderer;
    }

    @Override
    public final void onStatus(int status) {
        ConnectDialogFragment this$0 = this.owner;
        RemoteRenderer renderer = this.renderer;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(renderer, "$renderer");
        Logger2.log(this$0.TAG, "ReceiverAppStatusCallback on" + renderer.friendlyName + ", status=" + status + "isAdded()" + this$0.isAdded() + "isDetached" + this$0.isDetached());
        // Updates that arrive once the fragment is detached or not added are dropped, so nothing
        // is posted and the dialog is not dismissed.
        if ((this$0.isDetached()) || (!this$0.isAdded())) {
            return;
        }
        try {
            if (3 == status) {
                DeviceManager deviceManager = DeviceManager.getInstance();
                // Status 3 records the renderer only as DeviceManager's pending device and does
                // not make it current.
                deviceManager.pendingDevice = renderer;
                renderer.launchReceiverApp(launched -> Logger2.log(this$0.TAG, "receiver app launched " + launched));
            } else if (2 == status) {
                this$0.checkAndPromptReceiverAppInstallation(renderer);
            } else if (status == 0) {
                Logger2.log(this$0.TAG, "setting cur device RECEIVER_APP_OK");
                BillingManager.setCurrentRenderer(renderer);
            } else if (1 == status) {
                // Status 1 prompts like status 2 but also makes the renderer current.
                this$0.checkAndPromptReceiverAppInstallation(renderer);
                Logger2.log(this$0.TAG, "setting cur device RECEIVER_APP_OPTIONAL");
                BillingManager.setCurrentRenderer(renderer);
            }
            // An unmatched status skips every branch but is still posted, and the dialog is still
            // dismissed.
            BillingManager.receiverStatus.postValue(status);
            this$0.dismiss();
        } catch (IllegalStateException e) {
            Logger2.log(this$0.TAG, e.toString());
        }
    }
}
