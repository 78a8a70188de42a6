/*
 * Shows the second onboarding page as a plain layout with no behaviour of its own; passing false
 * leaves attaching the view to the fragment manager.
 */
package onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.fentalin.firetv.R

class OnboardingPage2Fragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_onboarding2, container, false)
    }
}
