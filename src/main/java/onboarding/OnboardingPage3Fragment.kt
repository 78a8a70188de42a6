package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.about.AboutClickListener
import com.fentalin.firetv.R
import databinding.TextPairBinding

class OnboardingPage3Fragment : Fragment() {
    lateinit var binding: TextPairBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        val view = layoutInflater.inflate(R.layout.activity_onboarding3, container, false)
        // The layout must contain the views that TextPairBinding expects, or bind throws.
        binding = TextPairBinding.bind(view)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //fetch is onboarding boolean, false when no arguments are set
        val isOnBoarding: Boolean = arguments?.getBoolean("is_onboarding") ?: false

        // Without a listener, the first text does nothing during onboarding.
        if (!isOnBoarding) {
            //the first button is only handled outside of onboarding
            binding.firstText.setOnClickListener(AboutClickListener(this, 1))
        }
        // The listener takes the flag so it can act differently inside and outside onboarding.
        binding.secondText.setOnClickListener(OnboardingClickListener(isOnBoarding, this))
    }

    companion object {
        const val START_INDEX = 0
    }

}
