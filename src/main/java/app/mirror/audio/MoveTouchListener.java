/*
 * Returning false for every other action lets down, up and cancel events reach the view's normal
 * handling, so taps still work.
 */
package app.mirror.audio;

import android.view.MotionEvent;
import android.view.View;

public final class MoveTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        boolean starting = ScreenMirroringFragment.isStarting;
        // 2 is ACTION_MOVE: drag gestures are consumed
        return event.getActionMasked() == 2;
    }
}
