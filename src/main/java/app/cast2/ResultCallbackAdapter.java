/*
 * Remote callback that completes one PendingCall. On an error or a disconnect it logs the event,
 * releases the call's connection, then sets a status result.
 */
package app.cast2;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public final class ResultCallbackAdapter extends RemoteCallbackStub {
    public final PendingCall holder;

    public ResultCallbackAdapter(PendingCall pendingCall) {
        this.holder = pendingCall;
    }

    @Override
    public final void onError(int i) throws RemoteException {
        RemoteSession.LOGGER.d("onError: %d", Integer.valueOf(i));
        PendingCall pendingCall = this.holder;
        // Both callbacks release the connection before they set the result.
        RemoteSession.release(pendingCall.connection);
        // Errors map to Status.C and disconnects to Status.A; the error code itself is only
        // logged.
        pendingCall.setResult(new StatusResult(Status.C));
    }

    @Override
    public final void onDisconnected() throws RemoteException {
        RemoteSession.LOGGER.d("onDisconnected", new Object[0]);
        PendingCall pendingCall = this.holder;
        RemoteSession.release(pendingCall.connection);
        pendingCall.setResult(new StatusResult(Status.A));
    }
}
