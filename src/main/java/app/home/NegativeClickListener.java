/*
 * Handles the negative choice of the secondary dialog built by AlertDialogRunnable. For a Roku or
 * Amazon renderer it logs, clears BillingManager's current renderer and closes the dialog. For any
 * other manufacturer it saves ALLOWED_ON_TV as true and does not call dismiss().
 */
package app.home;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.cast.RemoteRenderer;
import analytics2.BillingManager;
import analytics2.Logger2;
import kotlin.jvm.internal.Intrinsics;
import preferences.AppPreferences;

public final class NegativeClickListener implements DialogInterface.OnClickListener {

    public final RemoteRenderer renderer;

    public NegativeClickListener(RemoteRenderer remoteRenderer) {
        this.renderer = remoteRenderer;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RemoteRenderer remoteRenderer = this.renderer;
        int defaultIndex = HomeFragment.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(remoteRenderer, "$renderer");
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        // roku must match exactly, while amazon is compared after lowercasing; for example,
        // "AMAZON" matches here, but "Roku" takes the else branch.
        if (Intrinsics.areEqual(remoteRenderer.manufacturer, "roku") ||
                Intrinsics.areEqual(remoteRenderer.manufacturer != null ? remoteRenderer.manufacturer.toLowerCase() : null, "amazon")) {
            Logger2.log("HomeFragment","neg button");
            BillingManager.setCurrentRenderer(null);
            dialogInterface.dismiss();
        }
        else {
            // If prefs or edit() is null, nothing is saved.
            SharedPreferences sharedPreferences = AppPreferences.prefs;
            SharedPreferences.Editor editor = null;
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (edit != null)
                    editor = edit.putBoolean("ALLOWED_ON_TV", true);
            }
            if (editor != null)
                editor.commit();
        }
    }
}
