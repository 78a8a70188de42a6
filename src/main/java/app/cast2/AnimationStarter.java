/*
 * Starts the owner's animator once the owner's counter allows it. Each run first increments the
 * owner's shared count, then starts the animator only if three checks all fail: the owner's states
 * map holds true for this animator, the animator is already started, or index is not -1 and count
 * has reached zero. Example: with index 3 and count -2, the run raises count to -1 and the
 * animator starts; a second run raises it to 0 and the animator stays idle.
 */
package app.cast2;

import android.animation.Animator;

public final class AnimationStarter extends DeferredTask {
    public final AnimatorEndListener owner;

    @Override
    public final void run() {
        AnimatorEndListener animatorEndListener = this.owner;
        animatorEndListener.count = animatorEndListener.count + 1;
        AnimatorEndListener animatorEndListener2 = this.owner;
        Animator animator = animatorEndListener2.animator;
        Boolean bool = null;
        // The map is read only after containsKey, so getOrDefault returns the stored value, not
        // the null default.
        if ((animatorEndListener2.states.containsKey(animator) && ((Boolean) animatorEndListener2.states.getOrDefault(animator, bool)).booleanValue()) || this.owner.animator.isStarted() || (this.owner.index != -1 && this.owner.count >= 0)) {
            // The animator is flagged, already running or not due yet.
        }
        else {
            this.owner.animator.start();
        }
    }

    public AnimationStarter(AnimatorEndListener animatorEndListener) {
        super();
        this.owner = animatorEndListener;
    }
}
