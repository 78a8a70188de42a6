/*
 * Checks two ways HomeActivity asks the Play review library for a review: stopping a mirroring
 * session through stopMirroringToDevice, and opening ScreenMirroringFragment once its open count
 * reaches the threshold. Each test gets its activity from home(), which marks onboarding done,
 * drains the main looper and clears the log. After that, reviewAsked only sees the PlayCore
 * entries that the test itself triggered.
 */
package com.fentalin.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import analytics2.BillingManager;
import analytics2.ReviewPromptManager;
import app.mirror.audio.ScreenMirroringFragment;
import com.fentalin.firetv.R;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {

    /** Play's review library logs each request; with no Play Store here it then fails. */
    private static boolean reviewAsked() {
        // Only the PlayCore tag is scanned, and any entry naming requestInAppReview counts, even
        // if the request then fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayCore")) {
            if (item.msg.contains("requestInAppReview")) {
                return true;
            }
        }
        return false;
    }

    private static HomeActivity home() {
        // Not a first run: that one asks for a review at once.
        AppPreferences.prefs.edit().putBoolean("ONBOARDING", true).commit();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Runs the work that startup posted before the log is cleared, so none of it can leave an
        // entry that a test would take for its own.
        ShadowLooper.idleMainLooper();
        ShadowLog.clear();
        return activity;
    }

    @Test
    public void onlyASessionOverTwentyMinutesEndsWithTheReviewPrompt() throws Exception {
        HomeActivity activity = home();
        // The start time is a private field, so reflection sets it. It is in System.nanoTime
        // units, so 19 minutes back puts the session just under the twenty-minute line and 21
        // minutes puts it just over.
        Field start = HomeActivity.class.getDeclaredField("mirroringStartTime");
        start.setAccessible(true);

        // The flag is set before each stop so that stopMirroringToDevice sees an active session
        // both times.
        BillingManager.isMirroring = true;
        start.setLong(activity, System.nanoTime() - TimeUnit.MINUTES.toNanos(19));
        activity.stopMirroringToDevice("user presses stop");
        assertFalse(reviewAsked());

        BillingManager.isMirroring = true;
        start.setLong(activity, System.nanoTime() - TimeUnit.MINUTES.toNanos(21));
        activity.stopMirroringToDevice("user presses stop");
        assertTrue(reviewAsked());
    }

    @Test
    public void theMirroringScreenAsksAtTheRemoteOpenCountAndStartsCountingAgain() {
        // A fresh manager, so state left by another test cannot change when it asks.
        ReviewPromptManager.instance = new ReviewPromptManager();
        HomeActivity activity = home();
        SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
        String count = activity.getString(R.string.mirroring_screen_open_count);
        // Seeds the open count in the activity's private preferences, where the test later expects
        // to find it reset to 0.
        prefs.edit().putInt(count, 4).commit();

        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.container, new ScreenMirroringFragment(), "ScreenMirroringFragment").commitNow();
        ShadowLooper.idleMainLooper();

        // No remote value is fetched here, so the threshold is Remote Config's default, 0.
        assertTrue(reviewAsked());
        assertEquals(0, prefs.getInt(count, -1));
    }
}
