/*
 * Handles a dialog button press by logging the requested app id and then opening the Play Store
 * details page built from appInfo.packageName; appId is used only for the log line.
 */
package app.devices;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import analytics2.Logger2;

import com.fentalin.catalog.AppInfo;

import kotlin.jvm.internal.Intrinsics;

public final class PlayStoreClickListener implements DialogInterface.OnClickListener {
    public final ConnectDialogFragment owner;
    public final String appId;
    public final AppInfo appInfo;

    public PlayStoreClickListener(ConnectDialogFragment owner, String appId, AppInfo appInfo) {
        this.owner = owner;
        this.appId = appId;
        this.appInfo = appInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ConnectDialogFragment this$0 = this.owner;
        String appId = this.appId;
        AppInfo appInfo = this.appInfo;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "<anonymous parameter 0>");
        Logger2.log(this$0.TAG, "Try to download " + appId);
        // The intent starts only while the fragment has an activity, is added and is not detached,
        // because a fragment's startActivity throws when it has no host. Otherwise the click only
        // logs.
        if ((this$0.getActivity() != null) && (this$0.isAdded())) {
            if (!this$0.isDetached()) {
                this$0.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appInfo.packageName)));
            }
        }
    }
}
