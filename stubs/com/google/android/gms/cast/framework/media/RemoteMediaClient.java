// Stand-in for the Cast framework's RemoteMediaClient (play-services-cast-framework, not served): sends loads and stops to
// the session's stand-in receiver and reports the receiver's state back to listeners, on the main thread.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;

import com.fentalin.stubs.CastReceiver;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public interface Listener {
        void onStatusUpdated();
        void onMetadataUpdated();
        void onQueueStatusUpdated();
        void onPreloadStatusUpdated();
        void onSendingRemoteMediaRequest();
        void onAdBreakStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
        JSONObject getCustomData();
    }

    private final CastReceiver receiver;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<ProgressListener, Runnable> progressTicks = new HashMap<>();

    public RemoteMediaClient(CastReceiver receiver) { this.receiver = receiver; }

    /**
     * repeatMode is ignored: the receiver gets only the items and the start index.
     */
    public PendingResult<MediaChannelResult> queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, JSONObject customData) {
        receiver.load(items, startIndex);
        return sent(customData);
    }

    public PendingResult<MediaChannelResult> stop() {
        receiver.stop();
        return sent(null);
    }

    private PendingResult<MediaChannelResult> sent(final JSONObject customData) {
        handler.post(() -> {
            for (Listener l : listeners) {
                l.onStatusUpdated();
                l.onQueueStatusUpdated();
            }
        });
        // Completes at once with success and hands back the customData that was sent, whereas the
        // SDK's result waits for the receiver and carries the receiver's own custom data.
        return PendingResults.immediatePendingResult(new MediaChannelResult() {
            public Status getStatus() { return Status.RESULT_SUCCESS; }
            public JSONObject getCustomData() { return customData; }
        });
    }

    public void addListener(Listener listener) { listeners.add(listener); }

    public boolean addProgressListener(final ProgressListener listener, final long periodMs) {
        Runnable tick = new Runnable() {
            public void run() {
                listener.onProgressUpdated(receiver.getPosition(), receiver.getDuration());
                handler.postDelayed(this, periodMs);
            }
        };
        removeProgressListener(listener);
        progressTicks.put(listener, tick);
        handler.postDelayed(tick, periodMs);
        return true;
    }

    public void removeProgressListener(ProgressListener listener) {
        Runnable tick = progressTicks.remove(listener);
        if (tick != null) handler.removeCallbacks(tick);
    }

    public MediaStatus getMediaStatus() { return receiver.getMediaStatus(); }

    public int getPlayerState() { return receiver.getMediaStatus().getPlayerState(); }

    public MediaQueueItem getCurrentItem() { return receiver.getCurrentItem(); }

    /** A stand-in receiver takes a load at once, so no item is ever still loading. */
    public MediaQueueItem getLoadingItem() { return null; }
}
