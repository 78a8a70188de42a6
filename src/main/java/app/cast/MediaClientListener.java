/*
 * Reacts to remote media client events for a cast session, mostly by logging. On a status update
 * it ends the session once the client is gone, or once playback is idle with an empty queue. It
 * then asks the controller's current player to refresh its transport state. The controller is
 * reached through the session listener passed to the constructor.
 */
package app.cast;

import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import analytics2.Logger2;

public class MediaClientListener implements RemoteMediaClient.Listener {

    public MediaClientListener(CastController.CastSessionListener listener) {
        this.sessionListener = listener;
    }

    public void onAdBreakStatusUpdated() {
    }

    public void onMetadataUpdated() {
    }

    public void onPreloadStatusUpdated() {
        Logger2.log("CastController", "onPreloadStatusUpdated");
        // Reads the item through the controller's current client field, not through a client
        // captured when this listener was added.
        MediaQueueItem loadingItem = sessionListener.castController.remoteMediaClient.getLoadingItem();
        if (loadingItem != null) Logger2.log("CastController", "onPreloadStatusUpdated "+loadingItem.toString());
        else Logger2.log("CastController", "onPreloadStatusUpdated mediaqItem null");
    }

    public void onQueueStatusUpdated() {
        Logger2.log("CastController", "onQueueStatusUpdated");
    }

    public void onSendingRemoteMediaRequest() {
        Logger2.log("CastController", "onSendingRemoteMediaRequest");
    }

    public void onStatusUpdated() {
        Logger2.log("CastController", "onStatusUpdated");

        // A null client means the controller already dropped it; cleanUpSession then only ends any
        // session still open.
        if(sessionListener.castController.remoteMediaClient==null)
        {
            sessionListener.castController.cleanUpSession();
        }
        else if (sessionListener.castController.remoteMediaClient.getPlayerState()==MediaStatus.PLAYER_STATE_IDLE)
            if (sessionListener.castController.remoteMediaClient.getMediaStatus() != null)
                if (sessionListener.castController.remoteMediaClient.getMediaStatus().getQueueItemCount () == 0)
                sessionListener.castController.cleanUpSession();

        // This runs on every status update, whether or not cleanup happened above.
        CastRenderer r = sessionListener.castController.player;
        if (r != null)
            r.refreshTransportState();


    }

    public final CastController.CastSessionListener sessionListener;
}
