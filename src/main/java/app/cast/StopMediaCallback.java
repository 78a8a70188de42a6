/*
 * Handles the result of a stop request on the remote media client. A failure is logged with its
 * status details and makes the controller clean up its session, while success or status code 2002
 * is only logged.
 */
package app.cast;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import analytics2.Logger2;

public class StopMediaCallback implements ResultCallback
{
    public StopMediaCallback(CastController castController) {
        this.controller = castController;
    }

    public void onResult(Result rawResult)
    {
        // The cast requires that this callback is attached only to media channel requests; any
        // other result type would throw ClassCastException.
        RemoteMediaClient.MediaChannelResult result = (RemoteMediaClient.MediaChannelResult)rawResult;
        // Status code 2002 is treated like success, so it neither logs failure details nor tears
        // down the session.
        if(!result.getStatus().isSuccess() && result.getStatus().getStatusCode() != 2002)
        {
            Status status = result.getStatus();
            result.toString();
            int statusCode = status.getStatusCode();
            String statusMessage = status.getStatusMessage();
            JSONObject customData = result.getCustomData();
            Logger2.log("CastController", (new StringBuilder("statusMessage=")).append(statusMessage).append(", statusCode=").append(statusCode).append(" ").append(customData).append(result.toString()).append(status.toString()).toString());

            // Cleanup drops the controller's client and ends the current session, so later status
            // updates find no client.
            controller.cleanUpSession();
        } else
        {
            Logger2.log("CastController", "stopped successfully");
        }
    }

    public final CastController controller;

}
