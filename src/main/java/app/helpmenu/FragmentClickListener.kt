/*
 * Dispatches a single view click to one of four actions, chosen by the integer type given at
 * construction. Each branch casts the stored owner fragment to the class that action expects, so a
 * type that does not match the owner's class throws ClassCastException only when the click
 * happens.
 */
package app.helpmenu

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import app.home.HomeFragment
import ui.PurchaseFragment
import com.fentalin.app.ui.home.HomeActivity
import faq.FaqFragment
import com.fentalin.firetv.R
import otherapps.OtherAppsFragment

class FragmentClickListener(
    private val owner: Fragment,
    private val type: Int
) : View.OnClickListener{

    override fun onClick(v: View) {

        when (type) {
            1 -> {
                val fragment = owner as OtherAppsFragment

                val imm: InputMethodManager = fragment.requireActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Type 1 only hides the soft keyboard; requireActivity and requireView throw if
                // the fragment is detached or has no view yet.
                imm.hideSoftInputFromWindow(fragment.requireView().windowToken, 0)
            }
            0 -> {
                val fragment = owner as HelpMenuFragment

                val manager = (fragment.context as HomeActivity).supportFragmentManager
                val transaction = manager.beginTransaction()

                val faqFragment = FaqFragment()
                transaction.replace(R.id.help_menu_sub_container, faqFragment, "FAQFragment")
                // NavClickListener compares the top back-stack entry against the name FAQFragment,
                // and pressing Back undoes this replace.
                transaction.addToBackStack("FAQFragment")
                transaction.commit()
            }
            2 -> {
                val fragment = owner as HomeFragment
                fragment.openPurchaseFragment()
            }
            else -> {
                val fragment = owner as PurchaseFragment
                fragment.openUrl("http://links.example/terms-of-use")
            }
        }
    }


}
