package com.fentalin.abtvandroidmirrortotvsdk.videocore;

import android.view.Surface;

import analytics2.Logger2;

/**
 * Ties one ItemEncoder to the surface created on its draw thread.
 */
public final class EncoderHolder {
            public final ItemEncoder encoder;

            public EncoderHolder(final ItemEncoder encoder) {
                super();
                this.encoder = encoder;
            }

            // Hands the capture surface to the encoder and replays an item added before it existed.
            public void onInputSurfaceReady(final Surface surface) {
                Logger2.log("MediaItemEncoder", "onInputSurfaceReady for MediaItemEncoder");
                encoder.inputSurface = surface;
                // addItem skips a repeated path unless pendingItem is set, so the stored item is
                // replayed here.
                if (encoder.pendingItem) {
                    encoder.addItem(encoder.itemPath, encoder.itemType, encoder.itemName);
                }
            }
}
