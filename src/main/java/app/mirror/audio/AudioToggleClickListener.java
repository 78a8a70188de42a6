/*
 * Handles clicks on the audio toggle of the mirroring screen. With audio checked, it starts
 * mirroring if the audio permission is already held; otherwise it marks a start as pending and
 * asks for the permission. With audio unchecked, it either stops a running session, judged from
 * the start button's label, or shows a warning dialog whose buttons enable audio or continue
 * without it. The dialog is created once, stored in the fragment's pendingDialog and shown again
 * on later clicks.
 */
package app.mirror.audio;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.fentalin.app.ui.utils.FentaLinTextView;
import com.fentalin.firetv.R;
import databinding.FragmentScreenMirroringBinding;
import permissions.PermissionUtils;
import kotlin.jvm.internal.Intrinsics;

public final class AudioToggleClickListener implements View.OnClickListener {
    public final ScreenMirroringFragment fragment;

    public AudioToggleClickListener(ScreenMirroringFragment screenMirroringFragment) {
        this.fragment = screenMirroringFragment;
    }

    @Override
    public final void onClick(View view) {
        ScreenMirroringFragment screenMirroringFragment = this.fragment;
        boolean starting = ScreenMirroringFragment.isStarting;
        Intrinsics.checkNotNullParameter(screenMirroringFragment, "this$0");
        FragmentScreenMirroringBinding fragmentScreenMirroringBinding = screenMirroringFragment.binding;
        // binding is a lateinit property, so reading it before the fragment sets it throws
        // UninitializedPropertyAccessException.
        if (fragmentScreenMirroringBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        if (fragmentScreenMirroringBinding.audioToggle.isChecked()) {
            PermissionUtils permissionUtils = screenMirroringFragment.permissionUtils;
            if (permissionUtils == null) {
                Intrinsics.throwUninitializedPropertyAccessException("permissionUtils");
                throw null;
            }
            if (permissionUtils.hasPermission(screenMirroringFragment.audioPermission)) {
                screenMirroringFragment.startMirroring();
                return;
            }
            // startPending is set on the fragment before any check, so it stays set even when the
            // branch below sends no request.
            screenMirroringFragment.startPending = true;
            String str = screenMirroringFragment.audioPermission;
            // -1 is PackageManager.PERMISSION_DENIED. Only a denied state leads to a request, and
            // the result returns to the fragment under permissionRequestCode.
            if (ContextCompat.checkSelfPermission(screenMirroringFragment.requireContext(), str) == -1) {
                screenMirroringFragment.requestPermissions(new String[]{str}, screenMirroringFragment.permissionRequestCode);
                if (screenMirroringFragment.shouldShowRequestPermissionRationale(str)) {
                    screenMirroringFragment.requestPermissions(new String[]{str}, screenMirroringFragment.permissionRequestCode);
                    return;
                }
                return;
            }
            return;
        }
        FragmentScreenMirroringBinding fragmentScreenMirroringBinding2 = screenMirroringFragment.binding;
        if (fragmentScreenMirroringBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // Mirroring state is read from the button text. If the button currently shows the
        // stop_mirroring string, a session is running and is stopped instead of showing the
        // warning.
        if (Intrinsics.areEqual(fragmentScreenMirroringBinding2.startMirroringTextView.getText(), screenMirroringFragment.getResources().getString(R.string.stop_mirroring))) {
            screenMirroringFragment.toggleMirroring(false);
            return;
        }
        Context requireContext = screenMirroringFragment.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        // The custom title view is built on every click but used only when the dialog is first
        // created, so a cached dialog keeps its original title.
        FentaLinTextView fentaLinTextView = new FentaLinTextView(requireContext);
        fentaLinTextView.setTextSize(2, 16.0f);
        fentaLinTextView.setText(screenMirroringFragment.getResources().getString(R.string.audio_warning_title));
        fentaLinTextView.setTextColor(screenMirroringFragment.getResources().getColor(R.color.font_empahsised));
        fentaLinTextView.setPadding((int) screenMirroringFragment.paddingHorizontal, (int) screenMirroringFragment.paddingTop, (int) screenMirroringFragment.paddingHorizontal, 0);
        // getActivity returns null once the fragment is detached, and in that case no dialog is
        // shown.
        if (screenMirroringFragment.getActivity() == null) {
            return;
        }
        AlertDialog dialog = screenMirroringFragment.pendingDialog;
        if (dialog == null) {
            FragmentActivity requireActivity = screenMirroringFragment.requireActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity);
            builder.setCustomTitle(fentaLinTextView);
            builder.setMessage(R.string.audio_warning);
            builder.setPositiveButton(R.string.enable_audio, new EnableAudioClickListener(screenMirroringFragment));
            builder.setNegativeButton(R.string.continue_without_audio, new ContinueWithoutAudioClickListener());
            screenMirroringFragment.pendingDialog = builder.create();
            // The show listener is attached before show so the styling runs on first display. It
            // reads pendingDialog, which is why the field is assigned first.
            screenMirroringFragment.pendingDialog.setOnShowListener(new AudioDialogShowListener(screenMirroringFragment));
            AlertDialog createdDialog = screenMirroringFragment.pendingDialog;
            Intrinsics.checkNotNull(createdDialog);
            createdDialog.show();
            return;
        }
        // A cached dialog is reused as it is, keeping its original listeners.
        dialog.show();
    }
}
