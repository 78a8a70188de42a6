package databinding;

import android.widget.FrameLayout;

import com.fentalin.app.ui.utils.OnBoardingViewPager;

import media.LeadingProcessor;
import media.Processor;
import media.TrailingProcessor;

public final class OnboardingBinding {

    public final Object firstContainer;

    public final Object secondContainer;

    public final Object pager;

    // Builds a two-slot processor array holding two new processors; none of the given ones are copied
    public OnboardingBinding(Processor[] third) {
        LeadingProcessor leading = new LeadingProcessor();
        TrailingProcessor trailing = new TrailingProcessor();
        this.firstContainer = new Processor[2];
        Processor[] array = (Processor[]) this.firstContainer;
        System.arraycopy(third, 0, array, 0, 0);
        this.secondContainer = leading;
        this.pager = trailing;
        ((Object[]) array)[0] = secondContainer;
        ((Object[]) array)[1] = pager;
    }

    /**
     * Stores the two containers and the pager directly as the three fields.
     */
    public OnboardingBinding(FrameLayout firstContainer, FrameLayout secondContainer, OnBoardingViewPager third) {
        this.firstContainer = firstContainer;
        this.secondContainer = secondContainer;
        this.pager = third;
    }
}
