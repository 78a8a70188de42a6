/*
 * Styles the stop-mirroring dialog when it appears: both buttons get the bold regular font, the
 * negative one gets a de-emphasised colour, and the message gets 14sp text with padding. Any
 * exception while styling, such as requireContext failing on a detached fragment, lands in the
 * catch block. That block stops mirroring through the hosting HomeActivity, just as the stop
 * button does.
 */
package app.mirror.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fentalin.app.ui.home.HomeActivity;
import androidx.core.content.res.ResourcesCompat;

import com.fentalin.firetv.R;
import kotlin.jvm.internal.Intrinsics;

public final class StopMirroringShowListener implements DialogInterface.OnShowListener {
    public Context context;
    public final ScreenMirroringFragment fragment;
    public final FragmentActivity activity;

    public StopMirroringShowListener(Context context, ScreenMirroringFragment screenMirroringFragment, FragmentActivity activity) {
        this.context = context;
        this.fragment = screenMirroringFragment;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        ScreenMirroringFragment screenMirroringFragment = this.fragment;
        boolean starting = ScreenMirroringFragment.isStarting;
        Intrinsics.checkNotNullParameter(screenMirroringFragment, "this$0");
        try {
            Context requireContext = screenMirroringFragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
            // The context field is replaced with the fragment's current context before fonts are
            // loaded from it.
            context = requireContext;
            // -2 is BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE. Buttons exist only once the dialog
            // is shown, which is why the styling waits for onShow.
            Button negativeButton = screenMirroringFragment.stopMirroringDialog.getButton(-2);
            negativeButton.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular), 1);
            negativeButton.setTextColor(screenMirroringFragment.getResources().getColor(R.color.font_deempahsised));
            screenMirroringFragment.stopMirroringDialog.getButton(-1).setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular), 1);
            TextView textView = (TextView) screenMirroringFragment.stopMirroringDialog.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setTextSize(2, 14.0f);
            }
            if (textView != null) {
                // The padding is horizontal on both sides, extraSpacing on top and zero at the
                // bottom, with each float truncated to an int.
                textView.setPadding((int) screenMirroringFragment.paddingHorizontal, (int) screenMirroringFragment.extraSpacing, (int) screenMirroringFragment.paddingHorizontal, 0);
            }
        } catch (Exception e) {
            // The cast requires the activity to be a HomeActivity, and the same reason string as
            // the stop button is passed.
            HomeActivity homeActivity = (HomeActivity) activity;
            if (homeActivity != null) {
                homeActivity.stopMirroringToDevice("user presses stop");
            }
        }
    }
}
