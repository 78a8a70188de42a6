/*
 * Closes the dialog whose button was clicked; checkNotNullParameter throws first if that dialog is
 * null.
 */
package app.home;

import android.content.DialogInterface;

import com.fentalin.app.ui.home.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DismissClickListener implements DialogInterface.OnClickListener {
	@Override
	public final void onClick(final DialogInterface dialogInterface, final int n) {
		final int ZERO_INDEX = HomeActivity.ZERO_INDEX;
		Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
		dialogInterface.dismiss();
	}
}
