package app.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import analytics2.BillingManager;

import app.device2.DeviceManager;
import app.device2.ExplorerProvider;

import com.fentalin.stubs.StandInFireTvInstallService;

import install.DiscoveryController;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import platform.WhisperLinkPlatform;
import registry.TransportRegistry;
import transport.MemoryTransport;

/**
 * FlingController's start finds a stand-in Fire TV's install service through the registrar and the
 * mDNS explorer, and the picker's receiver-app check and install run against it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FlingPathTest {
    // the app files Fire TVs by name: one that no other process's stand-in on this machine carries
    private final StandInFireTvInstallService tv = new StandInFireTvInstallService("Living room Fire TV " + ProcessHandle.current().pid());

    @Before
    public void setUp() {
        app.cast.DeviceManager.instance = null;
        BillingManager.devices.setValue(new ArrayList<>());
    }

    @After
    public void tearDown() throws Exception {
        DiscoveryController.clientCallback = null;
        tv.stop();
        stopDiscovery();
    }

    /**
     * Stops what FlingController's start started, once it has (SplashScreen starts it too), so that
     * the next test's start begins afresh rather than on this test's platform.
     */
    public static void stopDiscovery() throws Exception {
        UpnpDiscoveryTest.await(() -> DiscoveryController.callbackHandler != null && !DeviceManager.explorers.isEmpty());
        DiscoveryController.clientCallback = null;
        WhisperLinkPlatform.instance.stop();
        DiscoveryController.callbackHandler = null;
        TransportRegistry.getInstance().services.remove(ExplorerProvider.class);
        MemoryTransport.sessions.clear();
        FlingController.instance = null;
    }

    /** Starts Fling discovery; the mDNS explorer then finds the TV, which serves its install service. */
    private RemoteRenderer discoveredTv() throws Exception {
        FlingController.instance = new FlingController(RuntimeEnvironment.getApplication());
        FlingController.instance.startDiscovery();
        UpnpDiscoveryTest.await(() -> DiscoveryController.callbackHandler != null && !DeviceManager.explorers.isEmpty());
        tv.announce();
        // this test's TV, not another WhisperLink device that mDNS finds on the machine
        return UpnpDiscoveryTest.await(() -> {
            for (RemoteRenderer renderer : BillingManager.devices.getValue()) {
                if (renderer.installService != null && tv.device.uuid.equals(renderer.installService.getId())) return renderer;
            }
            return null;
        });
    }

    private static int receiverStatus(RemoteRenderer renderer) throws Exception {
        BlockingQueue<Integer> status = new ArrayBlockingQueue<>(1);
        renderer.checkReceiverAppStatus(status::offer);
        Integer result = status.poll(60, TimeUnit.SECONDS);
        return result == null ? -100 : result;
    }

    @Test
    public void receiverAppInstalledOnTheFireTv() throws Exception {
        tv.installed.put("com.fentalin.dlnadmr.firetv.ios", "1.4.2");
        RemoteRenderer renderer = discoveredTv();
        assertEquals("FireTVFling", renderer.alias);
        assertEquals(3, receiverStatus(renderer));
        assertTrue(tv.installRequests.isEmpty());
    }

    @Test
    public void receiverAppMissingAsksTheFireTvToInstallIt() throws Exception {
        RemoteRenderer renderer = discoveredTv();
        assertEquals(2, receiverStatus(renderer));
        UpnpDiscoveryTest.await(() -> !tv.installRequests.isEmpty());
        assertEquals("B078GT46DD", tv.installRequests.get(0));
    }
}
