/*
 * Handles events from a Roku renderer's TCP channel. Socket errors are counted on the renderer,
 * and once there are more than five the channel is restarted. Each message is parsed as JSON. A
 * position value updates the elapsed time and progress markers. A status change updates
 * transportState, and on stop it plays any pending upsell and closes the socket.
 */
package app.cast;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import app.playback.AccelerationController;
import analytics2.BillingManager;
import analytics2.DeviceUtil;
import analytics2.Logger2;
import analytics2.MirroringState;
import analytics2.TcpSocketClient;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

// Processes the state and position updates that the Roku channel sends.
public final class RokuSocketListener implements TcpSocketClient.MessageListener {
    public final RokuRenderer roku;
 
    public RokuSocketListener(RokuRenderer rokuRenderer) {
        roku = rokuRenderer;
    }

    // Re-initializes the channel after more than five socket errors.
    public final void onIOException(IOException iOException) {
        iOException.printStackTrace();
        
        // Example: the count starts at 0 with each new socket, so the sixth error makes it 6 and
        // triggers the restart.
        if (++roku.socketErrorCount > 5) {
            Logger2.info("RokuRenderer", " lots of error happening. Need to re init channel");
            RokuRenderer.initiateCommunicationChannel(roku);
        }

        Logger2.info("RokuRenderer", "socket error " + iOException.getMessage());
    }

    // Process the stream from ROKU here ...this is what tells you player/position info
    public final void onMessage(final String msg) {
        try {
            JSONObject jSONObject = new JSONObject(msg);

            if (jSONObject.has("position")) {
                // A non-numeric position makes getLong throw JSONException, which is only printed;
                // a status in the same message is then skipped.
                roku.elapsedSeconds = jSONObject.getLong("position");
                AccelerationController instance = AccelerationController.getInstance(false);
                instance.updateAcceleration();
                MutableLiveData<MirroringState> stateData = BillingManager.mirroringState;
                // Stamps the time of the latest progress update with the monotonic nanoTime clock.
                BillingManager.lastProgressTime = System.nanoTime();
            }

            if (jSONObject.has("status")) {
                String status = jSONObject.getString("status");

                // finished is folded into stopped, so both take the stop path.
                if (status.equalsIgnoreCase("finished")) {
                    status = "stopped";
                }
                
                // The comparison ignores case, so a message repeating the current state does
                // nothing.
                if (!status.equalsIgnoreCase(roku.transportState)) {
                    roku.transportState = status;

                    if (status.equalsIgnoreCase("stopped")) {
                        // The upsell plays once: the flag is cleared before playUri, and a
                        // successful launch of that video reopens the channel.
                        if (roku.playUpsellPending) {
                            roku.playUpsellPending = false;
                            Log.d("RokuRenderer", "try to play upsell");
                            roku.playUri(DeviceUtil.getTrialVideoUrl());
                        }

                        // Closing here schedules no restart, unlike initiateCommunicationChannel.
                        if (roku.tcpSocket != null) {
                            Logger2.info("RokuRenderer", "closing socket on stop");
                            roku.tcpSocket.close();
                            roku.tcpSocket = null;
                        }
                    } else {
                        DeviceManager.getInstance().updateTransportState();
                    }

                    Logger2.info("RokuRenderer", "new state is " + status);
                    DeviceManager.getInstance().updateTransportState();
                }
            }
        } catch (JSONException jSONException) {
            jSONException.printStackTrace();
        }
    }
}
