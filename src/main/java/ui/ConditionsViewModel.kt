/*
 * Holds no state; ConditionsFragment obtains it through ViewModelProvider.
 */
package ui

import androidx.lifecycle.ViewModel

class ConditionsViewModel : ViewModel() {

}
