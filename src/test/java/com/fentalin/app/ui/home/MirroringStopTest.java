package com.fentalin.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import analytics2.BillingManager;
import app.cast.DeviceManager;
import app.cast.RemoteRenderer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import preferences.AppPreferences;

/** checkMirroringState's three stop causes: the device lost, the unpaid trial's end, the stop signal. */
@RunWith(RobolectricTestRunner.class)
public class MirroringStopTest {
    /**
     * Records the stop reason instead of stopping anything, so each test can read which of the
     * three causes fired.
     */
    static final class Tv extends RemoteRenderer {
        String stopReason;

        @Override
        public void stopPlayback(String reason) {
            stopReason = reason;
        }
    }

    private HomeActivity activity;
    private Tv tv;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tv = new Tv();
        tv.alias = "LGTVNative";
        // Points both registries at the same Tv, so checkMirroringState finds it whichever one it
        // reads.
        DeviceManager.getInstance().currentDevice = tv;
        BillingManager.setCurrentRenderer(tv);
    }

    @After
    public void tearDown() {
        // These fields are static and outlive the test, so each one is reset here, including
        // mirrorStopped, which stopSignalEndsTheSession sets.
        BillingManager.isMirroring = false;
        BillingManager.mirrorStopped.setValue(false);
        DeviceManager.getInstance().currentDevice = null;
        BillingManager.setCurrentRenderer(null);
    }

    /** A session started seconds ago, the TV's last progress progressAgo seconds ago; one check. */
    private void check(long seconds, long progressAgo, boolean paid) throws Exception {
        AppPreferences.prefs.edit().putBoolean("INAPPPURCHASE", paid).commit();
        BillingManager.isMirroring = true;
        // One clock reading anchors both ages. For example, check(181, 1, false) puts the start
        // 181 s and the last progress 1 s before the same instant.
        long now = System.nanoTime();
        BillingManager.lastProgressTime = now - progressAgo * 1_000_000_000L;
        // The field is private and is found by name, so renaming it fails here at run time, not at
        // compile time.
        Field start = HomeActivity.class.getDeclaredField("mirroringStartTime");
        start.setAccessible(true);
        start.setLong(activity, now - seconds * 1_000_000_000L);
        activity.checkMirroringState();
    }

    @Test
    public void trialEndsAnUnpaidSessionAfter180Seconds() throws Exception {
        // 179 and 181 seconds sit on either side of the 180-second trial limit.
        check(179, 1, false);
        assertNull(tv.stopReason);
        check(181, 1, false);
        assertEquals("TrialExpired", tv.stopReason);
        assertFalse(BillingManager.isMirroring);
        // The trial's end keeps the renderer, while a lost device clears it (see deviceLost).
        assertSame(tv, BillingManager.currentRenderer.getValue());

        // Cleared so the paid check below shows no new stop; check sets isMirroring back to true.
        tv.stopReason = null;
        check(181, 1, true);
        assertNull(tv.stopReason);
        assertTrue(BillingManager.isMirroring);
    }

    @Test
    public void deviceLostWhenTheTvReportsNoProgressFor50Seconds() throws Exception {
        // The session is paid, so the trial cannot be the cause; 51 s without progress is past the
        // 50-second limit.
        check(51, 51, true);
        assertEquals("DeviceLost", tv.stopReason);
        assertNull(BillingManager.currentRenderer.getValue());
    }

    @Test
    public void stopSignalEndsTheSession() throws Exception {
        BillingManager.mirrorStopped.setValue(true);
        // Paid, 10 s old and with fresh progress, so only the signal can end this session.
        check(10, 1, true);
        assertEquals("StopFromSDK", tv.stopReason);
        assertFalse(BillingManager.isMirroring);
    }
}
