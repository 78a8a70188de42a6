/*
 * Runs a real JmDNS responder announcing a TV, then checks what RegistrarService builds from it.
 * The registrar discovers through the JmdnsManager supplied by the ExplorerProvider entry. It must
 * record the TV's port, the name from the TXT record, and the services saved under the hash the
 * record's name carries. The hash store is a SQLite session registered in DatabaseRegistry before
 * discovery starts.
 */
package mdns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import app.device2.DeviceManager;
import app.device2.DiscoveryStore;
import app.device2.Explorer;
import app.device2.ExplorerProvider;
import app.device2.RegistrarService;
import app.discovery.Endpoint;

import datastore.DatabaseManager;
import datastore.TableBinding;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import persistence.DatabaseSession;
import platform.DatabaseRegistry;
import platform.HashServicesTable;
import registry.TransportRegistry;
import transport2.ConnectionClickListener;

/** A TV's mDNS record found by the mDNS explorer with the name its TXT carries, and its services taken from the saved hash. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class JmdnsManagerTest {
    private JmDNS tv;
    private RegistrarService registrar;

    @After
    public void stop() throws Exception {
        if (tv != null) {
            tv.close();
        }
        if (registrar != null) {
            registrar.stopDiscovery();
        }
        // The explorer list, the provider entry and the database registry are static, so they are
        // cleared here or they would carry into other tests.
        DeviceManager.explorers.clear();
        TransportRegistry.getInstance().services.remove(ExplorerProvider.class);
        DatabaseRegistry.set(null);
    }

    @Test
    public void announcedTvReachesTheRegistrarWithItsHashedServices() throws Exception {
        DatabaseSession session = new DatabaseSession(RuntimeEnvironment.getApplication(), "hashservices.db");
        session.start();
        DatabaseManager manager = new DatabaseManager();
        manager.register(HashServicesTable.class, new TableBinding(session));
        DatabaseRegistry.set(manager);
        List<Endpoint> services = new ArrayList<>(Collections.singletonList(new Endpoint("amzn.wp.install", 0, (short) 1)));
        // Saved before discovery, so the hash in the announced name resolves to this list from the
        // store.
        DiscoveryStore.saveHash("tv-9", services);

        registrar = new RegistrarService();
        JmdnsManager explorer = new JmdnsManager(RuntimeEnvironment.getApplication());
        // The provider returns only the mDNS explorer, which is why getAllServices is expected to
        // list just "mdns".
        TransportRegistry.getInstance().services.put(ExplorerProvider.class, (ExplorerProvider) () -> new Explorer[]{explorer});
        registrar.start();

        // The responder binds the address ConnectionClickListener reports as local, where the
        // explorer running in this process listens.
        tv = JmDNS.create(InetAddress.getByName(ConnectionClickListener.localHost()), "tv-9");
        // The instance name joins the uuid and the hash of the saved list with colons. The port
        // becomes the inet route's unsecure port, and n=Den in the TXT record becomes the friendly
        // name.
        tv.registerService(ServiceInfo.create(InterstitialRetryRunnable.SERVICE_TYPE,
                "amzn.dmgr:tv-9:" + DiscoveryStore.computeHash(services) + ":0", 4071, "n=Den"));

        Endpoint found = null;
        // Polls every 100 ms, up to 100 times (about ten seconds), because the announcement is
        // handled on JmDNS's own threads.
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(100);
            found = registrar.deviceRegistry.getService("tv-9", "amzn.wp.install");
        }
        assertNotNull(found);
        assertEquals(4071, registrar.getDevice("tv-9").routes.get("inet").unsecurePort);
        assertEquals("Den", registrar.getDevice("tv-9").friendlyName);
        assertEquals(Arrays.asList("mdns"), registrar.getAllServices());
    }
}
