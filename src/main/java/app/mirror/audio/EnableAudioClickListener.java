/*
 * Positive-button handler of the audio warning dialog. After closing the dialog it takes one of
 * three paths. If the audio permission is already held, it ticks the audio toggle and stores
 * AUDIO_ENABLED as true. If the fragment still allows asking, it requests the permission.
 * Otherwise it opens the app's system settings page so the permission can be granted there.
 */
package app.mirror.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import databinding.FragmentScreenMirroringBinding;
import permissions.PermissionUtils;
import preferences.AppPreferences;
import kotlin.jvm.internal.Intrinsics;

public final class EnableAudioClickListener implements DialogInterface.OnClickListener {
    public final ScreenMirroringFragment fragment;

    public EnableAudioClickListener(ScreenMirroringFragment screenMirroringFragment) {
        this.fragment = screenMirroringFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ScreenMirroringFragment screenMirroringFragment = this.fragment;
        boolean starting = ScreenMirroringFragment.isStarting;
        Intrinsics.checkNotNullParameter(screenMirroringFragment, "this$0");
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        dialogInterface.dismiss();
        PermissionUtils permissionUtils = screenMirroringFragment.permissionUtils;
        SharedPreferences.Editor editor = null;
        // permissionUtils and binding are lateinit fragment properties, and if either is unset the
        // click throws UninitializedPropertyAccessException.
        if (permissionUtils == null) {
            Intrinsics.throwUninitializedPropertyAccessException("permissionUtils");
            throw null;
        }
        if (permissionUtils.hasPermission(screenMirroringFragment.audioPermission)) {
            FragmentScreenMirroringBinding fragmentScreenMirroringBinding = screenMirroringFragment.binding;
            if (fragmentScreenMirroringBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            fragmentScreenMirroringBinding.audioToggle.setChecked(true);
            SharedPreferences preferences = AppPreferences.prefs;
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    editor = edit.putBoolean("AUDIO_ENABLED", true);
                }
            }
            if (editor != null) {
                // commit writes synchronously. With no preferences object, the toggle is still
                // checked but nothing is stored.
                editor.commit();
            }
            return;
        }
        // canAskForPermission is read from the fragment and not changed here. The permission
        // result is delivered to the fragment under permissionRequestCode.
        if (screenMirroringFragment.canAskForPermission) {
            screenMirroringFragment.requestPermissions(new String[]{screenMirroringFragment.audioPermission}, screenMirroringFragment.permissionRequestCode);
            return;
        }
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Context activity = screenMirroringFragment.getActivity();
        // The package: URI makes the settings screen open on this app's own details page.
        intent.setData(Uri.fromParts("package", activity != null ? activity.getPackageName() : null, null));
        screenMirroringFragment.startActivity(intent);
    }
}
