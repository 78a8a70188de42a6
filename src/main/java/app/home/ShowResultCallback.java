/*
 * Acts on the receiver app status reported through RemoteRenderer.StatusListener, after
 * AllowConnectionClickListener calls checkReceiverAppStatus. Status 3 posts a FragmentRunnable to
 * the UI thread and launches the receiver app. Status 2 opens the installation page and shows the
 * receiver dialog again with the same values. Any other status is ignored.
 */
package app.home;

import android.app.Activity;
import android.util.Log;

import app.cast.RemoteRenderer;
import kotlin.jvm.internal.Intrinsics;
import uitasks.FragmentRunnable;
import urlutil.StringFormatUtil;

public final class ShowResultCallback implements RemoteRenderer.StatusListener {

    public final String receiverTitle;

    public final Activity activity;

    public final boolean flag;

    public final RemoteRenderer renderer;

    public final String installTitleText;

    public final HomeFragment fragment;

    public ShowResultCallback(Activity activity, RemoteRenderer remoteRenderer, HomeFragment fragment, String str, String str2, boolean flag) {
        this.activity = activity;
        this.renderer = remoteRenderer;
        this.fragment = fragment;
        this.installTitleText = str;
        this.receiverTitle = str2;
        this.flag = flag;
    }

    @Override
    public final void onStatus(int status) {
        Activity activity = this.activity;
        RemoteRenderer remoteRenderer = this.renderer;
        HomeFragment homeFragment = this.fragment;
        String str = this.installTitleText;
        String str2 = this.receiverTitle;
        boolean flag = this.flag;
        int defaultIndex = HomeFragment.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(activity, "$activity");
        Intrinsics.checkNotNullParameter(remoteRenderer, "$renderer");
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        Intrinsics.checkNotNullParameter(str, "$installTitleText");
        // The two checks are separate ifs, but a status can equal only one value, so at most one
        // branch runs.
        if (status == 3) {

            Runnable runnable = new FragmentRunnable(homeFragment, activity, 1);
            // The fragment work is posted rather than run here, and launchReceiverApp is called
            // right away without waiting for it.
            activity.runOnUiThread(runnable);
            remoteRenderer.launchReceiverApp(new StringFormatUtil());
        }
        if (status == 2) {
            remoteRenderer.launchInstallationPage();
            Log.d("HomeFragment", "recursive show receiver");
            // Re-enters the dialog flow, so another status of 2 repeats the installation page and
            // the dialog.
            homeFragment.showReceiverDialog(activity, str, str2, flag, remoteRenderer);
        }
    }
}
