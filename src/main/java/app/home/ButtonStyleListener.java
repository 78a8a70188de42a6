/*
 * Restyles both buttons of the activity's connectedDialog when it is shown. The negative button
 * (-2) gets bold roboto_regular and the de-emphasised colour; the positive button (-1) gets only
 * bold roboto_regular.
 */
package app.home;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.fentalin.app.ui.home.HomeActivity;
import com.fentalin.firetv.R;

import kotlin.jvm.internal.Intrinsics;

public final class ButtonStyleListener implements DialogInterface.OnShowListener {
	public final HomeActivity activity;

	@Override
	public final void onShow(final DialogInterface dialogInterface) {
		final HomeActivity activity = this.activity;
		final int ZERO_INDEX = HomeActivity.ZERO_INDEX;
		Intrinsics.checkNotNullParameter(activity, "this$0");
		final AlertDialog dialog = activity.connectedDialog;
		// Unlike the other style listeners here, a missing dialog is not skipped: checkNotNull
		// throws a NullPointerException if connectedDialog is null when onShow runs.
		Intrinsics.checkNotNull(dialog);
		final TextView negative = dialog.getButton(-2);
		negative.setTypeface(ResourcesCompat.getFont(activity, R.font.roboto_regular), 1);
		negative.setTextColor(activity.getResources().getColor(
				R.color.font_deempahsised));
		final AlertDialog dialog2 = activity.connectedDialog;
		Intrinsics.checkNotNull(dialog2);
		dialog2.getButton(-1).setTypeface(ResourcesCompat.getFont(activity, R.font.roboto_regular), 1);
	}

	public ButtonStyleListener(final HomeActivity activity) {
		this.activity = activity;
	}
}
