// Stand-in for a TV on the network (a device, not rebuilt): either a DLNA MediaRenderer with an
// AVTransport service, or a Fire TV's DIAL server with its app REST resource. It is one jUPnP
// local device in its own UPnP service, announced and found through SSDP with the app's own
// configuration (the upnp.interface setting keeps it to loopback), and served by its own Jetty;
// it answers searches but, being no control point, takes in no other device.
package com.fentalin.stubs;

import app.cast.UpnpServiceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.binding.annotations.UpnpServiceId;
import org.jupnp.binding.annotations.UpnpServiceType;
import org.jupnp.binding.annotations.UpnpStateVariable;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.ModelUtil;
import org.jupnp.model.message.IncomingDatagramMessage;
import org.jupnp.model.message.UpnpRequest;
import org.jupnp.model.message.UpnpResponse;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.protocol.ProtocolFactory;
import org.jupnp.protocol.ProtocolFactoryImpl;
import org.jupnp.protocol.ReceivingAsync;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.transport.impl.ServletStreamServerConfigurationImpl;
import org.jupnp.transport.impl.ServletStreamServerImpl;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.ServletContainerAdapter;
import org.jupnp.transport.spi.StreamServer;

/**
 * The constructor's dial flag fixes the role. As a renderer, this object holds uri, state and a
 * play start time, and each play starts a thread that reads the URI, adding to bytesRead, while
 * the state stays PLAYING. As a DIAL TV, serveOwn answers /apps/ ahead of jUPnP's servlet, and
 * serveDial checks and changes the app sets under this object's lock.
 */
public final class StandInTv {
    public final boolean dial;
    public final UpnpService upnpService;

    // MediaRenderer state
    public volatile String uri;
    public volatile TransportState state = TransportState.NO_MEDIA_PRESENT;
    public volatile long bytesRead;
    private volatile long playStartNanos;

    // DIAL state: the apps installed on the TV and those running
    public final Set<String> installedApps = new HashSet<>();
    public final Set<String> runningApps = new HashSet<>();

    public StandInTv(String friendlyName, String manufacturer, String modelName, boolean dial) throws Exception {
        this.dial = dial;
        LocalService service = new AnnotationLocalServiceBinder().read(dial ? DialService.class : AVTransport.class);
        final Object implementation = dial ? new DialService() : new AVTransport();
        service.setManager(new DefaultServiceManager<Object>(service, null) {
            @Override
            protected Object createServiceInstance() {
                return implementation;
            }
        });
        DeviceType type = dial ? new DeviceType("dial-multiscreen-org", "dial", 1) : new UDADeviceType("MediaRenderer", 1);
        LocalDevice device = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())), type,
                new DeviceDetails(friendlyName, new ManufacturerDetails(manufacturer), new ModelDetails(modelName)), service);
        upnpService = announce(device, this::serveOwn);
    }

    /**
     * Announces a device in its own UPnP service, served by its own Jetty, as every stand-in device
     * is found; own answers the device's own resources (true when it did), the rest goes to jUPnP.
     */
    public static UpnpService announce(LocalDevice device, Resources own) throws Exception {
        UpnpService upnpService = new UpnpServiceImpl(new UpnpServiceHolder.Configuration() {
            @Override
            public StreamServer createStreamServer(NetworkAddressFactory networkAddressFactory) {
                return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new Container(own), networkAddressFactory.getStreamListenPort()));
            }
        }) {
            // A TV answers searches but is no control point: it takes in no other device's
            // announcement or search answer, so it retrieves no description (jUPnP drops a
            // retrieval of a URL already being retrieved anywhere in the process, the app's too).
            @Override
            protected ProtocolFactory createProtocolFactory() {
                return new ProtocolFactoryImpl(this) {
                    @Override
                    protected ReceivingAsync createReceivingNotification(IncomingDatagramMessage<UpnpRequest> message) {
                        return null;
                    }

                    @Override
                    protected ReceivingAsync createReceivingSearchResponse(IncomingDatagramMessage<UpnpResponse> message) {
                        return null;
                    }
                };
            }
        };
        upnpService.startup();
        upnpService.getRegistry().addDevice(device);
        return upnpService;
    }

    public interface Resources {
        boolean serve(HttpServletRequest request, HttpServletResponse response) throws IOException;
    }

    // A DIAL TV's device description names its app REST resource in the Application-URL header.
    private boolean serveOwn(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (dial && request.getRequestURI().startsWith("/apps/")) {
            serveDial(request, response);
            return true;
        }
        if (dial && request.getRequestURI().endsWith("/desc")) {
            response.setHeader("Application-URL", "http://" + request.getLocalAddr() + ":" + request.getLocalPort() + "/apps/");
        }
        return false;
    }

    public void shutdown() {
        upnpService.shutdown();
    }

    /** DIAL: GET tells whether an installed app runs, POST starts it; an app not installed is 404. */
    private void serveDial(HttpServletRequest request, HttpServletResponse response) throws IOException {
        // A DELETE to the Location given on launch, such as /apps/Foo/run, yields the name
        // Foo/run, which is not installed, so the reply is 404 and nothing stops, unlike a DIAL
        // server, which stops the app on that DELETE.
        String app = request.getRequestURI().substring("/apps/".length());
        synchronized (this) {
            if (!installedApps.contains(app)) {
                response.sendError(404);
            } else if ("POST".equals(request.getMethod())) {
                runningApps.add(app);
                response.setStatus(201);
                response.setHeader("Location", request.getRequestURL() + "/run");
            } else {
                response.setContentType("text/xml");
                response.getWriter().write("<service xmlns=\"urn:dial-multiscreen-org:schemas:dial\"><name>" + app + "</name><state>"
                        + (runningApps.contains(app) ? "running" : "stopped") + "</state></service>");
            }
        }
    }

    // Reads the stream it was told to play until it is stopped.
    private void readStream(String from) {
        try (InputStream in = new URL(from).openStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while (state == TransportState.PLAYING && (n = in.read(buffer)) > 0) {
                bytesRead += n;
            }
        } catch (IOException e) {
            state = TransportState.STOPPED;
        }
    }

    @org.jupnp.binding.annotations.UpnpService(serviceId = @UpnpServiceId(namespace = "dial-multiscreen-org", value = "dial"),
            serviceType = @UpnpServiceType(namespace = "dial-multiscreen-org", value = "dial", version = 1))
    public static final class DialService {
        @UpnpStateVariable(sendEvents = false)
        private String applicationUrl = "";
    }

    public final class AVTransport extends AbstractAVTransportService {
        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData) {
            uri = currentURI;
            state = TransportState.STOPPED;
        }

        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData) {
        }

        @Override
        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
            return new MediaInfo(uri, "");
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) {
            return new TransportInfo(state);
        }

        @Override
        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
            // Position counts only while PLAYING, so it reads 0 when paused, and the track
            // duration is always 00:00:00, unlike a renderer, which keeps its position on pause
            // and reports the media's length.
            long seconds = state == TransportState.PLAYING ? (System.nanoTime() - playStartNanos) / 1000000000L : 0;
            return new PositionInfo(1, "00:00:00", uri, ModelUtil.toTimeString(seconds), ModelUtil.toTimeString(seconds));
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
            return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
            return new TransportSettings();
        }

        @Override
        public void stop(UnsignedIntegerFourBytes instanceId) {
            state = TransportState.STOPPED;
        }

        @Override
        public void play(UnsignedIntegerFourBytes instanceId, String speed) {
            if (state == TransportState.PLAYING) return;
            state = TransportState.PLAYING;
            // Play after a pause restarts this clock and opens the URI again from its start, where
            // a renderer resumes from the paused point.
            playStartNanos = System.nanoTime();
            final String from = uri;
            new Thread(() -> readStream(from), "stand-in TV player").start();
        }

        @Override
        public void pause(UnsignedIntegerFourBytes instanceId) {
            state = TransportState.PAUSED_PLAYBACK;
        }

        @Override
        public void record(UnsignedIntegerFourBytes instanceId) {
        }

        /**
         * Seek, next, previous and record are accepted and do nothing here, where a renderer acts
         * on them; setNextAVTransportURI likewise keeps no next URI.
         */
        @Override
        public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) {
        }

        @Override
        public void next(UnsignedIntegerFourBytes instanceId) {
        }

        @Override
        public void previous(UnsignedIntegerFourBytes instanceId) {
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) {
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode) {
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{getDefaultInstanceID()};
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
            // Only Play and Stop are reported as current actions, though pause is handled.
            return new TransportAction[]{TransportAction.Play, TransportAction.Stop};
        }
    }

    // The device's own HTTP server (jUPnP's Jetty container is one per process).
    private static final class Container implements ServletContainerAdapter {
        private final Server server = new Server();
        private final Resources own;

        Container(Resources own) {
            this.own = own;
        }

        @Override
        public void setExecutorService(ExecutorService executorService) {
        }

        @Override
        public int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        @Override
        public void registerServlet(String contextPath, final Servlet upnpServlet) {
            ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            ServletHolder holder = new ServletHolder(new HttpServlet() {
                @Override
                public void init(ServletConfig config) throws ServletException {
                    super.init(config);
                    upnpServlet.init(config);
                }

                @Override
                protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
                    if (!own.serve(request, response)) {
                        upnpServlet.service(request, response);
                    }
                }
            });
            holder.setAsyncSupported(true);
            context.addServlet(holder, "/*");
            server.setHandler(context);
        }

        @Override
        public void startIfNotRunning() {
            try {
                if (!server.isStarted()) server.start();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }
}
