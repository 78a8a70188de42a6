/*
 * Dismisses the dialog whose button was clicked. The kind given at construction picks one of two
 * branches, but both end in the same null check and dismiss call, so every kind value closes the
 * dialog.
 */
package app.home;

import android.content.DialogInterface;

import app.devices.ConnectDialogFragment;

import com.fentalin.app.ui.home.HomeActivity;

import kotlin.jvm.internal.Intrinsics;

public final class KindDismissClickListener implements DialogInterface.OnClickListener {
	public final int kind;

	public KindDismissClickListener(final int kind) {
		this.kind = kind;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface,
			final int n) {
		switch (kind) {
		default: {
			final boolean active = ConnectDialogFragment.dialogVisible;
			Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
			dialogInterface.dismiss();
			break;
		}
		case 0: {
			final int ZERO_INDEX = HomeActivity.ZERO_INDEX;
			Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
			dialogInterface.dismiss();
			break;
		}
		}
	}
}
