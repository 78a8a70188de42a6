/*
 * RemoteRenderer for Roku devices, driven through the device's HTTP interface and a TCP message
 * channel. The constructor builds the launch and query URLs and runs the first heartbeat. Each
 * heartbeat reposts itself on handler every two seconds and polls position while the device
 * answers, and after five missed beats in a row it asks DeviceManager to remove the device.
 * Playing a URI POSTs to the launch URL with stream parameters, and a successful launch opens the
 * TCP channel. RestartChannelTask, DelayedCheckTask and RokuSocketListener share tcpSocket,
 * restartPending and socketErrorCount with this class, and the restart and check tasks run on
 * handler2.
 */
package app.cast;

import android.os.Handler;
import android.util.Log;

import analytics2.DeviceUtil;
import analytics2.HttpRequestTask;
import analytics2.Logger2;
import analytics2.TcpSocketClient;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import logging.DebugLog;
import org.jupnp.model.meta.RemoteDevice;

public final class RokuRenderer extends RemoteRenderer {
    /**
     * Runs the channel's delayed restart and check tasks on backgroundThread's looper, apart from
     * handler, which carries the heartbeat.
     */
    public final Handler handler2;

    /**
     * Works in two phases. With an open socket it only closes it, sets restartPending and
     * schedules RestartChannelTask in 4 s; that task calls back in and takes the other branch.
     * With no socket it resets the error count and opens a new TcpSocketClient to host. If that
     * client is not connected, it is dropped and DelayedCheckTask retries in 4 s unless
     * userStopped is set.
     */
    public static void initiateCommunicationChannel(final RokuRenderer renderer) {
        Logger2.info("RokuRenderer", "initiateCommunicationChannel");

        if (renderer.tcpSocket != null) {
            renderer.tcpSocket.close();
            renderer.tcpSocket = null;
            Logger2.info("RokuRenderer", "closing tcp socket");
        
            renderer.restartPending = true;
            renderer.handler2.postDelayed(new RestartChannelTask(renderer), 4000L);
        } else {
            renderer.socketErrorCount = 0;
            renderer.tcpSocket = new TcpSocketClient(renderer.host, new RokuSocketListener(renderer));
            if (renderer.tcpSocket.isConnected2()) {
                Logger2.info("RokuRenderer", "tcpSocket.isConnected");
                renderer.restartPending = false;
            } else {
                renderer.tcpSocket.close();
                renderer.tcpSocket = null;
                
                Logger2.info("RokuRenderer", "tcpSocket is not Connected");
                
                renderer.handler2.postDelayed(new DelayedCheckTask(renderer), 4000L);
            }
        }
    }

    /**
     * True while the device's app list mentions the receiver app; checkHeartbeat updates it.
     */
    public boolean activeRoku = false;
    public String appQueryUrl = null;
    public URL appQuery = null;
    public String baseUrl = null;
    public String launchBaseUrl = null;
    public String launchWithContentUrl = null;
    /**
     * Consecutive failed heartbeats. Any reachable beat resets it, and the device is removed once
     * it exceeds 4.
     */
    public int missedHeartbeats = 0;
    /**
     * Set by a TrialExpired stop. RokuSocketListener clears it and plays the trial video once the
     * device reports stopped.
     */
    public boolean playUpsellPending = false;
    public boolean reachable = false;
    /**
     * True while a closed channel waits for RestartChannelTask. It is cleared when that task runs
     * or a new socket connects.
     */
    public boolean restartPending = false;
    public int socketErrorCount = 0;
    public TcpSocketClient tcpSocket = null;
    /**
     * Set by any stop whose reason is not TrialExpired. It keeps DelayedCheckTask from reopening
     * the channel until a successful playUri launch clears it.
     */
    public boolean userStopped = false;

    public RokuRenderer(RemoteDevice remoteDevice) {
        super(remoteDevice);

        alias = "ROKU";

        buildUrls();
        // The first heartbeat, including its HTTP request, runs synchronously in the constructor.
        // Later beats are posted to handler.
        checkHeartbeat();
        handler2 = new Handler(backgroundThread.getLooper());
    }

    @Override
    public final void checkReceiverAppStatus(StatusListener statusListener) {
        // Answers at once from the cached installStatus without contacting the device.
        statusListener.onStatus(installStatus);
    }

    @Override
    public final void launchInstallationPage() {
        RokuLaunchResponseCallback responseCallback = new RokuLaunchResponseCallback();
        Log.d("RokuRenderer", "ROKU app launch url =" + launchWithContentUrl);

        HttpRequestTask launchRequestTask = new HttpRequestTask(responseCallback, launchWithContentUrl, "POST");

        launchRequestTask.execute();
    }

    @Override
    public final void launchReceiverApp(final LaunchListener callback) {
        // An empty suffix launches the receiver app with no stream, and the result goes straight
        // to callback.
        sendLaunchRequest(callback, "");
    }

    @Override
    public final void playUri(String uri) {
        Logger2.info("RokuRenderer", " trying to play uri"  + uri + " on device " + friendlyName + " alias " + alias);

        String type = "ts";
        String format = "?streamformat=" + type + "&url=" + URLEncoder.encode(uri);

        if (uri.endsWith("mp4")) {
            type = "mp4";
            format = "?streamformat=" + type + "&url=" + URLEncoder.encode(uri);
        }

        // A successful launch clears userStopped and opens the TCP channel that carries position
        // and state messages. A failed launch is only logged.
        LaunchListener launch = new LaunchListener() {
            @Override
            public final void onLaunched(boolean isSuccess) {
                Logger2.info("RokuRenderer", "onReceiverAppLaunchResult=" + isSuccess);

                if (isSuccess) {
                    userStopped = false;
                    initiateCommunicationChannel(RokuRenderer.this);
                }
            }
        };

        sendLaunchRequest(launch, format);
    }

    @Override
    public final void pollPositionInfo() {
        // Reading tcpSocket once into a local means a concurrent close that nulls the field cannot
        // break the check-then-use. With no socket the poll is skipped.
        TcpSocketClient socket = tcpSocket;
        if (socket != null) {
            synchronized (socket.lock) {
                socket.pendingWrites.add("GET position");
            }
        }
    }

    @Override
    public final void stopPlayback(String reason) {
        Log.d("RokuRenderer", "stop called on " + friendlyName + "reason " + reason);
       
        TcpSocketClient socket = tcpSocket;
        if (socket != null) {
            synchronized (socket.lock) {
                // Queued writes, pending position polls included, are dropped so that the stop
                // command is the only one left.
                socket.pendingWrites.clear();
                socket.pendingWrites.add("action/stop");
            }
        }
        
        // A TrialExpired stop arms the upsell instead of marking a user stop, so DelayedCheckTask
        // may still reopen the channel.
        if (reason.equalsIgnoreCase("TrialExpired")) {
            playUpsellPending = true;
        } else {
            userStopped = true;
        }
    }

    public final void buildUrls() {
        String baseUrl2 = descriptorUrl.toString();
        String launchBaseUrl2 = descriptorUrl.getPath();
        
        if (baseUrl2.contains(launchBaseUrl2)) {
            baseUrl = baseUrl2.substring(0, baseUrl2.indexOf(launchBaseUrl2));
        }

        if (baseUrl != null) {
            if (host != null && !baseUrl.contains(host)) {
                baseUrl = "http://" + host + ":8060";
            }
        } else {
            baseUrl = "http://" + host + ":8060";
        }

        String appId = "150902";
        // The same id is used both as the app in the launch URL and as contentID in the
        // content-launch URL.
        launchBaseUrl = baseUrl + "/launch/" + appId;
        launchWithContentUrl = baseUrl + "/launch/" + "11?contentID=" + appId;
        appQueryUrl = baseUrl + "/query/apps";

        try {
            // A malformed URL leaves appQuery null, which makes checkHeartbeat call buildUrls
            // again.
            appQuery = new URL(appQueryUrl);
            Log.d("RokuRenderer", "appIDQuery " + appQuery.toString() + " descriptorUrl = " + descriptorUrl + " host = " + host);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any status below 400 marks the device reachable. The lowercased reply is then scanned line
     * by line for the app id or the player name to set activeRoku and installStatus. A reachable
     * beat resets the miss counter and polls position; an unreachable one counts a miss.
     */
    public final void checkHeartbeat() {
        if (appQuery == null) {
            buildUrls();
        }

        try {
            HttpURLConnection connection = (HttpURLConnection) appQuery.openConnection();
            connection.connect();
            
            int responseCode = connection.getResponseCode();            
            String response = DeviceUtil.readResponse(connection);

            if (responseCode < 400) {
                reachable = true;

                String appID = "150902";
                boolean isAppMatches = false;

                if (response != null) {
                    String[] strArr = response.toLowerCase().split("\n");
                    for (String name : strArr) {
                        if (name.contains(appID) || name.contains("FentaLin Player".toLowerCase())) {
                            isAppMatches = true;
                            break;
                        }
                    }
                }

                // activeRoku is flipped only when the scan result differs, so the log line marks
                // real changes.
                if (activeRoku != isAppMatches) {
                    activeRoku = !activeRoku;
                    Logger2.info("RokuRenderer", "isActiveRokuDevice=" + activeRoku);
                }
                
                // This runs on every reachable beat, so a 3 written by an install check is
                // replaced with 0 or 2 by the next beat.
                installStatus = activeRoku ? 0 : 2;
            } else {
                reachable = false;
                Logger2.info("RokuRenderer", "the roku device is not reachable");
            }
        } catch(IOException iOException) {
            reachable = false;
            iOException.printStackTrace();
        }

        if (reachable) {
            if (missedHeartbeats > 0) {
                DebugLog.error(new StringBuilder().append("We have a pulse.. The patient is not dead "), friendlyName, "RokuRenderer");
            }

            missedHeartbeats = 0;
            pollPositionInfo();
        } else {
            Logger2.info("RokuRenderer", "no heartbeat");
            missedHeartbeats++;

            // Example: starting at 0, five unreachable beats in a row bring the counter to 5,
            // which exceeds 4. The device is then dropped, and no further beat is scheduled.
            if (missedHeartbeats > 4) {
                Logger2.info("RokuRenderer", "No heartbeat detected. I believe the patient has died and is ready for burrial " + this.friendlyName);

                DeviceManager instance = DeviceManager.getInstance();
                RemoteDevice remoteDevice = this.device;
                if (remoteDevice != null && remoteDevice.getType() != null && remoteDevice.getType().getType() != null) {
                    // Removal is requested with a new RemoteRenderer wrapping the same device, and
                    // only when its type name is non-null. Either way the loop stops here.
                    instance.removeDevice(new RemoteRenderer(remoteDevice));
                }
                return;
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // Clearing handler's queue before each beat drops any other heartbeat posted
                // meanwhile, so one chain continues.
                handler.removeCallbacksAndMessages(null);
                checkHeartbeat();
            }
        }, 2000L);
    }

    /**
     * POSTs launchBaseUrl plus the suffix; RokuLaunchResultCallback reports success only on status
     * 200.
     */
    public final void sendLaunchRequest(LaunchListener launch, String appLaunchUri) {             
        String url = launchBaseUrl + appLaunchUri;
        Logger2.info("RokuRenderer", "ROKU app launch url =" + url);

        HttpRequestTask launchRequestTask = new HttpRequestTask(new RokuLaunchResultCallback(launch), url, "POST");
        launchRequestTask.execute();
    }
}
