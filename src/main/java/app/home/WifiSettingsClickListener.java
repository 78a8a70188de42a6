/*
 * Sends the user to the system Wi-Fi settings from a dialog button. The dialog is dismissed first,
 * the settings screen is started, and then the activity returns to its home page.
 */
package app.home;

import android.content.DialogInterface;
import android.content.Intent;

import analytics2.Logger2;

import com.fentalin.app.ui.home.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class WifiSettingsClickListener implements DialogInterface.OnClickListener {
	public final HomeActivity activity;

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int n) {
		final HomeActivity activity = this.activity;
		final int ZERO_INDEX = HomeActivity.ZERO_INDEX;
		Intrinsics.checkNotNullParameter(activity, "this$0");
		Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
		Logger2.log("HomeActivity", "dismiss alow");
		dialogInterface.dismiss();
		// If no activity handles the settings action, startActivity throws
		// ActivityNotFoundException and goBackToHomePage is not reached.
		activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
		activity.goBackToHomePage();
	}

	public WifiSettingsClickListener(final HomeActivity activity) {
		this.activity = activity;
	}
}
