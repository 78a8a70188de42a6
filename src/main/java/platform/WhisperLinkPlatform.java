package platform;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.device2.DeviceManager;
import app.device2.DeviceManagerService;
import app.device2.Explorer;
import app.device2.ExplorerProvider;
import app.device2.RegistrarService;

import mdns.JmdnsManager;

import registry.TransportRegistry;
import transport.MemoryTransport;
import transport2.ConnectionClickListener;

/**
 * The WhisperLink platform as the app binds to it: started for the first bound listener, stopped
 * when the last one unbinds; it runs this device's registrar and device-manager service. Its state is STOPPED (1), STARTING (2) or STARTED (3).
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
    public RegistrarService registrar;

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
     * Starts the platform: this device's registrar and device-manager service, found by
     * connections on the in-process channel, and the registrar's explorers; then tells every
     * bound listener that it is connected.
     */
    public void start(Context context) {
        TransportRegistry.getInstance().appId = context.getPackageName();
        synchronized (lock) {
            if (registrar == null) {
                // The explorers: mDNS on the local network, unless the platform was given others.
                TransportRegistry.getInstance().services.putIfAbsent(ExplorerProvider.class,
                        (ExplorerProvider) () -> new Explorer[]{new JmdnsManager(context)});
                registrar = new RegistrarService();
                MemoryTransport.sessions.put(ConnectionClickListener.REGISTRAR_SID, registrar);
                MemoryTransport.sessions.put(ConnectionClickListener.DEVICE_MANAGER_SID, new DeviceManagerService(registrar.discoveryManager));
            }
            registrar.start();
            state = STARTED;
        }
        notifyConnected();
    }

    public void stop() {
        synchronized (lock) {
            if (registrar != null) {
                for (Explorer explorer : DeviceManager.getExplorers()) {
                    explorer.stop();
                }
                DeviceManager.explorers.clear();
                registrar.stop();
                MemoryTransport.sessions.remove(ConnectionClickListener.REGISTRAR_SID);
                MemoryTransport.sessions.remove(ConnectionClickListener.DEVICE_MANAGER_SID);
                registrar = null;
            }
            state = STOPPED;
        }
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
