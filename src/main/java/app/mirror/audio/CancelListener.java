/*
 * Cancelling the dialog triggers no action; the callback only reads the fragment's static starting
 * flag.
 */
package app.mirror.audio;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        boolean starting = ScreenMirroringFragment.isStarting;
    }
}
