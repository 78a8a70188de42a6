/*
 * Starts, or restarts, discovery of install services on the WhisperLink platform. All state lives
 * in static fields of DiscoveryController and in WhisperLinkPlatform.instance. On a repeat call it
 * first stops the running adapter, removes the registrar listener and unbinds the platform
 * listener. On every call it then sets the client callback and service filter and binds the same
 * DiscoveryController.discoveryListener again. Both the unbind and the bind edit the listener list
 * and state while holding platform.lock.
 */
package app.cast;

import android.content.Context;
import android.util.Log;

import analytics2.Logger2;
import app.device.DeviceCallback;
import app.discovery.DeviceService;
import app.discovery.DiscoveryServiceClient;
import app.discovery.ServiceFilter;
import install.DiscoveryController;
import platform.PlatformListener;
import platform.WhisperLinkPlatform;
import transport2.ConnectionClickListener;
import transport2.DeviceConnection;
import transport2.Logger;
import transport2.ThreadPools;
import java.util.Iterator;

public final class FlingController {
    public Context helper;
    public InstallServiceListener installListener;
    public static FlingController instance;
    /**
     * Stays false until the first run. While false the teardown is skipped, which matters because
     * unbinding a listener that was never bound throws IllegalArgumentException.
     */
    public boolean is_started = false;

    public FlingController(Context context) {
        helper = context;
        installListener = new InstallServiceListener();
    }

    public final void startDiscovery() {
        Logger2.info("FlingController", "startDiscovery");
        // Result of the bind step. It stays false when the state is unrecognised or binding
        // throws, and it is only logged.
        boolean bound = false;
        if (is_started) {
            // Shuts down the running discovery adapter and unbinds from the WhisperLink platform.
            DiscoveryController.clientCallback = null;
            Log.i("m5.f", "shutdownAdapter - Init");
            if (DiscoveryController.callbackHandler != null) {
                Log.i("m5.f", "shutdownAdapter - Enter");
                try {
                    Log.i("m5.f", "removeRegistrarListener - Enter");
                    // The registrar connection is closed in the finally block whether or not the
                    // removal succeeds. Any exception from connecting or removing is only logged,
                    // and the adapter is still stopped afterwards.
                    DeviceConnection<DeviceService, DiscoveryServiceClient> connection = ConnectionClickListener.getRegistrar();
                    try {
                        DeviceService registrar = connection.connect();
                        if (DiscoveryController.callbackHandler != null) {
                            synchronized (DiscoveryController.lock) {
                                Iterator<app.device.Device2> iterator = DiscoveryController.callbackHandler.handlers.iterator();
                                app.device.Device2 service;
                                // Scans the adapter's services for the first one whose exact class
                                // is install.InstallServiceListener; subclasses do not match.
                                do {
                                    if (!iterator.hasNext()) {
                                        service = null;
                                        break;
                                    }
                                    service = iterator.next();
                                } while (service.getClass() != install.InstallServiceListener.class);
                                // When no service matches, service is null and the getCallback
                                // call throws. The outer catch logs that exception, and shutdown
                                // continues.
                                registrar.removeUserListener(((DeviceCallback) service).getCallback());
                                Log.i("m5.f", "removeRegistrarListener - Exit");
                            }
                        }
                    } finally {
                        connection.close();
                    }
                } catch (Exception e) {
                    Log.e("m5.f", "Exception msg= ", e);
                }
                // Clearing the static field makes the next restart skip this whole block.
                DiscoveryController.callbackHandler.stop();
                DiscoveryController.callbackHandler = null;
                Log.i("m5.f", "shutdownAdapter - Exit");
            }
            PlatformListener platformListener = DiscoveryController.discoveryListener;
            WhisperLinkPlatform platform = WhisperLinkPlatform.instance;
            synchronized (platform.lock) {
                Logger.debug("WhisperLinkPlatform", "unbindSdk: app=" + platform.packageName, null);
                // This check sits outside the try, so the exception leaves startDiscovery before
                // the bind step runs.
                if (!platform.listeners.contains(platformListener)) {
                    throw new IllegalArgumentException("Given listener is not currently bound to WhisperPlay.");
                }
                boolean unbound;
                try {
                    platform.listeners.remove(platformListener);
                    // State 1 is the value written here and by the bind failure path for a stopped
                    // platform. The platform is only stopped once its last listener is gone.
                    if (platform.state == 1) {
                        Logger.info("WhisperLinkPlatform", "unbindSdk: already stopped", null);
                    } else if (platform.listeners.isEmpty()) {
                        Logger.info("WhisperLinkPlatform", "unbindSdk: stopping platform", null);
                        platform.state = 1;
                        // stopped here rather than queued: the pool could run a queued stop after the start below
                        platform.stop();
                    }
                    unbound = true;
                } catch (Exception e) {
                    Logger.error("WhisperLinkPlatform", "unbindSdk: Failed to stop platform.", e);
                    unbound = false;
                }
                Logger.debug("WhisperLinkPlatform", "unbindSdk: done, result=" + unbound, null);
            }
        }

        // Binds to the WhisperLink platform and starts install discovery.
        Context controller = helper;
        InstallServiceListener listener = installListener;
        Context context = controller;
        DiscoveryController.clientCallback = listener;
        DiscoveryController.platform = new ServiceFilter("amzn.wp.install", null);
        PlatformListener bindListener = DiscoveryController.discoveryListener;
        // The context is checked only after the callback and filter fields are set, so a null
        // context still leaves them changed.
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        WhisperLinkPlatform bindPlatform = WhisperLinkPlatform.instance;
        Context applicationContext = context.getApplicationContext();
        synchronized (bindPlatform.lock) {
            bindPlatform.packageName = applicationContext.getPackageName();
            Logger.debug("WhisperLinkPlatform", "bindSdk: app=" + bindPlatform.packageName, null);
            Context platformManager = applicationContext;
            try {
                if (!bindPlatform.listeners.contains(bindListener)) {
                    bindPlatform.listeners.add(bindListener);
                }
                // The raw state is mapped through WhisperLinkPlatform.ordinal. Index 0 starts the
                // platform, 1 and 2 count as already starting or started, and any other index is
                // logged with bound left false.
                int stateIndex = WhisperLinkPlatform.ordinal(bindPlatform.state);
                if (stateIndex != 0) {
                    if (stateIndex != 1) {
                        if (stateIndex != 2) {
                            Logger.error("WhisperLinkPlatform",
                                    "bindSdk: unrecognized platform state:" + WhisperLinkPlatform.stateName(bindPlatform.state),
                                    null);
                        } else {
                            Logger.info("WhisperLinkPlatform", "bindSdk: already started", null);
                            bindPlatform.notifyConnected();
                            bound = true;
                        }
                    } else {
                        Logger.info("WhisperLinkPlatform", "bindSdk: already is starting", null);
                        bound = true;
                    }
                } else {
                    Logger.info("WhisperLinkPlatform", "bindSdk: starting platform", null);
                    // The new state is written under the lock before the start is handed to the
                    // thread pool. start then runs on a pool thread with the application context.
                    bindPlatform.state = 2;
                    ThreadPools.execute("WhisperLinkPlatform_start", () -> bindPlatform.start(platformManager));
                    bound = true;
                }
            } catch (Exception e) {
                Logger.error("WhisperLinkPlatform", "bindSdk: error initializing PlatformManager.", e);
                // Falls back to 1, the same value the unbind step treats as already stopped.
                bindPlatform.state = 1;
            }
            Logger.debug("WhisperLinkPlatform", "bindSdk: done, result=" + bound, null);
        }
        // Set whenever the bind step finishes, even after a logged failure, so every later call
        // runs the teardown.
        is_started = true;
    }
}
