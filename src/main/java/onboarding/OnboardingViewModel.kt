/*
 * Declares an onboarding ViewModel with no state or methods of its own.
 */
package onboarding

import androidx.lifecycle.ViewModel

class OnboardingViewModel : ViewModel() {

}
