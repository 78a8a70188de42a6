// Stand-in for a Roku player on the network (a device, not rebuilt): a UPnP device of the Roku
// player type, announced and found through SSDP as the stand-in TV is. Its description's HTTP
// server answers the External Control Protocol: query/apps lists the installed channels, a POST to
// launch/<id> starts one, and the url and streamformat parameters make it play that stream. A
// launched channel listens on TCP port 54321: it sends its status on each change and its position
// each second and after each command, as JSON lines, and stops on "action/stop".
package com.fentalin.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jupnp.UpnpService;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.meta.ManufacturerDetails;
import org.jupnp.model.meta.ModelDetails;
import org.jupnp.model.types.DeviceType;
import org.jupnp.model.types.UDN;

public final class StandInRoku {
    public static final int CHANNEL_PORT = 54321;

    public final UpnpService upnpService;
    /** The installed channels, id to name. */
    public final Map<String, String> installedApps = new ConcurrentHashMap<>();
    public volatile String runningApp;
    public volatile String url;
    public volatile String streamFormat;
    public volatile boolean playing;
    private volatile long playStartNanos;
    private volatile ServerSocket channel;

    public StandInRoku(String friendlyName) throws Exception {
        LocalDevice device = new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())), new DeviceType("roku-com", "player", 1),
                new DeviceDetails(friendlyName, new ManufacturerDetails("Roku"), new ModelDetails("Roku player")), (LocalService) null);
        upnpService = StandInTv.announce(device, this::serveEcp);
    }

    /** Off the network at once, as a pulled plug: no more answers and no byebye. */
    public void unplug() throws Exception {
        upnpService.getRouter().disable();
        closeChannel();
    }

    public void shutdown() throws Exception {
        closeChannel();
        upnpService.shutdown();
    }

    private synchronized void closeChannel() throws IOException {
        if (channel != null) channel.close();
    }

    private boolean serveEcp(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = request.getRequestURI();
        if (path.equals("/query/apps")) {
            // Each app carries only its id and name, without the type and version attributes a
            // Roku puts on it.
            StringBuilder apps = new StringBuilder("<apps>\n");
            for (Map.Entry<String, String> app : installedApps.entrySet()) {
                apps.append("<app id=\"").append(app.getKey()).append("\">").append(app.getValue()).append("</app>\n");
            }
            response.setContentType("text/xml");
            response.getWriter().write(apps.append("</apps>\n").toString());
            return true;
        }
        if (!path.startsWith("/launch/")) return false;
        String app = path.substring("/launch/".length());
        if (!"POST".equals(request.getMethod()) || !installedApps.containsKey(app)) {
            response.sendError(404);
            return true;
        }
        launch(app, request.getParameter("url"), request.getParameter("streamformat"), request.getLocalAddr());
        response.setStatus(200);
        return true;
    }

    private synchronized void launch(String app, String url, String format, String address) throws IOException {
        runningApp = app;
        this.url = url;
        streamFormat = format;
        playing = url != null;
        playStartNanos = System.nanoTime();
        if (channel == null) {
            channel = new ServerSocket();
            channel.setReuseAddress(true);
            channel.bind(new InetSocketAddress(InetAddress.getByName(address), CHANNEL_PORT));
            new Thread(this::acceptChannel, "stand-in Roku channel").start();
        }
    }

    private void acceptChannel() {
        while (!channel.isClosed()) {
            try (Socket client = channel.accept()) {
                serveChannel(client);
            } catch (IOException hungUpOrClosed) {
            }
        }
    }

    // Commands arrive with no separator between them.
    private void serveChannel(Socket client) throws IOException {
        client.setSoTimeout(1000);
        InputStream in = client.getInputStream();
        OutputStream out = client.getOutputStream();
        byte[] buffer = new byte[256];
        Boolean reported = null;
        while (true) {
            boolean now = playing;
            if (reported == null || reported != now) {
                out.write(("{\"status\":\"" + (now ? "playing" : "stopped") + "\"}\n").getBytes());
                reported = now;
            }
            if (now) out.write(("{\"position\":" + (System.nanoTime() - playStartNanos) / 1000000000L + "}\n").getBytes());
            int n;
            try {
                n = in.read(buffer);
            } catch (SocketTimeoutException quiet) {
                continue;
            }
            if (n < 0) return;
            if (new String(buffer, 0, n).contains("action/stop")) playing = false;
        }
    }
}
