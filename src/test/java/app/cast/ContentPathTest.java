package app.cast;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import analytics2.BillingManager;

import com.fentalin.abtvandroidmirrortotvsdk.NativeWrapper;
import com.fentalin.firetv.R;
import com.fentalin.stubs.StandInTv;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jupnp.support.model.TransportState;
import org.robolectric.RobolectricTestRunner;

/** A popular-content item tapped while a TV is connected: the TV is sent the phone's stream URL. */
@RunWith(RobolectricTestRunner.class)
public class ContentPathTest {
    StandInTv tv;

    @After
    public void tearDown() {
        UpnpServiceHolder.instance.upnpService.shutdown();
        UpnpServiceHolder.instance = null;
        tv.shutdown();
        // the server's reader would keep taking the stream that later tests read
        BillingManager.webServer.stopServer();
        BillingManager.webServer = null;
        BillingManager.itemEncoder.running = false;
        NativeWrapper.getInstance().stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contentPlaysOnTheTvFromTheStreamServer() throws Exception {
        System.setProperty(UpnpServiceHolder.INTERFACE_SETTING, "lo");
        DeviceManager.instance = null;
        BillingManager.devices.setValue(new ArrayList<>());
        tv = new StandInTv("Living Room", "FentaLin BV", "FentaLin FireTV DLNA DMR", false);
        BillingManager.setCurrentRenderer(UpnpDiscoveryTest.discovered(tv.upnpService));

        BillingManager.purchaseContent(R.drawable.popular_content_image1, "Picture");
        UpnpDiscoveryTest.await(() -> tv.state == TransportState.PLAYING);
        assertTrue(tv.uri, tv.uri.matches("http://[0-9.]+:\\d+/mirror/\\d+"));
    }
}
