/*
 * Returns the calling app's recorded process exit reasons, with no pid filter and no count limit.
 */
package activity;

import android.app.ActivityManager;

import java.util.List;

public final class ActivityManagerHelper {
    public static List getProcessExitReasons(ActivityManager activityManager) {
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }
}
