/*
 * StatusListener that only writes the status code it receives to the log and takes no other
 * action.
 */
package app.cast;

import analytics2.Logger2;

// create log to see appStatus
public final class ReceiverAppStatusLogger implements RemoteRenderer.StatusListener {
    @Override
    public final void onStatus(final int appStatus) {
        Logger2.info("KRenderer", "receiverAppStatus " + appStatus);
    }
}
