/*
 * Empty ViewModel with no state or methods of its own.
 */
package app.player

import androidx.lifecycle.ViewModel

class PlayerViewModel : ViewModel()
