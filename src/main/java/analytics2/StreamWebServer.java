/*
 * Serves one live MPEG-TS stream over NanoHTTPD from the shared VideoStream. A GET on /mirror/<id>
 * or /spiegel/<id> compares the id with sessionId. A new id resets the stream data, while a
 * repeated id keeps it. The declared length depends on the current renderer in DeviceManager, and
 * every reply gets DLNA, CORS and caching headers. stopServer ends the listener, the stream and
 * any recording file.
 */
package analytics2;

import android.content.Context;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import app.cast.DeviceManager;
import app.cast.RemoteRenderer;

import java.io.FileOutputStream;
import java.io.IOException;

public final class StreamWebServer extends NanoHTTPD {
    private static final String TAG = "AndroidWebServer";
    public Context context;
    public int port = 8554;
    public boolean resumeDraining;
    public VideoStream videoStream = null;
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
     * Each default is set only when r.getHeader gives null for that name, so values already on r are kept.
     */
    public static void addDefaultHeaders(NanoHTTPD.Response r) {
        if (r.getHeader("Access-Control-Allow-Origin") == null) {
            r.addHeader("Access-Control-Allow-Origin", "*");
        }
        if (r.getHeader("transferMode.dlna.org") == null) {
            r.addHeader("transferMode.dlna.org", "Streaming");
        }
        if (r.getHeader("contentFeatures.dlna.org") == null) {
            r.addHeader("contentFeatures.dlna.org", " DLNA.ORG_CI=1;DLNA.ORG_FLAGS=01300000000000000000000000000000");
        }
        if (r.getHeader("Cache-Control") == null) {
            r.addHeader("Cache-Control", "no-store, no-cache, must-revalidate");
        }
        if (r.getHeader("Connection") == null) {
            r.addHeader("Connection", "Keep-Alive");
        }
    }

    @Override
    public final NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        final String uri = session.getUri();
        Logger2.log(TAG, "new req uri = " + uri + " method = " + session.getMethod());
        // Any other path, or a null one, returns a null response before the method is even
        // checked.
        if (uri == null || !uri.startsWith("/mirror/") && !uri.startsWith("/mirror/") && !uri.startsWith("/spiegel/")) {
            return null;
        }
        NanoHTTPD.Response.Status status = NanoHTTPD.Response.Status.OK;
        NanoHTTPD.Response r;
        final NanoHTTPD.Method method = session.getMethod();

        if (NanoHTTPD.Method.GET == method) {
            Logger2.log(TAG, "Get Request with uri " + uri);
            int seperatorPos = -1;

            // The offset is the index of the prefix plus its length, 8 or 9, so /mirror/abc gives
            // the id abc and /spiegel/xyz gives xyz.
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
            String currentId = uri.substring(seperatorPos);

            // Ids are compared ignoring case. A repeat request for the same id keeps the buffered
            // data, swaps in a fresh recording file when recording is on, and restarts draining
            // the temp file if resumeDraining is set.
            if (currentId.equalsIgnoreCase(sessionId)) {
                newSession = false;
                if (recording) {
                    try {
                        recordingStream.close();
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
                // A different id becomes the new sessionId, and resetData discards buffered data,
                // passing resumeDraining along. newSession then steers the length choice below.
                newSession = true;
                if (!sessionId.equalsIgnoreCase(currentId)) {
                    Log.d(TAG, "new sessionId =" + newSession);
                    sessionId = currentId;
                    videoStream.resetData(resumeDraining);
                }
            }

            // Stays -1 when isTclCurrent is true, no renderer is current or it is not ready, and
            // is passed to the response unchanged.
            long currentSize = -1;
            if (!DeviceManager.isTclCurrent()) {
                DeviceManager deviceManager = DeviceManager.instance;
                RemoteRenderer currentRenderer = deviceManager != null ? deviceManager.currentDevice : null;
                // A real size is computed only for the renderer with the alias checked here, and
                // only once DeviceManager reports it ready. Any other current renderer gets 10^12
                // bytes.
                if (currentRenderer != null && currentRenderer.alias.equalsIgnoreCase("LGTVNative")) {
                    if (DeviceManager.isCurrentReady()) {
                        if (newSession) {
                            currentSize = 1245;
                        } else {
                            // unread bytes, padded up to a multiple of 16 KiB
                            currentSize = videoStream.getBufferLength() - videoStream.getReadOffset();
                            if (currentSize < 4 * 4096) {
                                currentSize = 4 * 4096;
                            } else {
                                // This rounds the unread count up by a full 16384-byte block. So
                                // 10000 gives 16384, 20000 gives 16384+16384 = 32768, and exactly
                                // 16384 also gives 32768.
                                currentSize = (4 * 4096) * ((currentSize / (4 * 4096)) + 1);
                            }
                        }
                    }
                } else if (currentRenderer != null) {
                    // 1000000000 is an int, but multiplying it by the long 1000 gives 10^12 with
                    // no int overflow.
                    currentSize = 1000000000 * 1000l;
                }
            }

            Log.d(TAG, "replyToHTTPRequest with byte count " + currentSize);

            // Every GET reply streams the shared VideoStream with the size chosen above, even when
            // that size is -1.
            r = newFixedLengthResponse(status, "video/vnd.dlna.mpeg-tts", videoStream, currentSize);
            addDefaultHeaders(r);

        } else {
            // HEAD and every other non-GET method get the same stream with a fixed length of 10^9
            // bytes, and session state is left unchanged.
            Log.d(TAG, "Head Request with uri " + uri);
            r = newFixedLengthResponse(status, "video/vnd.dlna.mpeg-tts", videoStream, 1000 * 1000 * 1000l);
            addDefaultHeaders(r);
        }
        return r;
    }

    /**
     * Returns only the scheme, Wi-Fi address and port. serve answers only once /mirror/<id> or
     * /spiegel/<id> is added to it.
     */
    public final String getStreamUrl() {
        String ip = DeviceUtil.getWifiIpAddress(context);
        String urlStr = "http://" + ip + ":" + port;
        return urlStr;
    }

    public final void stopServer() {
        // The library's stop closes the listening socket and every client connection, waits for
        // the server thread, and logs any failure; shutdown then goes on to stop the stream and
        // the recording file.
        super.stop();
        Logger2.log(TAG, "stop web server");
        videoStream.stop();

        // The recording file is closed only when recording is set; otherwise recordingStream may
        // never have been opened.
        if (recording) {
            try {
                recordingStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
}
