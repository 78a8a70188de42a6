package app.mirror.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.fentalin.app.ui.home.HomeActivity;
import com.fentalin.firetv.R;
import runtime.Intrinsics;
import runtime.ObjectRef;

/**
 * Styles the stop dialog once it is shown; if styling fails, mirroring is stopped instead of
 * leaving the dialog half-styled.
 */
public final class StopMirroringShowListener implements DialogInterface.OnShowListener {
    public final ObjectRef contextRef;
    public final ScreenMirroringFragment fragment;
    public final ObjectRef activityRef;

    public StopMirroringShowListener(ObjectRef objectRef, ScreenMirroringFragment screenMirroringFragment, ObjectRef objectRef2) {
        this.contextRef = objectRef;
        this.fragment = screenMirroringFragment;
        this.activityRef = objectRef2;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        ObjectRef objectRef = this.contextRef;
        ScreenMirroringFragment screenMirroringFragment = this.fragment;
        ObjectRef objectRef2 = this.activityRef;
        boolean starting = ScreenMirroringFragment.isStarting;
        Intrinsics.checkNotNullParameter(objectRef, "$context");
        Intrinsics.checkNotNullParameter(screenMirroringFragment, "this$0");
        Intrinsics.checkNotNullParameter(objectRef2, "$activity");
        try {
            Context requireContext = screenMirroringFragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
            // The refreshed context is stored in the shared ref and used for the fonts below.
            objectRef.element = requireContext;
            // No null checks here, unlike the other dialogs; a missing dialog or button lands in
            // the catch.
            Button negativeButton = screenMirroringFragment.stopMirroringDialog.getButton(-2);
            negativeButton.setTypeface(h0.f_2.a((Context) objectRef.element, R.font.roboto_regular), 1);
            negativeButton.setTextColor(screenMirroringFragment.getResources().getColor(R.color.font_deempahsised));
            screenMirroringFragment.stopMirroringDialog.getButton(-1).setTypeface(h0.f_2.a((Context) objectRef.element, R.font.roboto_regular), 1);
            TextView textView = (TextView) screenMirroringFragment.stopMirroringDialog.findViewById(android.R.id.message);
            if (textView != null) {
                // Unit 2 is scaled pixels; no bottom padding.
                textView.setTextSize(2, 14.0f);
            }
            if (textView != null) {
                textView.setPadding((int) screenMirroringFragment.paddingHorizontal, (int) screenMirroringFragment.extraSpacing, (int) screenMirroringFragment.paddingHorizontal, 0);
            }
        } catch (Exception e) {
            HomeActivity homeActivity = (HomeActivity) objectRef2.element;
            if (homeActivity != null) {
                homeActivity.stopMirroringToDevice("user presses stop");
            }
        }
    }
}
