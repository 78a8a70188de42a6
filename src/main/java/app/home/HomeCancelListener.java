/*
 * Sends the activity back to its home page whenever the dialog is cancelled, such as by the back
 * button or a touch outside it, not only by a button press.
 */
package app.home;

import android.content.DialogInterface;

import com.fentalin.app.ui.home.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class HomeCancelListener implements DialogInterface.OnCancelListener {
	public final HomeActivity activity;

	@Override
	public final void onCancel(final DialogInterface dialogInterface) {
		final HomeActivity activity = this.activity;
		final int ZERO_INDEX = HomeActivity.ZERO_INDEX;
		Intrinsics.checkNotNullParameter(activity, "this$0");
		activity.goBackToHomePage();
	}

	public HomeCancelListener(final HomeActivity activity) {
		this.activity = activity;
	}
}
