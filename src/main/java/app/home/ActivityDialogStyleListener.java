/*
 * Restyles the fragment's secondaryDialog when it is shown, using paddings fixed at construction.
 * Each view is fetched from secondaryDialog at the moment onShow runs, and every lookup is
 * null-checked. A dialog that is gone or lacks a view just skips that step.
 */
package app.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.TextView;

import app.dialog.CompatDialog;

import com.fentalin.firetv.R;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityDialogStyleListener implements DialogInterface.OnShowListener {
	public final HomeFragment fragment;
	public final Activity activity;
	public final float paddingHorizontal;
	public final float paddingTop;

	@Override
	public final void onShow(final DialogInterface dialogInterface) {
		final HomeFragment fragment = this.fragment;
		final Activity activity = this.activity;
		final float paddingHorizontal = this.paddingHorizontal;
		final float paddingTop = this.paddingTop;
		final int ZERO_INDEX = HomeFragment.DEFAULT_INDEX;
		Intrinsics.checkNotNullParameter(fragment, "this$0");
		Intrinsics.checkNotNullParameter(activity, "$activity");
		final androidx.appcompat.app.b_2 dialog = fragment.secondaryDialog;
		// The view from e(-2) gets the roboto_regular typeface in style 1 (Typeface.BOLD) and the
		// de-emphasised colour. The view from e(-1) below gets only the typeface.
		final TextView positive = dialog != null ? dialog.e(-2) : null;
		if (positive != null) {
			final Resources resource = activity.getResources();
			positive.setTypeface(resource != null ? resource.getFont(
					R.font.roboto_regular) : null, 1);
		}
		if (positive != null)
			positive.setTextColor(fragment.getColorCompat(
					R.color.font_deempahsised));
		final androidx.appcompat.app.b_2 dialog2 = fragment.secondaryDialog;
		final TextView textView = dialog2 != null ? dialog2.e(-1) : null;
		if (textView != null) {
			final Resources resource2 = activity.getResources();
			textView.setTypeface(resource2 != null ? resource2.getFont(
					R.font.roboto_regular) : null, 1);
		}
		final CompatDialog wifi = fragment.secondaryDialog;
		final TextView textView2 = wifi != null ? wifi
				.findViewById(android.R.id.message) : null;
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the message text is 14sp.
		if (textView2 != null)
			textView2.setTextSize(2, 14.0f);
		if (textView2 != null) {
			// The int casts truncate: paddings 24.7 and 8.2 give 24 px on left and right and 8 px
			// on top, and the bottom is forced to 0.
			final int n = (int) paddingHorizontal;
			textView2.setPadding(n, (int) paddingTop, n, 0);
		}
	}

	public ActivityDialogStyleListener(final HomeFragment fragment, final Activity activity,
			final float paddingHorizontal, final float paddingTop) {
		this.fragment = fragment;
		this.activity = activity;
		this.paddingHorizontal = paddingHorizontal;
		this.paddingTop = paddingTop;
	}
}
