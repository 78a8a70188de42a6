/*
 * Shows the fourth onboarding page and fills its text when the view is created by formatting the
 * onBoarding4desc string with the app name. onCreateView binds the inflated layout to TextBinding
 * and stores it in binding, which onViewCreated then reads, so onCreateView must run first.
 */
package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fentalin.firetv.R
import databinding.TextBinding

class OnboardingPage4Fragment : Fragment() {
    lateinit var binding: TextBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        val view = layoutInflater.inflate(R.layout.activity_onboarding4, container, false)
        binding = TextBinding.bind(view)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //injecting appname into the view on the fly
        val textView = binding.textView
        val textToBeInjected = getString(
            R.string.onBoarding4desc
        )
        // String.format ignores surplus arguments, so if the description holds no placeholder the
        // app name simply does not appear.
        textView.text = String.format(
            textToBeInjected,
            getString(R.string.app_name)
        )
    }

}
