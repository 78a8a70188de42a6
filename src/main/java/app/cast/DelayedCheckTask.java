/*
 * Runnable posted on a RokuRenderer's handler2 that rechecks the TCP channel after a delay. If
 * there is no connected socket and no user stop, it reopens the channel through
 * initiateCommunicationChannel; otherwise it only logs.
 */
package app.cast;

import analytics2.Logger2;
import analytics2.TcpSocketClient;

public final class DelayedCheckTask implements Runnable {
    public final RokuRenderer roku;

    public DelayedCheckTask(RokuRenderer rokuRenderer) {
        roku = rokuRenderer;
    }

    @Override
    public final void run() {
        Logger2.info("RokuRenderer", "delayed run");

        // Clears everything queued on handler2 first, including any pending RestartChannelTask.
        roku.handler2.removeCallbacksAndMessages(null);

        TcpSocketClient tcpSocket = roku.tcpSocket;
        if ((tcpSocket == null || !tcpSocket.isConnected2()) && 
            !roku.userStopped)
        {
            RokuRenderer.initiateCommunicationChannel(roku);
            return;
        }

        tcpSocket = roku.tcpSocket;
        if (tcpSocket != null && tcpSocket.isConnected2()) {
            Logger2.info("RokuRenderer", "tcpSocket.isConnected");
        }
    }
}
