/*
 * Reports the current latency as an analytics event, doing nothing while BillingManager.enabled is
 * false.
 */
package app.home;

import android.os.Bundle;

import analytics2.BillingManager;
import analytics2.FirebaseEventLogger;

import app.playback.AccelerationController;

import com.fentalin.app.ui.home.HomeActivity;

public final class LatencyLogRunnable implements Runnable {
	@Override
	public final void run() {
		final int index = HomeActivity.ZERO_INDEX;
		if (!BillingManager.enabled)
			return;
		final double latency = AccelerationController.getInstance(false).latency;
		final Bundle bundle = new Bundle();
		final String message = "latency " + latency + " sec";
		// The text is used as both key and value: a latency of 0.35 gives "latency 0.35 sec" for
		// each, sent with event code 10.
		bundle.putString(message, message);
		FirebaseEventLogger.logEvent(bundle, 10);
	}
}
