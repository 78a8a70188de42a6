/*
 * Styles the audio permission dialog when it appears, giving it the same look as the warning
 * dialog. Both buttons get the bold regular font, the negative one gets a de-emphasised colour,
 * and the message gets 14sp text with padding. It reads audioPermissionDialog from the fragment
 * and not from the callback argument, so that field must hold the dialog being shown. When the
 * field is null, nothing is styled.
 */
package app.mirror.audio;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.res.ResourcesCompat;

import com.fentalin.firetv.R;
import kotlin.jvm.internal.Intrinsics;

public final class SecondaryAudioDialogShowListener implements DialogInterface.OnShowListener {
    public final ScreenMirroringFragment fragment;

    public SecondaryAudioDialogShowListener(ScreenMirroringFragment screenMirroringFragment) {
        this.fragment = screenMirroringFragment;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        ScreenMirroringFragment screenMirroringFragment = this.fragment;
        boolean starting = ScreenMirroringFragment.isStarting;
        Intrinsics.checkNotNullParameter(screenMirroringFragment, "this$0");
        AlertDialog dialog = screenMirroringFragment.audioPermissionDialog;
        // -2 and -1 are DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE, and style 1 is
        // Typeface.BOLD.
        Button button = dialog != null ? dialog.getButton(-2) : null;
        if (button != null) {
            button.setTypeface(ResourcesCompat.getFont(screenMirroringFragment.requireContext(), R.font.roboto_regular), 1);
        }
        if (button != null) {
            button.setTextColor(screenMirroringFragment.getResources().getColor(R.color.font_deempahsised));
        }
        AlertDialog dialog2 = screenMirroringFragment.audioPermissionDialog;
        Button button2 = dialog2 != null ? dialog2.getButton(-1) : null;
        if (button2 != null) {
            button2.setTypeface(ResourcesCompat.getFont(screenMirroringFragment.requireContext(), R.font.roboto_regular), 1);
        }
        AlertDialog baseDialog = screenMirroringFragment.audioPermissionDialog;
        TextView textView = baseDialog != null ? (TextView) baseDialog.findViewById(android.R.id.message) : null;
        if (textView != null) {
            textView.setTextSize(2, 14.0f);
        }
        if (textView != null) {
            // Padding comes from the fragment's float dimensions truncated to whole pixels, so
            // 16.9 becomes 16. The top uses extraSpacing and the bottom is zero.
            textView.setPadding((int) screenMirroringFragment.paddingHorizontal, (int) screenMirroringFragment.extraSpacing, (int) screenMirroringFragment.paddingHorizontal, 0);
        }
    }
}
