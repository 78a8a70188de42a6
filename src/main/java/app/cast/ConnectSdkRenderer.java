/*
 * Renderer whose connectable-device path is never usable: isAvailable returns false, onStart
 * throws, and the receiver-app calls only log failures. When installStatus is nonzero, playback,
 * stopping and transport state go to dlnaRenderer, or to the base RemoteRenderer when that is
 * null. When installStatus is 0, playUri logs a close error and calls launchReceiverApp.
 * stopPlayback logs, retries the close and then plays the trial video.
 */
package app.cast;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import analytics2.DeviceUtil;
import analytics2.Logger2;
import logging.DebugLog;

import com.connectsdk.service.command.ServiceCommandError;

public final class ConnectSdkRenderer extends RemoteRenderer {
    /**
     * DLNA renderer used for the same TV when installStatus is nonzero; it may be null.
     */
    public RemoteRenderer dlnaRenderer;

    static {
        new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onStart() {
        DebugLog.e("connectDevice "+friendlyName,"ConnectSDKRenderer");
        // there is never a connectable device to connect to
        throw new NullPointerException();
    }

    @Override
    public final boolean isAvailable() {
        return false;
    }

    @Override
    public final void checkReceiverAppStatus(StatusListener statusListener) {
        // The stored installStatus is reported to the listener straight away.
        statusListener.onStatus(installStatus);
    }


    @Override
    public final String getTransportState() {
        // The DLNA state is used only when installStatus is nonzero and dlnaRenderer is set;
        // otherwise this renderer's own field is returned.
        if(installStatus != 0) {
            if(dlnaRenderer != null) {
                return dlnaRenderer.getTransportState();
            }
        }
        return transportState;
    }

    public final void launchReceiverApp(int retries, String uri) {
        // Clears the transport state, so getTransportState returns an empty value while
        // installStatus is 0.
        transportState = "";
        Logger2.log("ConnectSDKRenderer", "launchReceiverApp fail because getLauncher or connectableDevice null");
    }

    public final void retryCloseApp(int retries) {
        int i = retries;
        Log.d("ConnectSDKRenderer", "closeApp fail because connectableDevice or launcher is null");
        ServiceCommandError localServiceCommandError = new ServiceCommandError("closeApp fail because connectableDevice or launcher is null");
        Log.d("ConnectSDKRenderer", "on close error=" + localServiceCommandError.getLocalizedMessage());
        // Recurses down to 0, so retries of 2 logs the failure three times, for 2, 1 and 0.
        if (i > 0) {
            retryCloseApp(i - 1);
        }

    }

    @Override
    public final void launchInstallationPage() {
        Logger2.log("ConnectSDKRenderer", "launchInstallationPage fail because getLauncher or connectableDevice null");
    }

    @Override
    public final void playUri(String trailerUri) {
        Log.d("ConnectSDKRenderer", "play Uri=" + trailerUri + " on tv " + this.friendlyName);
        if(this.installStatus != 0) {
            Logger2.log("ConnectSDKRenderer", "no receiver app play via DLNA");
            if(dlnaRenderer != null) {
                dlnaRenderer.playUri(trailerUri);
                return;
            }
            Logger2.log("ConnectSDKRenderer", "no dlna");
            // Without a DLNA renderer, playback falls back to the base RemoteRenderer
            // implementation.
            super.playUri(trailerUri);
            return;
        }
        Log.d("ConnectSDKRenderer", "closeApp fail because connectableDevice or launcher is null");
        ServiceCommandError localServiceCommandError = new ServiceCommandError("closeApp fail because connectableDevice or launcher is null");
        Log.d("ConnectSDKRenderer", "on close error=" + localServiceCommandError.getLocalizedMessage());
        // With installStatus 0 the receiver-app route is tried, with 20 retries.
        launchReceiverApp(20, trailerUri);
    }

    @Override
    public final void stopPlayback(String reason) {
        Log.d("ConnectSDKRenderer", "stop "+reason);
        if(this.installStatus != 0) {
            if(dlnaRenderer != null){
                dlnaRenderer.stopPlayback(reason);
            }
            else {
                super.stopPlayback(reason);
            }
        }
        else {
            Log.d("ConnectSDKRenderer", "closeApp fail because connectableDevice or launcher is null");
            ServiceCommandError localServiceCommandError = new ServiceCommandError("closeApp fail because connectableDevice or launcher is null");
            Log.d("ConnectSDKRenderer", "on close error=" + localServiceCommandError.getLocalizedMessage());
            // Gives three logged close attempts, then playUri, which with installStatus 0 reaches
            // launchReceiverApp with the trial video URL.
            retryCloseApp(2);
            this.playUri(DeviceUtil.getTrialVideoUrl());
        }
    }



}
