package app.helpmenu

import android.view.View
import app.devices.ConnectDialogFragment

/** type 1: the TV picker's cancel button closes the picker. */
class RefreshClickListener(private val owner: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Every type takes this branch, so the owner must be a ConnectDialogFragment or the cast
        // fails.
        when (type) {
            else -> {
                val fragment = owner as ConnectDialogFragment
                fragment.dismiss()
            }
        }
    }
}
