package app.helpmenu

import android.view.View
import com.fentalin.firetv.R
import ui.PurchaseFragment

/** type 0: the help menu's upgrade row opens the purchase screen over the app, as the home screen does. */
class DlnaRenderer(private val owner: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Every type takes this branch.
        when (type) {
            else -> {
                val fragment = owner as HelpMenuFragment
                // add keeps the help menu underneath, and Back pops the purchase screen off.
                fragment.requireActivity().supportFragmentManager.beginTransaction()
                    .add(R.id.container, PurchaseFragment(), "PurchaseFragment")
                    .addToBackStack("PurchaseFragment")
                    .commit()
            }
        }
    }
}
