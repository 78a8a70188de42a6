/*
 * Plays media on a Cast device through the shared CastController singleton, which holds the
 * session manager, media client and current player. playUri makes this renderer the controller's
 * player, then either ends the running session and flags a restart, or selects the stored media
 * route so that a new session starts. A progress listener turns position updates into elapsed
 * seconds and re-reads the transport state. When stopPlayback is called with "TrialExpired" it
 * sets a flag, and the next STOPPED state seen by the listener loads the trial video.
 */
package app.cast;

import android.util.Log;

import androidx.mediarouter.media.MediaRouter;

import analytics2.BillingManager;
import analytics2.DeviceUtil;
import analytics2.Logger2;
import app.playback.AccelerationController;
import logging.DebugLog;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.jupnp.support.model.TransportState;

public final class CastRenderer extends RemoteRenderer {
    /**
     * Last URI passed to playUri, stored even when no controller exists.
     */
    public String currentUri2;
    /**
     * Router and route used together in playUri to select this device when no session is running.
     */
    public MediaRouter connector;
    public MediaRouter.RouteInfo callback;
    /**
     * Set only by stopPlayback("TrialExpired") and cleared by the progress listener, so the trial
     * video is loaded at most once per such stop.
     */
    public boolean stopRequested;
    /**
     * Receives position updates from RemoteMediaClient; each update refreshes elapsed seconds and
     * the transport state.
     */
    public RemoteMediaClient.ProgressListener progressListener;

    public CastRenderer(CastDevice castDevice, MediaRouter connector, MediaRouter.RouteInfo callback) {
        this.friendlyName = castDevice.getFriendlyName();
        this.modelName = castDevice.getModelName();
        this.deviceSerial = castDevice.getDeviceId();
        // The device may report no IP address, in which case host stays unset.
        if(castDevice.getIpAddress() != null) {
            this.host = castDevice.getIpAddress().getHostAddress();
        }

        this.connector = connector;
        this.callback = callback;
        this.ready = true;
        this.stopRequested = false;

        progressListener = new RemoteMediaClient.ProgressListener() {

            @Override
            public void onProgressUpdated(long l, long l1) {
                // l is the position in milliseconds, and integer division truncates it, so 2999 ms
                // gives 2; the block below runs only when the whole-second value changes.
                long tmp = l/1000;
                if (tmp != elapsedSeconds) {
                    elapsedSeconds = tmp;
                    AccelerationController.getInstance(false).updateAcceleration();
                    BillingManager.lastProgressTime = System.nanoTime();
                }
                // The transport state is re-read on every update, not only when the second
                // changes, so a STOPPED state is noticed promptly.
                refreshTransportState();
                // after a trial-expired stop, switch to the trial video
                if (transportState.equalsIgnoreCase(TransportState.STOPPED.getValue()) && CastRenderer.this.stopRequested) {
                    // The flag is cleared before playUri so that later STOPPED updates do not
                    // start the trial video again.
                    CastRenderer.this.stopRequested = false;
                    playUri(DeviceUtil.getTrialVideoUrl());
                }
            }
        };

        this.alias = resolveAlias();
        // The alias falls back to "CAST" when resolveAlias yields null, an empty string or
        // "SamsungTV", compared case-insensitively.
        if (this.alias == null || this.alias.equalsIgnoreCase("") || this.alias.equalsIgnoreCase("SamsungTV")) {
            this.alias = "CAST";
        }
        Log.d("Castrenderer", "Castrenderer " + friendlyName + " with alias " + alias + " model Name " + modelName);
        this.installStatus = 0;
    }

    @Override
    public final void playUri(String trailerUri) {
        DebugLog.e(" trying to play uri"+trailerUri+" on device "+ friendlyName+" alias "+alias, "Castrenderer");
        this.currentUri2 = trailerUri;
        CastController controller = CastController.instance;
        if (controller == null) {
            return;
        }
        Logger2.log("CastController", "play uri=" + trailerUri);
        // The session manager is fetched from the cast context on first use; if both are null, the
        // method returns before loadPending is set.
        if (controller.sessionManager == null) {
            CastContext castContext = controller.castContext;
            if (castContext == null) {
                Logger2.log("CastController", "sessionManager and castContext  null");
                return;
            }
            controller.sessionManager = castContext.getSessionManager();
        }
        controller.loadPending = true;
        SessionManager sessionManager = controller.sessionManager;
        if (sessionManager != null) {
            // From here on, controller callbacks and refreshTransportState treat this renderer as
            // the active player.
            controller.player = this;
            if (sessionManager.getCurrentSession() != null) {
                // the running session is ended first and restarted afterwards
                controller.restartPending = true;
                // Passing true to endCurrentSession also stops casting on the receiver.
                controller.sessionManager.endCurrentSession(true);
            } else {
                // player is this renderer, assigned just above; selecting its stored route makes
                // the router start a new session.
                CastRenderer player = controller.player;
                player.connector.selectRoute(player.callback);
            }
        }
    }

    @Override
    public final void stopPlayback(String reason) {
        Log.d("Castrenderer", "stop "+reason);
        CastController instance = CastController.instance;
        Logger2.log("CastController", "stop");
        RemoteMediaClient remoteMediaClient = instance.remoteMediaClient;
        if (remoteMediaClient == null) {
            Logger2.log("CastController", "remoteMediaClient == null");
        } else {
            // The outcome of the stop request is handled by StopMediaCallback with the controller.
            remoteMediaClient.stop().setResultCallback(new StopMediaCallback(instance));
            // If less than one second has played (elapsedSeconds of 0), the session is cleaned up
            // at once rather than being left to a later status.
            if (instance.player.elapsedSeconds < 1) {
                instance.cleanUpSession();
            }
        }
        if (reason.equalsIgnoreCase("TrialExpired")) {
            // The flag is set after the stop request is sent; the progress listener acts on it
            // when it next sees STOPPED.
            this.stopRequested = true;
        }
    }

    public final void refreshTransportState() {
        CastController controller = CastController.instance;
        if (controller == null) {
            return;
        }
        RemoteRenderer player = controller.player;
        // Only the renderer whose friendlyName matches the controller's player, ignoring case,
        // updates its state; other renderers keep theirs.
        if (player != null && player.friendlyName.equalsIgnoreCase(friendlyName)) {
            CastController current = CastController.instance;
            // Stays empty when there is no player, no media client or no media status.
            String str = "";
            if (current != null && current.player != null) {
                RemoteMediaClient remoteMediaClient = current.remoteMediaClient;
                if (remoteMediaClient != null) {
                    MediaStatus mediaStatus = remoteMediaClient.getMediaStatus();
                    if (mediaStatus == null) {
                        Logger2.log("CastController", "mediaStatus == null");
                    } else {
                        // PLAYING maps to PLAYING, LOADING to TRANSITIONING, BUFFERING to the
                        // literal "buffering" and PAUSED to PAUSED_PLAYBACK; any other state, such
                        // as idle, becomes STOPPED and cleans up the session.
                        int playerState = mediaStatus.getPlayerState();
                        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
                            str = TransportState.PLAYING.getValue();
                        } else if (playerState == MediaStatus.PLAYER_STATE_LOADING) {
                            str = TransportState.TRANSITIONING.getValue();
                        } else if (playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
                            str = "buffering";
                        } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
                            str = TransportState.PAUSED_PLAYBACK.getValue();
                        } else {
                            str = TransportState.STOPPED.getValue();
                            Logger2.log("CastController", "stopped");
                            CastController.instance.cleanUpSession();
                        }
                    }
                }
            }
            // DeviceManager is notified only when the state changes, compared ignoring case.
            if (!transportState.equalsIgnoreCase(str)) {
                transportState = str;
                DeviceManager.getInstance().updateTransportState();
            }
        }
    }
}
