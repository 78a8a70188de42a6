/*
 * Runs one of three deferred actions, chosen by the kind fixed at construction, and casts the
 * payload to the type that action needs. Kind 0 hides a ConnectDialogFragment's loading view and
 * shows its content view. Kind 1 passes the payload to ConnectionManager.b, and any other kind
 * passes it to ProgressUtil.a. Each kind must be paired with a payload of the matching type, or
 * the cast throws ClassCastException.
 */
package app.devices;

import com.connectsdk.service.webos.lgcast.common.connection.ConnectionManager;
import com.connectsdk.service.webos.lgcast.common.utils.ProgressUtil;

import databinding.DialogBinding;

import runtime.Intrinsics;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    public DispatchRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    // kind selects which target the payload belongs to
    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ConnectDialogFragment this$0 = (ConnectDialogFragment) this.payload;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                DialogBinding dialogBinding = this$0.binding;
                if (dialogBinding != null) {
                    dialogBinding.loadingView.setVisibility(8);
                    DialogBinding dialogBinding2 = this$0.binding;
                    if (dialogBinding2 != null) {
                        dialogBinding2.contentView.setVisibility(0);
                        return;
                    }
                }
                // Reached if either binding read is null, so kind 0 needs the fragment's binding
                // set before it runs.
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            case 1:
                ConnectionManager.b((ConnectionManager) this.payload);
                return;
            default:
                ProgressUtil.a((ProgressUtil) this.payload);
                return;
        }
    }
}
