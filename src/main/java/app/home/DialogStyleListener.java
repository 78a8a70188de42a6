/*
 * Restyles the activity's wifiNotConnectedDialog when it is shown, using paddings fixed at
 * construction. Each view is fetched from wifiNotConnectedDialog at the moment onShow runs and
 * null-checked. A dialog that is gone or lacks a view just skips that step.
 */
package app.home;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fentalin.app.ui.home.HomeActivity;
import com.fentalin.firetv.R;

import kotlin.jvm.internal.Intrinsics;

public final class DialogStyleListener implements DialogInterface.OnShowListener {
	public final HomeActivity activity;
	public final float paddingHorizontal;
	public final float paddingTop;

	@Override
	public final void onShow(final DialogInterface dialogInterface) {
		final HomeActivity activity = this.activity;
		final float paddingHorizontal = this.paddingHorizontal;
		final float paddingTop = this.paddingTop;
		final int ZERO_INDEX = HomeActivity.ZERO_INDEX;
		Intrinsics.checkNotNullParameter(activity, "this$0");
		final AlertDialog dialog = activity.wifiNotConnectedDialog;
		// Button -2 (BUTTON_NEGATIVE) gets bold roboto_regular and the de-emphasised colour.
		// Button -1 (BUTTON_POSITIVE), held in the variable named negative, gets only the
		// typeface.
		final TextView positive = dialog != null ? dialog.getButton(-2) : null;
		if (positive != null) {
			final Resources resource = activity.getResources();
			positive.setTypeface(resource != null ? resource.getFont(
					R.font.roboto_regular) : null, 1);
		}
		if (positive != null)
			positive.setTextColor(activity.getResources().getColor(
					R.color.font_deempahsised));
		final AlertDialog dialog2 = activity.wifiNotConnectedDialog;
		final TextView negative = dialog2 != null ? dialog2.getButton(-1) : null;
		if (negative != null) {
			final Resources resource2 = activity.getResources();
			negative.setTypeface(resource2 != null ? resource2.getFont(
					R.font.roboto_regular) : null, 1);
		}
		final AlertDialog wifi = activity.wifiNotConnectedDialog;
		final TextView message = wifi != null ? wifi
				.findViewById(android.R.id.message) : null;
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the message text is 14sp.
		if (message != null)
			message.setTextSize(2, 14.0f);
		if (message != null) {
			final int n = (int) paddingHorizontal;
			// The int casts truncate: paddings 16.9 and 8.2 give 16 px on both sides, 8 px on top
			// and 0 at the bottom.
			message.setPadding(n, (int) paddingTop, n, 0);
		}
	}

	public DialogStyleListener(final HomeActivity activity, final float paddingHorizontal,
			final float paddingTop) {
		this.activity = activity;
		this.paddingHorizontal = paddingHorizontal;
		this.paddingTop = paddingTop;
	}
}
