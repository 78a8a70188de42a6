/*
 * Logs the stop of the media projection it is registered on and posts true to the shared
 * mirrorStopped LiveData. postValue hands the update to the main thread, so this callback may run
 * on any thread.
 */
package com.fentalin.abtvandroidmirrortotvsdk.videocore;

import android.media.projection.MediaProjection;

import androidx.lifecycle.MutableLiveData;

import analytics2.BillingManager;
import analytics2.Logger2;
import analytics2.MirroringState;

/**
 * Runs when the media projection stops; reports it through BillingManager.mirrorStopped.
 */
public final class ProjectionStopCallback extends MediaProjection.Callback {
    @Override
    public void onStop() {
        super.onStop();
        Logger2.log(VideoCore.TAG, "media projection callback stopped");
        MutableLiveData<MirroringState> _mirroringState = BillingManager.mirroringState;
        BillingManager.mirrorStopped.postValue(true);
    }
}
