/*
 * Click listener that, whatever type holds, opens a new DiagnosticFragment in place of the help
 * menu's sub-container content and puts the change on the back stack.
 */
package app.helpmenu

import android.view.View
import com.fentalin.firetv.R
import diagnostic.DiagnosticFragment

/** type 0: the help menu's send-diagnostic row opens DiagnosticFragment in the menu's sub-container. */
class HomeClickListenerB(private val owner: Any, private val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            else -> {
                // Any owner other than a HelpMenuFragment throws on click.
                val fragment = owner as HelpMenuFragment
                fragment.requireActivity().supportFragmentManager.beginTransaction()
                    .replace(R.id.help_menu_sub_container, DiagnosticFragment(), "DiagnosticFragment")
                    .addToBackStack("DiagnosticFragment")
                    .commit()
            }
        }
    }
}
