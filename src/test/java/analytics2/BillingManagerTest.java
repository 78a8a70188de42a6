package analytics2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fentalin.abtvandroidmirrortotvsdk.videocore.ProjectionStopCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hub's rules through the classes that write and read them. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /** The capture's stop callback raises the stop signal that HomeActivity's check reads. */
    @Test
    public void projectionStopReachesTheStopSignal() {
        // Cleared first so the check sees the callback's write, not a value an earlier test left.
        BillingManager.mirrorStopped.setValue(false);
        new ProjectionStopCallback().onStop();
        // Runs whatever the callback queued on the main looper before the value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, BillingManager.mirrorStopped.getValue());
    }
}
