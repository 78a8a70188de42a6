/*
 * Stateless ViewModel that FaqFragment fetches through a fragment-scoped ViewModelProvider.
 */
package faq

import androidx.lifecycle.ViewModel

class FaqViewModel : ViewModel() {
}
