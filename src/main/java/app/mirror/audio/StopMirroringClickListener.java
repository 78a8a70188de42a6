/*
 * Confirm-button handler of the stop-mirroring dialog. It closes the dialog and uses a snackbar to
 * tell the user that mirroring to the TV has ended. It then logs the stop and asks the hosting
 * HomeActivity to stop mirroring to the device.
 */
package app.mirror.audio;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.fentalin.app.ui.home.HomeActivity;
import com.fentalin.firetv.R;
import kotlin.jvm.internal.Intrinsics;

public final class StopMirroringClickListener implements DialogInterface.OnClickListener {
    /** Refreshed from the fragment on each click. */
    public Context context;
    public final ScreenMirroringFragment fragment;
    public final FragmentActivity activity;

    public StopMirroringClickListener(Context context, ScreenMirroringFragment screenMirroringFragment, FragmentActivity activity) {
        this.context = context;
        this.fragment = screenMirroringFragment;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ScreenMirroringFragment screenMirroringFragment = this.fragment;
        boolean starting = ScreenMirroringFragment.isStarting;
        Intrinsics.checkNotNullParameter(screenMirroringFragment, "this$0");
        Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
        dialogInterface.dismiss();
        // A detached fragment makes requireContext throw. Catching the exception here makes the
        // snackbar optional, so the stop below still runs.
        try {
            Context requireContext = screenMirroringFragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
            context = requireContext;
            String string = context.getResources().getString(R.string.screen_mirroring_to_tv_ended);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            screenMirroringFragment.showSnackbar(string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The stop is logged with the fragment's tag whether or not the snackbar succeeded.
        Log.d(screenMirroringFragment.logTag, "user stops mirroring");
        // The activity passed in must be a HomeActivity or null for this cast to succeed. A null
        // activity skips the stop call, and the reason string is handed to stopMirroringToDevice.
        HomeActivity homeActivity = (HomeActivity) activity;
        if (homeActivity != null) {
            homeActivity.stopMirroringToDevice("user presses stop");
        }
    }
}
