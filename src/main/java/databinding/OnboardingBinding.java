/*
 * Holds the onboarding screen's two frame containers and its view pager, all set once in the
 * constructor.
 */
package databinding;

import android.widget.FrameLayout;

import com.fentalin.app.ui.utils.OnBoardingViewPager;

public final class OnboardingBinding {

    public final FrameLayout firstContainer;

    public final FrameLayout secondContainer;

    public final OnBoardingViewPager pager;

    public OnboardingBinding(FrameLayout firstContainer, FrameLayout secondContainer, OnBoardingViewPager third) {
        this.firstContainer = firstContainer;
        this.secondContainer = secondContainer;
        this.pager = third;
    }
}
