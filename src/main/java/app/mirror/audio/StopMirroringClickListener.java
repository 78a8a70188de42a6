package app.mirror.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.fentalin.app.ui.home.HomeActivity;
import com.fentalin.firetv.R;
import runtime.Intrinsics;
import runtime.ObjectRef;

/**
 * Confirm button of the stop dialog: shows an ended message, then asks the home activity to stop
 * mirroring.
 */
public final class StopMirroringClickListener implements DialogInterface.OnClickListener {
    /**
     * Both refs are shared holders, so contexts written here are visible to other users of the
     * same ref.
     */
    public final ObjectRef contextRef;
    public final ScreenMirroringFragment fragment;
    public final ObjectRef activityRef;

    public StopMirroringClickListener(ObjectRef objectRef, ScreenMirroringFragment screenMirroringFragment, ObjectRef objectRef2) {
        this.contextRef = objectRef;
        this.fragment = screenMirroringFragment;
        this.activityRef = objectRef2;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ObjectRef objectRef = this.contextRef;
        ScreenMirroringFragment screenMirroringFragment = this.fragment;
        ObjectRef objectRef2 = this.activityRef;
        boolean starting = ScreenMirroringFragment.isStarting;
        Intrinsics.checkNotNullParameter(objectRef, "$context");
        Intrinsics.checkNotNullParameter(screenMirroringFragment, "this$0");
        Intrinsics.checkNotNullParameter(objectRef2, "$activity");
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        dialogInterface.dismiss();
        // A failed snackbar, such as a detached fragment where requireContext throws, is only
        // logged and does not block the stop.
        try {
            Context requireContext = screenMirroringFragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
            objectRef.element = requireContext;
            String string = ((Context) objectRef.element).getResources().getString(R.string.screen_mirroring_to_tv_ended);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            screenMirroringFragment.showSnackbar(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(screenMirroringFragment.logTag, "user stops mirroring");
        HomeActivity homeActivity = (HomeActivity) objectRef2.element;
        // With no home activity, nothing is stopped beyond the dismissed dialog.
        if (homeActivity != null) {
            homeActivity.stopMirroringToDevice("user presses stop");
        }
    }
}
