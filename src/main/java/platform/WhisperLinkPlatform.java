package platform;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import registry.TransportRegistry;

/**
 * The WhisperLink platform as the app binds to it: started for the first bound listener, stopped
 * when the last one unbinds. Its state is STOPPED (1), STARTING (2) or STARTED (3).
 */
public final class WhisperLinkPlatform {
    public static final int STOPPED = 1;
    public static final int STARTING = 2;
    public static final int STARTED = 3;
    public static final WhisperLinkPlatform instance = new WhisperLinkPlatform();

    public String packageName;
    public final Object lock = new Object();
    public int state = STOPPED;
    public final List<PlatformListener> listeners = new ArrayList<>();

    /**
     * The state's position in STOPPED, STARTING, STARTED.
     */
    public static int ordinal(int state) {
        return state - 1;
    }

    public static String stateName(int state) {
        return state == STOPPED ? "STOPPED" : state == STARTING ? "STARTING" : state == STARTED ? "STARTED" : "null";
    }

    /**
     * Starts the platform's transports, then tells every bound listener that it is connected.
     */
    public void start(Context context) {
        TransportRegistry.getInstance().appId = context.getPackageName();
        synchronized (lock) {
            state = STARTED;
            notifyConnected();
        }
    }

    public void stop() {
        List<PlatformListener> bound;
        synchronized (lock) {
            bound = new ArrayList<>(listeners);
        }
        for (PlatformListener listener : bound) {
            listener.onDisconnected();
        }
    }

    /**
     * Tells every bound listener that the platform is connected.
     */
    public void notifyConnected() {
        List<PlatformListener> bound;
        synchronized (lock) {
            bound = new ArrayList<>(listeners);
        }
        for (PlatformListener listener : bound) {
            listener.onConnected();
        }
    }
}
