/*
 * Schedules a restart callback on the current thread's AnimationFrameScheduler when an animation
 * ends, unless the inherited cancelledAnimators map records that animation as cancelled.
 */
package app.cast2;

import android.animation.Animator;
import android.animation.AnimatorSet;

public final class AnimatorEndListener extends CancelAwareAnimatorListener {
    public final AnimatorRestartCallback endListener = new AnimatorRestartCallback(this);

    public int count;
    public final int index;
    public final Animator animator;

    public AnimatorEndListener(AnimatorSet setFactory) {
        this.animator = setFactory;
        this.index = -1;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Only a stored true value suppresses scheduling. An animator with no entry, or one mapped
        // to false, still gets the callback.
        if ((!this.cancelledAnimators.containsKey(animation) || !(this.cancelledAnimators.getOrDefault(animation, null)).booleanValue())) {
            AnimationFrameScheduler.THREAD_INSTANCE.get().addCallback(this.endListener);
        }
    }

}
