/*
 * Styles the fragment's mirroring dialog when it appears. The positive button gets the Roboto
 * regular font in bold, and the message text is set to 14sp with side and top padding. The dialog
 * is read from homeFragment.mirroringDialog, not from the DialogInterface passed in. So it styles
 * whatever dialog that field holds when the show event fires.
 */
package app.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.TextView;

import com.fentalin.firetv.R;
import dialogs.BaseDialog;
import kotlin.jvm.internal.Intrinsics;

public final class DialogShowListener implements DialogInterface.OnShowListener {

    public final float paddingTop;

    public final Activity activity;

    public final float paddingSide;

    public final HomeFragment fragment;

    public DialogShowListener(HomeFragment homeFragment,Activity activity, float paddingSide, float paddingTop) {
        this.fragment = homeFragment;
        this.activity = activity;
        this.paddingSide = paddingSide;
        this.paddingTop = paddingTop;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        HomeFragment homeFragment = this.fragment;
        Activity activity = this.activity;
        float paddingSide = this.paddingSide;
        float paddingTop = this.paddingTop;
        int defaultIndex = HomeFragment.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        Intrinsics.checkNotNullParameter(activity, "$activity");
        androidx.appcompat.app.b_2 alertDialog = homeFragment.mirroringDialog;
        TextView textView = null;
        TextView positiveButton = alertDialog != null ? alertDialog.e(-1) : null;
        // Skipped when there is no dialog or no positive button.
        if (positiveButton != null) {
            Resources resources = activity.getResources();
            // style 1 is bold
            positiveButton.setTypeface(resources != null ? resources.getFont(R.font.roboto_regular) : null, 1);
        }
        BaseDialog baseDialog = homeFragment.mirroringDialog;
        if (baseDialog != null)
            textView = (TextView) baseDialog.findViewById(android.R.id.message);
        if (textView != null)
            textView.setTextSize(2,14F);
        if (textView != null)
            textView.setPadding((int) paddingSide, (int) paddingTop, (int) paddingSide, 0);
    }
}
