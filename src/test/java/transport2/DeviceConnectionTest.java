/*
 * Serves a Thrift DeviceService on a free loopback port behind WhisperLinkServerTransport, then
 * opens a DeviceConnection to it through WhisperLinkTransport. One proxy plays both roles. It is
 * the local registrar, kept in MemoryTransport.sessions under REGISTRAR_SID, and it is the remote
 * service that TSimpleServer runs on a daemon thread. The second test makes the first service
 * lookup come back empty and checks that the connection asks again and then gets through.
 */
package transport2;

import static org.junit.Assert.assertEquals;

import app.discovery.Device2;
import app.discovery.DeviceService;
import app.discovery.DiscoveryServiceClient;
import app.discovery.DiscoveryServiceProcessor;
import app.discovery.Endpoint;
import app.discovery.Route;
import app.discovery.ServiceInfo;

import channel.SocketServerTransport;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import registry.TransportRegistry;
import transport.MemoryTransport;
import transport.WhisperLinkServerTransport;
import transport.WhisperLinkTransport;

/**
 * A Thrift call through DeviceConnection and WhisperLinkTransport to a service on loopback served
 * through WhisperLinkServerTransport; the local registrar is an in-process service on the cache
 * channel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceConnectionTest {
    private static final Endpoint SERVICE = new Endpoint("amzn.test.alias", 0, (short) 1);
    /**
     * Counts every getServicesForDevice call the proxy answers; compared against refusals to
     * decide each answer.
     */
    private final AtomicInteger lookups = new AtomicInteger();
    /**
     * The number of lookups answered with an empty list before SERVICE is listed; 0 lets the first
     * lookup succeed.
     */
    private int refusals;
    private TServer server;

    /** The registrar and the served service in one: it knows the TV and lists SERVICE after {@code refusals} lookups. */
    private DeviceService service(Device2 tv) {
        return (DeviceService) Proxy.newProxyInstance(DeviceService.class.getClassLoader(), new Class<?>[]{DeviceService.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSubscriptionById":
                    ServiceInfo info = new ServiceInfo();
                    info.device = tv;
                    info.localDevice = ConnectionClickListener.getLocalDevice();
                    return info;
                case "getServicesForDevice":
                    // With refusals at 1, call 1 gives 1 > 1, false, and an empty list; call 2
                    // gives 2 > 1 and the list holding SERVICE.
                    return lookups.incrementAndGet() > refusals ? Collections.singletonList(SERVICE) : new ArrayList<Endpoint>();
                case "getDeviceAlias":
                    // The alias echoes the uuid passed in, so the expected text proves the call
                    // and its argument reached this proxy.
                    return "Living room " + args[0];
                default:
                    // Any method the test does not expect fails with its own name.
                    throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    /** Serves the service on an ephemeral loopback port and returns the TV that routes to it. */
    private Device2 serve() throws Exception {
        Device2 tv = new Device2();
        tv.uuid = "tv-1";
        tv.friendlyName = "TV";
        DeviceService service = service(tv);
        // Registered before the server starts, so the connection's registrar lookups are answered
        // in process rather than over the socket.
        MemoryTransport.sessions.put(ConnectionClickListener.REGISTRAR_SID, service);
        // The inet factory's server is cast to SocketServerTransport so that its bound port can be
        // read for the route below.
        SocketServerTransport socket = (SocketServerTransport) TransportRegistry.getInstance().getFactory("inet").openServer();
        WhisperLinkServerTransport serverTransport = new WhisperLinkServerTransport(socket, "inet", true);
        // Starts listening before serve() runs on its thread, so the port accepts connections as
        // soon as the route exists.
        serverTransport.listen();
        server = new TSimpleServer(new TServer.Args(serverTransport).processor(new DiscoveryServiceProcessor<>(service)));
        Thread thread = new Thread(server::serve);
        // A daemon thread cannot keep the JVM alive if teardown fails; normally stop() ends
        // serve().
        thread.setDaemon(true);
        thread.start();
        Route route = new Route();
        route.setIpv4(InetAddress.getLoopbackAddress().getHostAddress());
        route.setUnsecurePort(socket.getPort());
        // The route holds the loopback IPv4 address and the server's port under the inet channel,
        // which the first test expects the connection to use.
        tv.putRoute(route, "inet");
        return tv;
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
        // The session map is static, so the registrar is removed before the next test.
        MemoryTransport.sessions.clear();
    }

    private DeviceConnection<DeviceService, DiscoveryServiceClient> connection(Device2 tv) {
        return new DeviceConnection<>(tv, SERVICE, new DiscoveryServiceClient.ClientFactory());
    }

    @Test
    public void callReachesTheServiceThroughTheWhisperLinkHandshake() throws Exception {
        DeviceConnection<DeviceService, DiscoveryServiceClient> connection = connection(serve());
        try {
            // connectAt returns the Thrift client, and the alias call then crosses the socket to
            // the proxy.
            assertEquals("Living room tv-1", connection.connectAt(5000).getDeviceAlias("tv-1"));
            assertEquals("inet", connection.channel);
            // A response code of 200 on the transport shows the WhisperLink header exchange was
            // accepted.
            assertEquals(200, ((WhisperLinkTransport) connection.transport).responseCode);
        } finally {
            connection.close();
        }
    }

    @Test
    public void refusedFirstConnectionIsRetried() throws Exception {
        refusals = 1;
        DeviceConnection<DeviceService, DiscoveryServiceClient> connection = connection(serve());
        try {
            assertEquals("Living room tv-1", connection.connectAt(5000).getDeviceAlias("tv-1"));
            // Exactly two lookups: the empty first answer and the one that found SERVICE.
            assertEquals(2, lookups.get());
        } finally {
            connection.close();
        }
    }
}
