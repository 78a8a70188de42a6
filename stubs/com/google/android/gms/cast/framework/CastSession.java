// Stand-in for the Cast framework's CastSession (play-services-cast-framework, not served): a session with one stand-in receiver.
package com.google.android.gms.cast.framework;

import com.fentalin.stubs.CastReceiver;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    final CastReceiver receiver;
    private final RemoteMediaClient remoteMediaClient;

    CastSession(String sessionId, CastReceiver receiver) {
        super(sessionId);
        this.receiver = receiver;
        this.remoteMediaClient = new RemoteMediaClient(receiver);
    }

    public RemoteMediaClient getRemoteMediaClient() { return remoteMediaClient; }
}
