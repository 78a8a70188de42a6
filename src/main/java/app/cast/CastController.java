/*
 * Wraps the Cast framework's shared CastContext. The constructor registers a session listener and
 * ends any session that is already running. When a session starts with loadPending set, that
 * listener loads the current player's URL as a one-item live queue. The fields player,
 * loadPending, restartPending and remoteMediaClient are shared between callers and the inner
 * listener, which is bound to this controller. When a session ends with restartPending set, the
 * player's route is selected again to open a fresh session. cleanUpSession detaches the progress
 * listener and ends the current session.
 */
package app.cast;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import analytics2.Logger2;

public class CastController {

    /**
     * Set by callers before ending a session. onSessionEnded consumes it once to reselect the
     * player's route.
     */
    public boolean restartPending;
    public CastContext castContext;
    public class CastSessionListener implements SessionManagerListener {

        // lets listeners outside this class reach the controller
        public final CastController castController = CastController.this;

        public void onSessionStarting(Session session) {
            Log.d("CastController", "onSessionStarting" + (CastSession) session);
        }

        public void onSessionStarted(Session session, String sessionId) {
            final CastSession castSession = (CastSession) session;
            Logger2.log("CastController", "onSessionStarted" + castSession.getSessionId());
            // A session start with no player, or with loadPending unset, does nothing beyond
            // logging. Callers must set both before selecting a route.
            if (player != null) {
                // Cleared first, so a later session start on the same controller does not load the
                // stream again.
                if (loadPending) {
                    loadPending = false;
                    final String url = player.currentUri2;
                    String contentType;
                    // The MIME type is chosen by suffix alone. "clip.mp4" gives video/mp4, while
                    // "live.m3u8" or any other URL gives video/MP2T.
                    if (url.endsWith(".mp4")) {
                        contentType = "video/mp4";
                    } else {
                        contentType = "video/MP2T";
                    }

                    MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                    movieMetadata.putString(MediaMetadata.KEY_TITLE, "DemoStream");
                    Log.d("CastController", "building url " + url + " mime " + contentType);
                    MediaInfo.Builder mediaInfoBuilder =
                            new MediaInfo.Builder(url)
                                    .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                                    .setContentType(contentType);
                    mediaInfoBuilder.setMetadata(movieMetadata);
                    mediaInfoBuilder.setStreamDuration(50000);

                    MediaInfo mediaInfo = mediaInfoBuilder.build();

                    MediaQueueItem mediaItem = new MediaQueueItem.Builder( mediaInfo)
                            .setAutoplay(true)
                            .setPreloadTime(1)
                            .build();

                    // Stored on the controller so that MediaClientListener and cleanUpSession
                    // reach this same client later.
                    remoteMediaClient = castSession.getRemoteMediaClient();
                    if (remoteMediaClient != null && mediaItem != null) {
                        MediaQueueItem current = remoteMediaClient.getCurrentItem();
                        if (current != null) {
                            current.getItemId();
                        }
                        // Whatever the receiver is playing is stopped before the single-item queue
                        // replaces it.
                        remoteMediaClient.stop();
                        MediaQueueItem itemsArray[] = new MediaQueueItem[1];
                        itemsArray[0] = mediaItem;

                        // Loads the one item starting at queue index 0 and position 0, with no
                        // custom data.
                        remoteMediaClient.queueLoad(itemsArray, 0, 0, null);
                        // The player gets progress updates every 250 ms; cleanUpSession removes
                        // this listener again.
                        remoteMediaClient.addProgressListener(player.progressListener, 250);

                        remoteMediaClient.getMediaStatus();

                        // The new listener keeps this session listener, and through it the
                        // controller, so status updates can trigger cleanup.
                        remoteMediaClient.addListener(new MediaClientListener(this));
                        Log.d("CastController", "queueInsertAndPlayItem");
                    } else {
                        Logger2.log("CastController", "remoteMediaClient is null");
                    }
                }
            }

        }

        public void onSessionStartFailed(Session session, int error) {
            Log.d("CastController", "onSessionStartFailed" + (CastSession) session);
        }

        public void onSessionSuspended(Session session, int error) {
            Log.d("CastController", "onSessionSuspended" + (CastSession) session);
        }

        public void onSessionResuming(Session session, String sessionId) {
            Log.d("CastController", "onSessionResuming" + (CastSession) session);
        }

        public void onSessionResumed(Session session, boolean wasSuspended) {
            Log.d("CastController", "onSessionResumed" + (CastSession) session);
        }

        public void onSessionResumeFailed(Session session, int error) {
            Log.d("CastController", "onSessionResumeFailed" + (CastSession) session);
        }

        public void onSessionEnding(Session session) {
            Log.d("CastController", "onSessionEnding" + (CastSession) session);
        }

        public void onSessionEnded(Session session, int error) {
            CastSession castSession = (CastSession) session;
            Logger2.log("CastController", "onSessionEnded" + castSession.getSessionId());
            // Reselection waits until the old session has ended. The flag is then cleared, so each
            // request causes one restart.
            if (restartPending && player != null) {
                Logger2.log("CastController", "starting new Session after ending a session");
                player.connector.selectRoute(player.callback);
                restartPending = false;
            }
        }
    }



    public boolean loadPending;
    public CastRenderer player;
    public RemoteMediaClient remoteMediaClient = null;
    public SessionManager sessionManager;
    public static CastController instance;
    public CastController(Context context) {
        player = null;
        restartPending = false;
        loadPending = false;
        Logger2.log("CastController", "CastController");
        // Any exception while obtaining the shared context is printed and swallowed. In that case
        // castContext and sessionManager can stay null, which the other methods check for.
        try {
            //creates the Instance
            castContext = CastContext.getSharedInstance(context);
            sessionManager = castContext.getSessionManager();
            if (sessionManager != null) {
                // Each constructed controller registers its own listener instance, filtered to
                // CastSession events.
                sessionManager.addSessionManagerListener(new CastSessionListener(), CastSession.class);
                if (sessionManager.getCurrentSession() != null) {
                    Logger2.log("CastController", "end current session");
                    // A leftover session is ended with stopCasting true, so the first route
                    // selection starts a new session.
                    sessionManager.endCurrentSession(true);
                }
            } else {
                Logger2.log("CastController", "sessionManager is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each step is guarded, so with no client and no session this only logs. The client reference
     * is dropped before the session is ended.
     */
    public void cleanUpSession()
    {
        Logger2.log("CastController", "cleanUpSession");
        if(remoteMediaClient != null ) {
            // The progress listener belongs to the player, so it is removed only while a player is
            // still set.
            if (player != null)
                remoteMediaClient.removeProgressListener(player.progressListener);
            remoteMediaClient = null;
        }
        if (sessionManager != null)
            if (sessionManager.getCurrentSession() != null)
                sessionManager.endCurrentSession(true);
    }

}
