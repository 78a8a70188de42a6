// Stand-in for the Google Cast SDK's MediaStatus (play-services-cast, not served): a receiver's player state and queue length.
package com.google.android.gms.cast;

public class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_LOADING = 5;
    private final int playerState;
    private final int queueItemCount;

    public MediaStatus(int playerState, int queueItemCount) {
        this.playerState = playerState;
        this.queueItemCount = queueItemCount;
    }

    public int getPlayerState() { return playerState; }
    public int getQueueItemCount() { return queueItemCount; }
}
