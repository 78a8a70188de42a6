/*
 * Closes the dialog whose button was pressed and does nothing else. A null dialog argument fails
 * the Kotlin null check before the dismiss.
 */
package app.mirror.audio;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean starting = ScreenMirroringFragment.isStarting;
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        dialogInterface.dismiss();
    }
}
