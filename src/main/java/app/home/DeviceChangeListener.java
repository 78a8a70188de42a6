package app.home;

import androidx.lifecycle.Observer;

import com.fentalin.app.ui.home.HomeActivity;

import analytics2.Logger2;
import app.cast.RemoteRenderer;

/**
 * Observes BillingManager.currentRenderer: when the TV is gone (null), the content item that
 * played on it (purchaseInfo) is cleared.
 */
public final class DeviceChangeListener implements Observer<RemoteRenderer> {
	public final HomeActivity activity;

	public DeviceChangeListener(final HomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onChanged(final RemoteRenderer renderer) {
		Logger2.log("HomeActivity", "current renderer " + (renderer == null ? "none" : renderer.friendlyName));
		// Only a lost TV clears the item; switching to another TV keeps it. A null homeViewModel
		// is skipped.
		if (renderer == null && activity.homeViewModel != null) {
			activity.homeViewModel.purchaseInfo.setValue(null);
		}
	}
}
