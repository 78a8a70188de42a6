/*
 * Builds and shows the fragment's secondary alert dialog, replacing any that is already showing.
 * run() dismisses the old dialog and builds a new one on the activity. The positive choice goes to
 * AllowConnectionClickListener, the negative one to NegativeClickListener and cancel to
 * RendererCancelListener. The new dialog is stored in homeFragment.secondaryDialog and gets
 * ActivityDialogStyleListener for styling on show. It is shown only while the activity is alive.
 * Each run overwrites the fragment's field, so the fragment can reach only the newest dialog.
 */
package app.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.util.TypedValue;

import androidx.appcompat.app.AlertController;

import app.cast.RemoteRenderer;
import com.fentalin.app.ui.utils.FentaLinTextView;
import com.fentalin.firetv.R;
import dialogs.BaseDialog;
import kotlin.jvm.internal.Intrinsics;

public final class AlertDialogRunnable implements Runnable {

    public final Activity activity;

    public final RemoteRenderer renderer;

    public final String message;

    public final FentaLinTextView titleText;

    public final String installTitleText;

    public final HomeFragment fragment;

    /**
     * Not read by run() itself; it is passed on unchanged to AllowConnectionClickListener.
     */
    public final boolean flag;

    /**
     * Handed to ActivityDialogStyleListener together with the 15dp value computed in run().
     */
    public final float padding;

    /**
     * The argument order differs from the field order: str is the message and str2 the install
     * title text.
     */
    public AlertDialogRunnable(HomeFragment homeFragment, Activity activity, FentaLinTextView fentaLinTextView, String str, RemoteRenderer remoteRenderer, String str2, boolean flag, float padding) {
        this.fragment = homeFragment;
        this.activity = activity;
        this.titleText = fentaLinTextView;
        this.message = str;
        this.renderer = remoteRenderer;
        this.installTitleText = str2;
        this.flag = flag;
        this.padding = padding;
    }

    @Override
    public final void run() {
        HomeFragment homeFragment = this.fragment;
        Activity activity = this.activity;
        FentaLinTextView fentaLinTextView = this.titleText;
        String str = this.message;
        RemoteRenderer remoteRenderer = this.renderer;
        String str2 = this.installTitleText;
        boolean flag = this.flag;
        float padding = this.padding;
        int defaultIndex = HomeFragment.DEFAULT_INDEX;
        // A null fragment, activity, title view, renderer or install title throws here before any
        // dialog is touched; message is not checked and may be null.
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intrinsics.checkNotNullParameter(fentaLinTextView, "$receiverTitleText");
        Intrinsics.checkNotNullParameter(remoteRenderer, "$renderer");
        Intrinsics.checkNotNullParameter(str2, "$installTitleText");
        // The old dialog is dismissed first, so two secondary dialogs are not visible at once.
        Dialog dialog = homeFragment.secondaryDialog;
        boolean isShowing = false;
        if (dialog != null && dialog.isShowing())
            isShowing = true;
        if (isShowing) {
            BaseDialog secondaryDialog = homeFragment.secondaryDialog;
            if (secondaryDialog != null)
                secondaryDialog.dismiss();
        }
        androidx.appcompat.app.b_2.a_2 builder = new androidx.appcompat.app.b_2.a_2(activity);
        AlertController.b_2 params = builder.a;
        params.e = fentaLinTextView;
        params.f = str;
        // The install title text comes before the message in this listener's constructor, so the
        // two strings swap places compared with this class.
        builder.c(R.string.okay, new AllowConnectionClickListener(activity, remoteRenderer, homeFragment, str2, str, flag));
        builder.b(R.string.cancel_bold, new NegativeClickListener(remoteRenderer));
        params.k = new RendererCancelListener(remoteRenderer);
        androidx.appcompat.app.b_2 alertDialog = builder.a();
        // Stored before the show listener is attached, because the listener and later code read
        // the dialog back through this field.
        homeFragment.secondaryDialog = alertDialog;
        Resources resources = activity.getResources();
        // Converts 15 density-independent pixels to pixels; for example, at a display density of
        // 2.0 this gives 30.0.
        float applyDimension = TypedValue.applyDimension(1,15,resources != null ? resources.getDisplayMetrics() : null);
        Dialog secondaryDialog2 = homeFragment.secondaryDialog;
        if (secondaryDialog2 != null)
            secondaryDialog2.setOnShowListener(new ActivityDialogStyleListener(homeFragment,activity,padding,applyDimension));
        // For a finishing or destroyed activity nothing is shown, but the new dialog stays stored
        // in the fragment.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            Dialog secondaryDialog3 = homeFragment.secondaryDialog;
            if (secondaryDialog3 != null)
                secondaryDialog3.show();
        }
    }
}
