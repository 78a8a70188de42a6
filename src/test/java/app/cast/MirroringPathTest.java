package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaCodec;
import android.os.Looper;
import android.view.View;

import analytics2.BillingManager;
import analytics2.ReviewPromptManager;
import app.mirror.audio.ScreenMirroringFragment;
import app.playback.AudioFrameWriter;

import com.fentalin.abtvandroidmirrortotvsdk.NativeWrapperTest;
import com.fentalin.abtvandroidmirrortotvsdk.videocore.ScreenRecorderService;
import com.fentalin.app.ui.home.HomeActivity;
import com.fentalin.firetv.R;
import com.fentalin.stubs.StandInTv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import preferences.AppPreferences;

/**
 * The start-mirroring path: a refused capture consent gives the start button back; then
 * capture consent, the stream server and ScreenRecorderService started,
 * the TV told to play the phone's URL and reading the transport stream the screen encoder's
 * output makes (fed here as the encoder gives it: MediaCodec encodes nothing under Robolectric);
 * the screen's stop button then stops the TV and the server, and a second start reaches the TV.
 * A start stopped before its TV plays also gives the start button back.
 */
@RunWith(RobolectricTestRunner.class)
public class MirroringPathTest {
    StandInTv tv;

    @After
    public void tearDown() {
        // Cleared so later tests do not start with this test's TV selected.
        BillingManager.setCurrentRenderer(null);
        UpnpDiscoveryTest.stopDiscovery(tv);
    }

    @Test
    public void theTvReadsTheMirroredScreenUntilMirroringStops() throws Exception {
        UpnpDiscoveryTest.discoverOnLoopback();
        AppPreferences.prefs.edit().putBoolean("ONBOARDING", true).commit();
        tv = new StandInTv("Living Room", "FentaLin BV", "FentaLin FireTV DLNA DMR", false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        BillingManager.setCurrentRenderer(UpnpDiscoveryTest.discovered(tv.upnpService));
        Application app = RuntimeEnvironment.getApplication();
        ScreenMirroringFragment screen = openScreen(activity);
        // a refused capture consent starts nothing: back on the screen, its start button shows again
        screen.binding.startMirroringButton.performClick();
        // The consent result arrives while the activity is paused, as it does when the consent
        // screen covers it.
        controller.pause();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertEquals(View.VISIBLE, screen.binding.startMirroringButton.getVisibility());
        Intent service = start(activity, screen);
        assertEquals(ScreenRecorderService.ACTION_START, service.getAction());
        // Mirroring counts as started at consent, before the TV plays.
        assertTrue(BillingManager.isMirroring);
        // Android runs the service; no screen can be captured here, so it stops itself
        Robolectric.buildService(ScreenRecorderService.class, service).create().startCommand(0, 1);

        // the screen encoder's output as MediaEncoder.drain hands it to the writer
        AudioFrameWriter writer = new AudioFrameWriter();
        // The codec config comes before any key frame, as the encoder emits it.
        NativeWrapperTest.encoderOutput(writer, NativeWrapperTest.CONFIG, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        // An array so the lambda can advance it: each poll adds 40 ms, so the third key frame is
        // stamped 120000 µs.
        long[] us = {0};
        UpnpDiscoveryTest.await(() -> {
            us[0] += 40_000;
            NativeWrapperTest.encoderOutput(writer, NativeWrapperTest.KEY, us[0], MediaCodec.BUFFER_FLAG_KEY_FRAME);
            // 188 bytes is one full transport-stream packet.
            return tv.state == TransportState.PLAYING && tv.bytesRead >= 188;
        });
        assertTrue(tv.uri, tv.uri.matches("http://[0-9.]+:\\d+/mirror/\\d+"));

        // once the TV plays, the button stops it, the user confirming; then it offers a new start
        UpnpDiscoveryTest.await(() -> screen.binding.startMirroringButton.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.stop_mirroring), screen.binding.startMirroringTextView.getText().toString());
        screen.binding.startMirroringButton.performClick();
        screen.stopMirroringDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        UpnpDiscoveryTest.await(() -> tv.state == TransportState.STOPPED);
        assertFalse(BillingManager.isMirroring);
        UpnpDiscoveryTest.await(() -> screen.binding.startMirroringTextView.getText().toString().equals(app.getString(R.string.start_mirroring)));
        // The second start must reach the TV with a new URL, not the first one.
        String first = tv.uri;
        start(activity, screen);
        UpnpDiscoveryTest.await(() -> tv.state == TransportState.PLAYING && !tv.uri.equals(first));
        // Stopped here so tearDown does not find mirroring running.
        activity.stopMirroringToDevice("test");
    }

    @Test
    public void aStartStoppedBeforeTheTvPlaysGivesTheStartButtonBack() throws Exception {
        UpnpDiscoveryTest.discoverOnLoopback();
        AppPreferences.prefs.edit().putBoolean("ONBOARDING", true).commit();
        StandInTv gone = new StandInTv("Bedroom", "FentaLin BV", "FentaLin FireTV DLNA DMR", false);
        tv = new StandInTv("Living Room", "FentaLin BV", "FentaLin FireTV DLNA DMR", false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        BillingManager.setCurrentRenderer(UpnpDiscoveryTest.discovered(gone.upnpService));
        ScreenMirroringFragment screen = openScreen(activity);

        // the TV leaves the network before it plays; the app stops as checkMirroringState does
        gone.shutdown();
        start(activity, screen);
        activity.stopMirroringToDevice("DeviceLost");
        // Pausing and resuming makes the screen refresh its button.
        controller.pause();
        controller.resume();
        assertEquals(View.VISIBLE, screen.binding.startMirroringButton.getVisibility());
        // A TV that is present must still start after the lost one.
        BillingManager.setCurrentRenderer(UpnpDiscoveryTest.discovered(tv.upnpService));
        start(activity, screen);
        UpnpDiscoveryTest.await(() -> tv.state == TransportState.PLAYING);
        activity.stopMirroringToDevice("test");
    }

    /** The mirroring screen, as the home screen's mirroring card opens it, with the permissions a start asks for granted. */
    static ScreenMirroringFragment openScreen(HomeActivity activity) {
        // Granted up front so no permission prompt comes between the tap and the consent request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_MEDIA_PROJECTION,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO);
        ReviewPromptManager.instance = new ReviewPromptManager();  // SplashScreen makes it
        ScreenMirroringFragment screen = new ScreenMirroringFragment();
        // commitNow and the idle attach the fragment and bind its view before callers use the
        // binding.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, screen, "ScreenMirroringFragment").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Taps the screen's start button and gives capture consent; returns the recorder service's start. */
    static Intent start(HomeActivity activity, ScreenMirroringFragment screen) {
        screen.binding.startMirroringButton.performClick();
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, new Intent());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other started services are skipped until the recorder's start is found.
        while (!service.getComponent().getClassName().endsWith("ScreenRecorderService")) {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return service;
    }
}
