package app.cast;

import static org.junit.Assert.assertTrue;

import analytics2.BillingManager;

import com.fentalin.abtvandroidmirrortotvsdk.NativeWrapper;
import com.fentalin.firetv.R;
import com.fentalin.stubs.StandInTv;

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
        // the server's reader would keep taking the stream that later tests read
        BillingManager.webServer.stopServer();
        // Cleared so the next test starts its own server and encoder rather than finding this
        // test's.
        BillingManager.webServer = null;
        BillingManager.itemEncoder.running = false;
        NativeWrapper.getInstance().stop();
        UpnpDiscoveryTest.stopDiscovery(tv);
    }

    @Test
    public void contentPlaysOnTheTvFromTheStreamServer() throws Exception {
        UpnpDiscoveryTest.discoverOnLoopback();
        tv = new StandInTv("Living Room", "FentaLin BV", "FentaLin FireTV DLNA DMR", false);
        // The renderer is set first: the tap sends the stream to whichever renderer is current.
        BillingManager.setCurrentRenderer(UpnpDiscoveryTest.discovered(tv.upnpService));

        BillingManager.purchaseContent(R.drawable.popular_content_image1, "Picture");
        UpnpDiscoveryTest.await(() -> tv.state == TransportState.PLAYING);
        // The failure message shows the URL the TV was sent.
        assertTrue(tv.uri, tv.uri.matches("http://[0-9.]+:\\d+/mirror/\\d+"));
    }
}
