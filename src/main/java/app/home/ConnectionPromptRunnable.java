/*
 * Shows the message asking the user to allow the connection on a Samsung TV, unless the activity
 * has a start pending or is already destroyed.
 */
package app.home;

import com.fentalin.app.ui.home.HomeActivity;
import com.fentalin.firetv.R;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionPromptRunnable implements Runnable {
	public final HomeActivity activity;

	@Override
	public final void run() {
		HomeActivity activity = this.activity;
		final int ZERO_INDEX = HomeActivity.ZERO_INDEX;
		Intrinsics.checkNotNullParameter(activity, "this$0");
		if (activity.startPending || activity.isDestroyed())
			return;
		try {
			final String string = activity
					.getString(R.string.please_allow_connection_on_samsung_tv);
			Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
			// The created dialog is kept in pendingDialog. Any exception while showing it is
			// printed and swallowed instead of escaping the posted task.
			activity.pendingDialog = activity.showMessageDialog(string);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ConnectionPromptRunnable(final HomeActivity activity) {
		this.activity = activity;
	}
}
