package com.fentalin.abtvandroidmirrortotvsdk.videocore;

import android.media.projection.MediaProjection;

import androidx.lifecycle.c0_2;

import analytics2.BillingManager;
import analytics2.Logger2;
import analytics2.MirroringState;

/**
 * Runs when the media projection stops; reports it through BillingManager.stopEvent.
 */
public final class ProjectionStopCallback extends MediaProjection.Callback {
    @Override
    public void onStop() {
        super.onStop();
        Logger2.log(VideoCore.TAG, "media projection callback stopped");
        c0_2<MirroringState> _mirroringState = BillingManager.mirroringState;
        BillingManager.stopEvent.k(true);
    }
}
