/*
 * Fragment-scoped ViewModel requested by HelpMenuFragment; it holds no state or behaviour.
 */
package app.helpmenu

import androidx.lifecycle.ViewModel

class HelpMenuViewModel : ViewModel() {

}
