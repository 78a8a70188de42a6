/*
 * Handles the positive choice in the secondary dialog. For a Roku renderer it first makes that
 * renderer current in BillingManager, then closes the dialog and hides the allow_connection view.
 * If a current renderer is set and its manufacturer is not amazon in any letter case, it saves
 * ALLOWED_ON_TV as true and stops. Otherwise it asks the renderer for its receiver app status and
 * leaves the answer to ShowResultCallback.
 */
package app.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import app.cast.RemoteRenderer;
import analytics2.BillingManager;
import com.fentalin.firetv.R;
import kotlin.jvm.internal.Intrinsics;
import preferences.AppPreferences;

public final class AllowConnectionClickListener implements DialogInterface.OnClickListener {

    public final String receiverTitle;

    public final Activity activity;

    public final boolean flag;

    public final RemoteRenderer renderer;

    public final String installTitleText;

    public final HomeFragment fragment;

    public AllowConnectionClickListener(Activity activity, RemoteRenderer remoteRenderer, HomeFragment fragment, String str, String str2, boolean flag) {
        this.renderer = remoteRenderer;
        this.activity = activity;
        this.fragment = fragment;
        this.installTitleText = str;
        this.receiverTitle = str2;
        this.flag = flag;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        RemoteRenderer remoteRenderer = this.renderer;
        Activity activity = this.activity;
        HomeFragment homeFragment = this.fragment;
        String str = this.installTitleText;
        String str2 = this.receiverTitle;
        boolean flag = this.flag;
        int defaultIndex = HomeFragment.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(remoteRenderer, "$renderer");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        Intrinsics.checkNotNullParameter(str, "$installTitleText");
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        // This is an exact, case-sensitive match, and areEqual tolerates a null manufacturer.
        if (Intrinsics.areEqual(remoteRenderer.manufacturer, "roku"))
            BillingManager.setCurrentRenderer(remoteRenderer);
        dialogInterface.dismiss();
        LinearLayout linearLayout = (LinearLayout) activity.findViewById(R.id.allow_connection);
        if (linearLayout != null)
            linearLayout.setVisibility(8);
        // The value is read a second time below and null-guarded again before use.
        if (BillingManager.currentRenderer.getValue() != null) {
            RemoteRenderer device = BillingManager.currentRenderer.getValue();
            String manufacture = device != null ? device.manufacturer : null;
            if (manufacture != null)
                manufacture = manufacture.toLowerCase();
            // For example, the manufacturer "Amazon" lowercases to amazon and falls through to the
            // status check, while "roku" takes this branch.
            if (!Intrinsics.areEqual(manufacture, "amazon")) {
                SharedPreferences sharedPreferences = AppPreferences.prefs;
                SharedPreferences.Editor editor = null;
                // If prefs or edit() is null, nothing is saved, but the method still returns
                // without checking the status.
                if (sharedPreferences != null) {
                    SharedPreferences.Editor edit = sharedPreferences.edit();
                    if (edit != null)
                        editor = edit.putBoolean("ALLOWED_ON_TV",true);
                }
                if (editor != null)
                    editor.commit();
                return;
            }
        }
        // Reached when no current renderer is set or the current one is an Amazon device; the
        // callback gets every value this listener holds.
        remoteRenderer.checkReceiverAppStatus(new ShowResultCallback(activity, remoteRenderer, homeFragment, str, str2, flag));
    }
}
