/*
 * Handler bound to a given looper that ignores every message; it is used only to post delayed
 * runnables.
 */
package app.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class LaunchResultHandler extends Handler {
    public LaunchResultHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message m) {
        return;
    }
}
