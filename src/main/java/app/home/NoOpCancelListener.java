/*
 * A cancel listener that takes no action, so cancelling adds no extra work.
 */
package app.home;

import android.content.DialogInterface;

public final class NoOpCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int defaultIndex = HomeFragment.DEFAULT_INDEX;
    }
}
