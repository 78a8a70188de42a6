/*
 * An empty view model for the about screen, with no state or methods.
 */
package app.about

import androidx.lifecycle.ViewModel

class AboutViewModel : ViewModel() {

}
