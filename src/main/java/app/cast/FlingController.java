package app.cast;

import android.content.Context;
import android.util.Log;

import analytics2.Logger2;
import app.discovery.j0_2;
import app.discovery.k0_2;
import java.util.Iterator;

/**
 * Owns one discovery helper and one install listener, and re-binds to the WhisperLink platform
 * each time discovery starts.
 */
public final class FlingController {
    public l5.a_2 helper;
    public InstallServiceListener installListener;
    public static FlingController instance;
    public boolean is_started = false;

    public FlingController(Context context) {
        helper = new l5.a_2(context);
        installListener = new InstallServiceListener();
    }

    public final void startDiscovery() {
        Logger2.info("FlingController", "startDiscovery");
        boolean bound = false;
        // On a repeat start, the earlier adapter and platform binding are torn down first, so the
        // listener is bound once rather than stacked.
        if (is_started) {
            // Shuts down the running discovery adapter and unbinds from the WhisperLink platform.
            m5.f_2.c = null;
            Log.i("m5.f", "shutdownAdapter - Init");
            if (m5.f_2.b != null) {
                Log.i("m5.f", "shutdownAdapter - Enter");
                try {
                    Log.i("m5.f", "removeRegistrarListener - Enter");
                    j5.a_2<k0_2, j0_2> connection = j5.n_2.n();
                    try {
                        k0_2 registrar = connection.b();
                        if (m5.f_2.b != null) {
                            synchronized (m5.f_2.d) {
                                Iterator<d5.h_2> iterator = m5.f_2.b.A.iterator();
                                d5.h_2 service;
                                // Scans the adapter's services for the first one whose exact class
                                // is m5.a_2; subclasses do not match.
                                do {
                                    if (!iterator.hasNext()) {
                                        service = null;
                                        break;
                                    }
                                    service = iterator.next();
                                } while (service.getClass() != m5.a_2.class);
                                // If no such service exists, service is null and this call throws,
                                // which the outer catch logs before the adapter shutdown goes on.
                                registrar.g(((d5.g) service).Z());
                                Log.i("m5.f", "removeRegistrarListener - Exit");
                            }
                        }
                    } finally {
                        // The registrar connection is released even when the removal throws.
                        connection.a();
                    }
                } catch (Exception e) {
                    Log.e("m5.f", "Exception msg= ", e);
                }
                // Shutdown and nulling happen after the catch, so a failed listener removal still
                // shuts the adapter down.
                m5.f_2.b.s();
                m5.f_2.b = null;
                Log.i("m5.f", "shutdownAdapter - Exit");
            }
            e5.e_2 platformListener = m5.f_2.e;
            e5.a_2 platform = e5.a_2.c_2.a;
            synchronized (platform.b) {
                j5.e_2.d("WhisperLinkPlatform", "unbindSdk: app=" + platform.a, null);
                // Unbinding a listener that is not bound throws, and this exception is not caught
                // here.
                if (!platform.d.contains(platformListener)) {
                    throw new IllegalArgumentException("Given listener is not currently bound to WhisperPlay.");
                }
                boolean unbound;
                try {
                    platform.d.remove(platformListener);
                    if (platform.c == 1) {
                        j5.e_2.b("WhisperLinkPlatform", "unbindSdk: already stopped", null);
                    } else if (platform.d.isEmpty()) {
                        j5.e_2.b("WhisperLinkPlatform", "unbindSdk: stopping platform", null);
                        platform.c = 1;
                        j5.m_2.b("WhisperLinkPlatform_stop", new e5.c_2());
                    }
                    unbound = true;
                } catch (Exception e) {
                    j5.e_2.c("WhisperLinkPlatform", "unbindSdk: Failed to stop platform.", e);
                    unbound = false;
                }
                j5.e_2.d("WhisperLinkPlatform", "unbindSdk: done, result=" + unbound, null);
            }
        }

        // Binds to the WhisperLink platform and starts install discovery.
        l5.a_2 controller = helper;
        InstallServiceListener listener = installListener;
        Context context = controller.a;
        // The listener must be set before the platform binds, so discoveries reported after
        // binding reach it.
        m5.f_2.c = listener;
        m5.f_2.a = new j5.i_2("amzn.wp.install");
        e5.e_2 bindListener = m5.f_2.e;
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        e5.a_2 bindPlatform = e5.a_2.c_2.a;
        Context applicationContext = context.getApplicationContext();
        synchronized (bindPlatform.b) {
            bindPlatform.a = applicationContext.getPackageName();
            j5.e_2.d("WhisperLinkPlatform", "bindSdk: app=" + bindPlatform.a, null);
            r4.a_2 platformManager = new r4.a_2(applicationContext);
            try {
                // Adding only when absent keeps a single entry per listener across repeated
                // starts.
                if (!bindPlatform.d.contains(bindListener)) {
                    bindPlatform.d.add(bindListener);
                }
                // stateIndex 0 means stopped and starts the platform, 1 means starting and 2 means
                // started; both of those count as bound without a restart.
                int stateIndex = v.g.b(bindPlatform.c);
                if (stateIndex != 0) {
                    if (stateIndex != 1) {
                        if (stateIndex != 2) {
                            j5.e_2.c("WhisperLinkPlatform",
                                    "bindSdk: unrecognized platform state:" + android.support.v4.media.b_2.d(bindPlatform.c),
                                    null);
                        } else {
                            j5.e_2.b("WhisperLinkPlatform", "bindSdk: already started", null);
                            bindPlatform.a();
                            bound = true;
                        }
                    } else {
                        j5.e_2.b("WhisperLinkPlatform", "bindSdk: already is starting", null);
                        bound = true;
                    }
                } else {
                    j5.e_2.b("WhisperLinkPlatform", "bindSdk: starting platform", null);
                    bindPlatform.c = 2;
                    j5.m_2.b("WhisperLinkPlatform_start", new e5.b_2(bindPlatform, platformManager));
                    bound = true;
                }
            } catch (Exception e) {
                j5.e_2.c("WhisperLinkPlatform", "bindSdk: error initializing PlatformManager.", e);
                // A failed start puts the state back to stopped, so a later start tries again.
                bindPlatform.c = 1;
            }
            j5.e_2.d("WhisperLinkPlatform", "bindSdk: done, result=" + bound, null);
        }
        // This is set even when binding failed, so the next call still runs the teardown path.
        is_started = true;
    }
}
