/*
 * Negative-button handler of the audio warning dialog: it closes the dialog and stores
 * AUDIO_ENABLED as false in the shared preferences.
 */
package app.mirror.audio;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import preferences.AppPreferences;
import kotlin.jvm.internal.Intrinsics;

public final class ContinueWithoutAudioClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        boolean starting = ScreenMirroringFragment.isStarting;
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        dialogInterface.dismiss();
        SharedPreferences preferences = AppPreferences.prefs;
        SharedPreferences.Editor edit;
        SharedPreferences.Editor editor;
        // If AppPreferences.prefs is null, nothing is written. commit writes synchronously on the
        // calling thread, and its boolean result is not checked.
        if (preferences != null && (edit = preferences.edit()) != null) {
            editor = edit.putBoolean("AUDIO_ENABLED", false);
        } else {
            editor = null;
        }
        if (editor != null) {
            editor.commit();
        }
    }
}
