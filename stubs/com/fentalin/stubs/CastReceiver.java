// Stand-in for a Chromecast (a Cast receiver device): it keeps the queue a session loads into it and reports the player
// state and position of that load. Handed to CastRouteProvider, which publishes it to MediaRouter as a Cast route.
package com.fentalin.stubs;

import android.os.SystemClock;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

public final class CastReceiver {
    public final CastDevice device;
    private MediaQueueItem[] queue = new MediaQueueItem[0];
    private MediaQueueItem current;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private long startedAt;

    public CastReceiver(CastDevice device) { this.device = device; }

    public synchronized void load(MediaQueueItem[] items, int startIndex) {
        queue = items.clone();
        current = items[startIndex];
        playerState = current.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        startedAt = SystemClock.elapsedRealtime();
    }

    public synchronized void stop() {
        queue = new MediaQueueItem[0];
        current = null;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
    }

    public synchronized MediaQueueItem getCurrentItem() { return current; }

    public synchronized MediaStatus getMediaStatus() { return new MediaStatus(playerState, queue.length); }

    /** Milliseconds played since the load; 0 unless playing. */
    public synchronized long getPosition() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING ? SystemClock.elapsedRealtime() - startedAt : 0;
    }

    public synchronized long getDuration() { return current == null ? 0 : current.getMedia().getStreamDuration(); }
}
