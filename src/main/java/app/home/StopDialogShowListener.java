package app.home;

import androidx.lifecycle.Observer;

import com.fentalin.app.ui.home.HomeActivity;

/**
 * Observes BillingManager.connectionState: once a connection goes ahead (TRUE), the pending
 * prompt (pendingDialog, the "allow the connection on your TV" message) is dismissed.
 */
public final class StopDialogShowListener implements Observer<Boolean> {
	public final HomeActivity activity;

	public StopDialogShowListener(final HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onChanged(final Boolean value) {
		// FALSE and null leave the prompt up; the field is cleared so a later TRUE does not
		// dismiss it twice.
		if (Boolean.TRUE.equals(value) && activity.pendingDialog != null) {
			activity.pendingDialog.dismiss();
			activity.pendingDialog = null;
		}
	}
}
