// Stand-in for the Cast framework's SessionManager (play-services-cast-framework, not served): a session starts when the
// Cast route of a stand-in receiver is selected in MediaRouter, and ending it unselects that route.
package com.google.android.gms.cast.framework;

import android.content.Context;

import androidx.mediarouter.media.MediaRouter;

import com.fentalin.stubs.CastReceiver;
import com.fentalin.stubs.CastRouteProvider;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private final Context context;
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<>();
    private CastSession current;
    private int sessions;

    SessionManager(Context context) { this.context = context; }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        listeners.add((SessionManagerListener<Session>) listener);
    }

    public Session getCurrentSession() { return current; }

    /** Called by the Cast route provider when its route is selected. */
    public void startSession(CastReceiver receiver) {
        CastSession session = new CastSession(receiver.device.getDeviceId() + "-" + (++sessions), receiver);
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) l.onSessionStarting(session);
        current = session;
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) l.onSessionStarted(session, session.getSessionId());
    }

    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) return;
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) l.onSessionEnding(session);
        if (stopCasting) session.receiver.stop();
        current = null;
        MediaRouter router = MediaRouter.getInstance(context);
        if (router.getSelectedRoute().getProviderInstance() instanceof CastRouteProvider) {
            router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        }
        for (SessionManagerListener<Session> l : new ArrayList<>(listeners)) l.onSessionEnded(session, 0);
    }
}
