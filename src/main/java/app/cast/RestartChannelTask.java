/*
 * Delayed task that reopens a Roku channel only while restartPending is still set. Because the
 * flag is cleared first, a second copy of the task does nothing.
 */
package app.cast;

import analytics2.Logger2;

public final class RestartChannelTask implements Runnable {
    public final RokuRenderer roku;

    public RestartChannelTask(RokuRenderer rokuRenderer) {
        roku = rokuRenderer;
    }

    @Override
    public final void run() {
        if (roku.restartPending) {
            Logger2.info("RokuRenderer", "restartCommunicationChannel");
            roku.restartPending = false;
            RokuRenderer.initiateCommunicationChannel(roku);
        }
    }
}
