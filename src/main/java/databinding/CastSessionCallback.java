/*
 * Holds three untyped slots whose meaning depends on the constructor used. Built from a type
 * string, it reads sections: init creates a sample sink for a new track, and consume writes each
 * buffer as one timed sample, rebuilding the format when the time offset changes. Built with no
 * arguments, the slots are three byte counters updated by addBytes. Built with a CastSetup, a
 * String and SharedPreferences, onSuccess connects a session state tracker to the cast session.
 * Every method casts the slots, so each one works only with its matching constructor.
 */
package databinding;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;

import java.util.concurrent.atomic.AtomicLong;

import media.DataBuffer;
import media.DeviceInfo;
import media.OutputFactory;
import media.SampleSink;
import media.SectionReader;
import media.TimeAdjuster;
import media.TrackFormat;
import media.TrackFormatBuilder;
import media.TrackIds;

import adapters.ListenerAdapter;

import app.cast2.CastSetup;
import app.cast2.ListenerSet;
import app.cast2.MirroringTextRunnable;
import app.cast2.PromoObserverB;
import app.cast2.SessionStateTracker;
import app.cast2.TrackerCallback;

import assertions.StateChecks;

import preconditions.Guard;

import tasks.SuccessListener;

public final class CastSessionCallback implements SectionReader, SuccessListener {
    public Object primary;
    public Object secondary;
    public Object payload;

    /**
     * Only the format is set here. init must run before consume, because consume requires the
     * adjuster to be non-null.
     */
    public CastSessionCallback(String corrupted) {
        TrackFormatBuilder builder = new TrackFormatBuilder();
        builder.type = corrupted;
        primary = new TrackFormat(builder);
    }

    public CastSessionCallback(Object primary, Object secondary, Object payload) {
        this.primary = primary;
        this.secondary = secondary;
        this.payload = payload;
    }

    @Override
    public void init(TimeAdjuster adjuster, OutputFactory output, TrackIds trackIds) {
        this.secondary = adjuster;
        trackIds.check();
        trackIds.generate();
        SampleSink shouldBeVolatuleAtomic_ = output.createSink(trackIds.currentId, 5);
        payload = shouldBeVolatuleAtomic_;
        shouldBeVolatuleAtomic_.setFormat((TrackFormat) primary);
    }

    @Override
    public void consume(DataBuffer chapter) {
        StateChecks.checkStateNotNull((TimeAdjuster) secondary);
        int sdkLevel = DeviceInfo.sdkLevel;
        TimeAdjuster adjuster = (TimeAdjuster) secondary;
        long time;
        synchronized (adjuster) {
            long lastTime = adjuster.lastTime;
            // If lastTime holds the sentinel -9223372036854775807, firstTime() is used instead.
            // Otherwise, for example, lastTime 1000 with offset 500 gives a time of 1500.
            time = lastTime != -9223372036854775807L ? lastTime + adjuster.offset : adjuster.firstTime();
        }

        TimeAdjuster current = (TimeAdjuster) secondary;
        long noInstance;
        synchronized (current) {
            noInstance = current.offset;
        }
        // When either the time or the offset is the sentinel, the buffer is dropped without being
        // written.
        if (time != -9223372036854775807L && noInstance != -9223372036854775807L) {
            TrackFormat format = (TrackFormat) primary;
            // The sink gets the rebuilt format before the data, so the sample is written under the
            // new offset.
            if (noInstance != format.offset) {
                TrackFormatBuilder builder = new TrackFormatBuilder(format);
                builder.offset = noInstance;
                TrackFormat updated = new TrackFormat(builder);
                primary = updated;
                ((SampleSink) payload).setFormat(updated);
            }

            // All remaining bytes form one sample, for example position 10 and limit 74 give 64.
            int size = chapter.limit - chapter.position;
            ((SampleSink) payload).writeData(size, chapter);
            ((SampleSink) payload).writeMetadata(time, 1, size, 0, null);
        }
    }

    /**
     * Example: secondary at 100 plus 50 gives a total of 150, payload grows by 50, and a primary
     * of 120 is raised to 150. Adding -30 then gives 120, and payload and primary stay unchanged.
     */
    public void addBytes(long size) {
        long total = ((AtomicLong) secondary).addAndGet(size);
        if (size > 0) {
            ((AtomicLong) payload).addAndGet(size);
        }

        // Raise the stored maximum to the new total
        long max;
        // Retries when another thread changed the maximum between get and compareAndSet. It stops
        // once the stored value is at least the total.
        do {
            max = ((AtomicLong) primary).get();
        } while (total > max && !((AtomicLong) primary).compareAndSet(max, total));
    }

    public CastSessionCallback() {
        this.payload = new AtomicLong();
        this.primary = new AtomicLong();
        this.secondary = new AtomicLong();
    }

    @Override
    public void onSuccess(Object o) {
        CastSetup setup = (CastSetup) primary;
        String str = (String) secondary;
        SharedPreferences sharedPreferences = (SharedPreferences) payload;
        Bundle bundle = (Bundle) o;
        Guard.checkNotNull(setup.sessionManager);
        SessionManager sessionManager = setup.sessionManager;
        PromoObserverB observer = setup.observer;
        SessionStateTracker tracker = new SessionStateTracker(sharedPreferences, setup, bundle, str);
        ListenerSet listenerSet = setup.listeners;
        MirroringTextRunnable listener = tracker.textRunnable;
        listenerSet.items.add(listener);
        // The adapter is registered for CastSession events only. The observer callback is added
        // only when an observer exists, and only from the main thread.
        sessionManager.addSessionManagerListener(new ListenerAdapter(10, tracker), CastSession.class);
        if (observer != null) {
            TrackerCallback callback = new TrackerCallback(tracker);
            PromoObserverB.logger.debug("register callback = %s", callback);
            Guard.checkMainThread("Must be called from the main thread.");
            observer.callbacks.add(callback);
        }
    }
}
