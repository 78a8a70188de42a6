/*
 * Closes the dialog whose button was pressed and does nothing else. A null dialogInterface throws
 * from the Kotlin check before dismiss() is reached.
 */
package app.home;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int defaultIndex = HomeFragment.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        dialogInterface.dismiss();
    }
}
