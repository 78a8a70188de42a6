/*
 * Styles the audio warning dialog once it is on screen, because its buttons and message view exist
 * only after show. It reads the dialog from the fragment's pendingDialog field and not from the
 * callback argument, so that field must already hold the dialog being shown. A null field leaves
 * everything unstyled.
 */
package app.mirror.audio;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.res.ResourcesCompat;

import com.fentalin.firetv.R;
import kotlin.jvm.internal.Intrinsics;

public final class AudioDialogShowListener implements DialogInterface.OnShowListener {
    public final ScreenMirroringFragment fragment;

    public AudioDialogShowListener(ScreenMirroringFragment screenMirroringFragment) {
        this.fragment = screenMirroringFragment;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        ScreenMirroringFragment screenMirroringFragment = this.fragment;
        boolean starting = ScreenMirroringFragment.isStarting;
        Intrinsics.checkNotNullParameter(screenMirroringFragment, "this$0");
        AlertDialog dialog = screenMirroringFragment.pendingDialog;
        // -2 is DialogInterface.BUTTON_NEGATIVE, and the second argument 1 to setTypeface is
        // Typeface.BOLD.
        Button button = dialog != null ? dialog.getButton(-2) : null;
        if (button != null) {
            button.setTypeface(ResourcesCompat.getFont(screenMirroringFragment.requireContext(), R.font.roboto_regular), 1);
        }
        if (button != null) {
            button.setTextColor(screenMirroringFragment.getResources().getColor(R.color.font_deempahsised));
        }
        AlertDialog dialog2 = screenMirroringFragment.pendingDialog;
        Button button2 = dialog2 != null ? dialog2.getButton(-1) : null;
        if (button2 != null) {
            button2.setTypeface(ResourcesCompat.getFont(screenMirroringFragment.requireContext(), R.font.roboto_regular), 1);
        }
        AlertDialog baseDialog = screenMirroringFragment.pendingDialog;
        TextView textView = baseDialog != null ? (TextView) baseDialog.findViewById(android.R.id.message) : null;
        if (textView != null) {
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the message is drawn at 14 scaled pixels.
            textView.setTextSize(2, 14.0f);
        }
        if (textView != null) {
            // The float dimensions are truncated by the int casts, so 24.7 becomes 24. The top
            // uses extraSpacing and the bottom padding is zero.
            textView.setPadding((int) screenMirroringFragment.paddingHorizontal, (int) screenMirroringFragment.extraSpacing, (int) screenMirroringFragment.paddingHorizontal, 0);
        }
    }
}
