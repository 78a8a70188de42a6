/*
 * Click handler that takes no action beyond reading the fragment's static starting flag.
 */
package app.mirror.audio;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        boolean starting = ScreenMirroringFragment.isStarting;
    }
}
