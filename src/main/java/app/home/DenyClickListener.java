/*
 * Handles a dialog's deny button by logging the choice and sending the activity back to its home
 * page.
 */
package app.home;

import android.content.DialogInterface;

import analytics2.Logger2;

import com.fentalin.app.ui.home.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DenyClickListener implements DialogInterface.OnClickListener {
	public final HomeActivity activity;

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int n) {
		final HomeActivity activity = this.activity;
		final int ZERO_INDEX = HomeActivity.ZERO_INDEX;
		Intrinsics.checkNotNullParameter(activity, "this$0");
		// A null dialog makes checkNotNullParameter throw here, before anything is logged.
		Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
		Logger2.log("HomeActivity", "dismiss deny");
		activity.goBackToHomePage();
	}

	public DenyClickListener(final HomeActivity activity) {
		this.activity = activity;
	}
}
