/*
 * Runnable that runs one of three jobs chosen by taskId, each expecting a differently typed
 * payload. Id 0 executes a PendingTask, id 1 processes a stored referrer string for a
 * ReferrerTracker, and any other id clears the current field of a TrackerState. A payload of the
 * wrong type for its id throws ClassCastException when run.
 */
package app.cast2;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import app.measurement.ReferrerHost;
import app.measurement.ReferrerTracker;
import app.measurement.TrackerState;

public final class DeferredTask implements Runnable {
    public final int taskId;
    public final Object payload;

    public DeferredTask(int taskId, Object payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                PendingTask task = (PendingTask) this.payload;
                System.nanoTime();
                task.execute();
                return;
            case 1:
                ReferrerTracker tracker = ((ReferrerHost) this.payload).tracker;
                tracker.app.taskRunner().runPending();
                if (tracker.isActive()) {
                    // On first open the saved referrer is dropped and an event is logged with
                    // source and medium both "(not set)".
                    if (tracker.isFirstOpen()) {
                        tracker.app.prefs().referrer.set(null);

                        Bundle params = new Bundle();
                        params.putString("source", "(not set)");
                        params.putString("medium", "(not set)");
                        params.putString("", "intent");
                        params.putLong("", 1L);
                        tracker.app.analytics().logEvent("auto", "", params);
                    } else {
                        String referrer = tracker.app.prefs().referrer.get();
                        if (TextUtils.isEmpty(referrer)) {
                            tracker.app.logger().cacheWarning.log("Cache still valid but referrer not found");
                        } else {
                            // Dividing by 3,600,000 cuts milliseconds to whole hours, and (hours -
                            // 1) hours go back into details; e.g. 7,200,000 gives hours 2 and
                            // stores 3,600,000.
                            long hours = tracker.app.prefs().timePref.get() / 3600000L;
                            Uri referrerUri = Uri.parse(referrer);
                            Bundle details = new Bundle();
                            Pair<String, Bundle> pair = new Pair<String, Bundle>(referrerUri.getPath(), details);
                            // Each query parameter is copied as a string; for a repeated name
                            // getQueryParameter gives the first value.
                            for (String parameterName : referrerUri.getQueryParameterNames()) {
                                details.putString(parameterName, referrerUri.getQueryParameter(parameterName));
                            }
                            details.putLong("", (hours - 1L) * 3600000L);
                            // A referrer with no path is logged under "app".
                            String source = pair.first == null ? "app" : pair.first;
                            tracker.app.analytics().logEvent(source, "", pair.second);
                        }
                        // Runs for both empty and non-empty stored referrers, so the referrer is
                        // cleared either way.
                        tracker.app.prefs().referrer.set(null);
                    }
                    // While the tracker is active, timePref ends at 0 after either branch.
                    tracker.app.prefs().timePref.set(0L);
                }

                return;
            // Every id other than 0 and 1, negatives included, lands here.
            default:
                ((TrackerState) this.payload).current = null;
                return;
        }
    }
}
