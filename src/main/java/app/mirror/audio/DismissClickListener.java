/*
 * Dialog button handler that only closes its dialog. The Kotlin parameter check throws when the
 * dialog argument is null.
 */
package app.mirror.audio;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean starting = ScreenMirroringFragment.isStarting;
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        dialogInterface.dismiss();
    }
}
