// Stand-in for the Cast framework's CastContext (play-services-cast-framework, not served): the shared instance also
// starts the stand-in Cast media-route provider, as Google Play services would publish Cast routes to MediaRouter.
package com.google.android.gms.cast.framework;

import android.content.Context;

import com.fentalin.stubs.CastRouteProvider;

public class CastContext {
    private static CastContext instance;
    private final Context context;
    private final SessionManager sessionManager;

    private CastContext(Context context) {
        this.context = context;
        sessionManager = new SessionManager(context);
    }

    /** One per application. */
    public static CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new CastContext(app);
            CastRouteProvider.getInstance(app);
        }
        return instance;
    }

    public SessionManager getSessionManager() { return sessionManager; }
}
