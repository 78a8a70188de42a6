/*
 * Handles navigation clicks for three owners, selected by type: 0 opens the other-apps screen
 * inside the help menu, and 1 asks the screen-mirroring fragment to update its audio toggle. Any
 * other value dismisses the connect dialog and then decides from the current back stack whether to
 * show the FAQ screen. The owner is typed Any and cast in each branch, so a mismatched type and
 * owner fail only on click.
 */
package app.helpmenu

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import analytics2.Logger2
import app.devices.ConnectDialogFragment
import app.mirror.audio.ScreenMirroringFragment
import com.fentalin.firetv.R
import otherapps.OtherAppsFragment

class NavClickListener(
    private val type: Int,
    private val owner: Any)
    : View.OnClickListener{

    override fun onClick(v: View) {

        when(type){
            0 -> {
                val fragment = owner as HelpMenuFragment
                // A detached fragment has no activity, so the click is ignored instead of building
                // a transaction.
                if (fragment.activity != null){
                    val manager = fragment.activity!!.supportFragmentManager
                    val transaction = manager.beginTransaction()
                    val otherAppsFragment = OtherAppsFragment()
                    transaction.replace(R.id.help_menu_sub_container, otherAppsFragment, "OtherAppsFragment").also {
                        transaction.addToBackStack("OtherAppsFragment")
                        transaction.commit()
                    }
                }
            }

            1 -> {

                val fragment = owner as ScreenMirroringFragment
                fragment.updateAudioToggle()
            }

            else -> {

                val fragment = owner as ConnectDialogFragment
                fragment.dismiss()
                if (fragment.activity == null){
                    Logger2.log(fragment.TAG, "activity null")
                } else {
                    val manager = (fragment.activity as FragmentActivity).supportFragmentManager
                    // For example, with two entries the top one is at index 1; an empty stack
                    // always shows the FAQ screen.
                    val backStackCount = manager.backStackEntryCount
                    // Only skip the stop dialog when the FAQ screen is on top of the back stack
                    if (backStackCount > 0) {
                        val backEntry: FragmentManager.BackStackEntry =
                            manager.getBackStackEntryAt(backStackCount - 1)
                        if ("FAQFragment" != backEntry.getName()) {
                            fragment.showFaqFragment()
                        }
                    } else {
                        fragment.showFaqFragment()
                    }
                }

            }
        }
    }
}
