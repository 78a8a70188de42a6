/*
 * Button handler that closes its dialog and opens the system app-details settings screen for this
 * app, where permissions can be changed.
 */
package app.mirror.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class OpenAppSettingsClickListener implements DialogInterface.OnClickListener {
    public final ScreenMirroringFragment fragment;

    public OpenAppSettingsClickListener(ScreenMirroringFragment screenMirroringFragment) {
        this.fragment = screenMirroringFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ScreenMirroringFragment screenMirroringFragment = this.fragment;
        boolean starting = ScreenMirroringFragment.isStarting;
        Intrinsics.checkNotNullParameter(screenMirroringFragment, "this$0");
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        dialogInterface.dismiss();
        // This action string is Settings.ACTION_APPLICATION_DETAILS_SETTINGS, which needs a
        // package: data URI to select the app.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Context activity = screenMirroringFragment.getActivity();
        String packageName = activity != null ? activity.getPackageName() : null;
        // Nothing is launched when the fragment has no activity, because the package name then
        // stays null. The activity is fetched again to build the package: URI.
        if (packageName != null) {
            Context activity2 = screenMirroringFragment.getActivity();
            intent.setData(Uri.fromParts("package", activity2 != null ? activity2.getPackageName() : null, null));
            screenMirroringFragment.startActivity(intent);
        }
    }
}
