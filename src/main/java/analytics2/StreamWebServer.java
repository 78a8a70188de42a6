package analytics2;

import android.content.Context;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import app.cast.DeviceManager;
import app.cast.RemoteRenderer;

import logging.DebugLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;

/**
 * HTTP server that answers every accepted request with videoStream as the body. The last part of
 * the path serves as a session id.
 */
public final class StreamWebServer extends NanoHTTPD {
    private static final String TAG = "AndroidWebServer";
    public Context context;
    public int port = 8554;
    public boolean resumeDraining;
    public VideoStream videoStream = null;
    /**
     * Holds the id from the last GET. A GET carrying a different id resets videoStream.
     */
    public String sessionId = "";
    public FileOutputStream recordingStream;
    public Boolean recording = false;
    public Boolean newSession = false;

    public StreamWebServer(Context context, int port) {
        super(port);
        Logger2.log(TAG, "AndroidWebServer");
        this.port = port;
        this.context = context;

        videoStream = VideoStream.getVideoStream();
        if (recording) {
            recordingStream = DeviceUtil.openVideoFileOutput(context, "test" + System.nanoTime() / 1000000000 + ".ts");
            videoStream.setDumpFileStream(recordingStream);
            videoStream.saveEnabled = true;
        }
        resumeDraining = false;
    }

    /**
     * Each default is set only when r.d gives null for that name, so values already on r are kept.
     */
    public static void addDefaultHeaders(NanoHTTPD.m_2 r) {
        if (r.d("Access-Control-Allow-Origin") == null) {
            r.a("Access-Control-Allow-Origin", "*");
        }
        if (r.d("transferMode.dlna.org") == null) {
            r.a("transferMode.dlna.org", "Streaming");
        }
        if (r.d("contentFeatures.dlna.org") == null) {
            r.a("contentFeatures.dlna.org", " DLNA.ORG_CI=1;DLNA.ORG_FLAGS=01300000000000000000000000000000");
        }
        if (r.d("Cache-Control") == null) {
            r.a("Cache-Control", "no-store, no-cache, must-revalidate");
        }
        if (r.d("Connection") == null) {
            r.a("Connection", "Keep-Alive");
        }
    }

    @Override
    public final NanoHTTPD.m_2 e(NanoHTTPD.l_2 request) {
        final NanoHTTPD.k_2 session = (NanoHTTPD.k_2) request;
        final String uri = session.f;
        Logger2.log(TAG, "new req uri = " + uri + " method = " + DebugLog.methodName(session.g_3));
        // Paths outside the two prefixes get null instead of a response.
        if (uri == null || !uri.startsWith("/mirror/") && !uri.startsWith("/mirror/") && !uri.startsWith("/spiegel/")) {
            return null;
        }
        NanoHTTPD.m_2.d_2 status = NanoHTTPD.m_2.d_2.OK;
        NanoHTTPD.m_2 r;
        final int method = session.g_3;

        if (DebugLog.methodCode("GET") == method) {
            Logger2.log(TAG, "Get Request with uri " + uri);
            int seperatorPos = -1;

            if (uri.contains("/mirror/")) {
                seperatorPos = uri.indexOf("/mirror/");
                seperatorPos += 8;
            } else if (uri.contains("/spiegel/")) {
                seperatorPos = uri.indexOf("/spiegel/");
                seperatorPos += 9;
            } else if (uri.contains("/mirror/")) {
                seperatorPos = uri.indexOf("/mirror/");
                seperatorPos += 8;
            }
            // Everything after the prefix is the id, so "/mirror/abc" gives "abc". The prefix
            // check above guarantees a separator is found.
            String currentId = uri.substring(seperatorPos);

            // Same id as before: the stream carries on with its data. When recording, a new dump
            // file is started for this request.
            if (currentId.equalsIgnoreCase(sessionId)) {
                newSession = false;
                if (recording) {
                    try {
                        recordingStream.close();
                        // The name holds whole seconds of System.nanoTime, so two files opened
                        // within one second share a name.
                        recordingStream = DeviceUtil.openVideoFileOutput(context, "test" + System.nanoTime() / 1000000000 + ".ts");
                        videoStream.setDumpFileStream(recordingStream);
                        videoStream.saveEnabled = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (resumeDraining) {
                    videoStream.startDrainingTempFile();
                }
            } else {
                // A different id starts a new session and discards buffered data. resumeDraining
                // is passed on to resetData.
                newSession = true;
                if (!sessionId.equalsIgnoreCase(currentId)) {
                    Log.d(TAG, "new sessionId =" + newSession);
                    sessionId = currentId;
                    videoStream.resetData(resumeDraining);
                }
            }

            // Stays -1 when isTclCurrent is true or the renderer is not ready, and is passed to
            // the response unchanged.
            long currentSize = -1;
            if (!DeviceManager.isTclCurrent()) {
                DeviceManager deviceManager = DeviceManager.instance;
                RemoteRenderer currentRenderer = deviceManager != null ? deviceManager.currentRenderer : null;
                if (currentRenderer.alias.equalsIgnoreCase("LGTVNative")) {
                    if (DeviceManager.isCurrentReady()) {
                        if (newSession) {
                            currentSize = 1245;
                        } else {
                            // unread bytes, padded up to a multiple of 16 KiB
                            currentSize = videoStream.getBufferLength() - videoStream.getReadOffset();
                            // One 16384-byte block is the minimum. Larger sizes go to the next
                            // multiple, and an exact multiple still gains a block: 5000 becomes
                            // 16384, 20000 becomes 32768, 16384 becomes 32768.
                            if (currentSize < 4 * 4096) {
                                currentSize = 4 * 4096;
                            } else {
                                currentSize = (4 * 4096) * ((currentSize / (4 * 4096)) + 1);
                            }
                        }
                    }
                } else {
                    // Other renderers get a fixed length of 10^12. The long literal keeps the
                    // product out of int range.
                    currentSize = 1000000000 * 1000l;
                }
            }

            Log.d(TAG, "replyToHTTPRequest with byte count " + currentSize);

            r = new NanoHTTPD.m_2(status, "video/vnd.dlna.mpeg-tts", videoStream, currentSize);
            addDefaultHeaders(r);

        } else {
            // Any non-GET method is answered with a fixed length of 10^9 and leaves the session
            // state alone.
            Log.d(TAG, "Head Request with uri " + uri);
            r = new NanoHTTPD.m_2(status, "video/vnd.dlna.mpeg-tts", videoStream, 1000 * 1000 * 1000l);
            addDefaultHeaders(r);
        }
        return r;
    }

    public final String getStreamUrl() {
        String ip = DeviceUtil.getWifiIpAddress(context);
        String urlStr = "http://" + ip + ":" + port;
        return urlStr;
    }

    /**
     * Closes the listening socket and every client connection, waits for the server thread, then
     * stops the stream.
     */
    public final void stopServer() {
        try {
            NanoHTTPD.d(this.c);
            NanoHTTPD.f_2 runner = (NanoHTTPD.f_2) this.f;
            // Iterates a copy of runner.b, so the loop is unaffected if that collection changes
            // while connections close.
            for (NanoHTTPD.b_2 handler : new ArrayList<>(runner.b)) {
                NanoHTTPD.d(handler.a);
                NanoHTTPD.d(handler.k);
            }
            Thread serverThread = this.e;
            if (serverThread != null) {
                serverThread.join();
            }
        } catch (Exception ex) {
            // Any failure is logged, and shutdown still goes on to stop the stream and the
            // recording file.
            NanoHTTPD.k.log(Level.SEVERE, "Could not stop all connections", ex);
        }
        Logger2.log(TAG, "stop web server");
        videoStream.stop();

        if (recording) {
            try {
                recordingStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
