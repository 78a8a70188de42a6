/*
 * Serves several toolbar-style clicks, chosen by type. Type 1 offers a receiver-app install dialog
 * on the home screen for the current renderer, and 2 forwards to the toolbar's listener to open
 * the help menu. Type 0 opens a chat page in an external viewer, and any other value clears the
 * search bar. Each branch casts the untyped owner to the class it needs, so the type must match
 * the owner or the click throws.
 */
package app.helpmenu

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import analytics2.BillingManager
import app.home.HomeFragment
import com.fentalin.app.ui.home.HomeActivity
import com.fentalin.app.ui.search.SearchBar
import com.fentalin.app.ui.utils.FentaLinToolBar
import com.fentalin.firetv.R

class ToolbarClickListener(
    private val type: Int,
    private val owner: Any)
    : View.OnClickListener{

    override fun onClick(v: View) {
        when (type) {
            1 -> {
                val fragment = owner as HomeFragment
                // The right panel is hidden on every type-1 click, even when no dialog follows.
                fragment.binding.rightPanel.visibility = View.GONE
                Log.d("HomeFragment", "allowConnectionInstallButton clicked")
                // Nothing more happens without a current renderer. Only the two recognised
                // manufacturer values pick a subtext, and any other manufacturer gets no dialog.
                if (BillingManager.currentRenderer.value != null){
                    if (BillingManager.currentRenderer.value?.manufacturer == "samsung"){
                        // The dialog needs the hosting activity, so a detached fragment shows
                        // nothing.
                        fragment.activity?.let { context ->
                            fragment.showReceiverDialog(
                                context,
                                fragment.resources.getString(R.string.install_receiver_app),
                                fragment.resources.getString(R.string.samsung_tv_receiver_subtext),
                                true,
                                BillingManager.currentRenderer.value!!
                            )
                        }
                    } else if (BillingManager.currentRenderer.value?.manufacturer == "lg"){
                        fragment.activity?.let { context ->
                            fragment.showReceiverDialog(
                                context,
                                fragment.resources.getString(R.string.install_receiver_app),
                                fragment.resources.getString(R.string.lg_tv_receiver_subtext),
                                true,
                                BillingManager.currentRenderer.value!!
                            )
                        }
                    }
                }
            }
            2 -> {
                val fragment = owner as FentaLinToolBar
                if (fragment.toolBarListener != null)
                    fragment.toolBarListener?.openHelpMenu()
                else return
            }
            0 -> {
                val fragment = owner as HelpMenuFragment

                    // A missing handler for ACTION_VIEW, or a context that is not a HomeActivity,
                    // is logged instead of crashing the click.
                    try {
                        (fragment.context as HomeActivity)
                            .startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://chat.example/t/100000000000000/")
                                )
                            )
                    } catch (e: ActivityNotFoundException) {
                        Log.d(fragment.TAG, "activitynot found for fb messenger")
                    } catch (e: ClassCastException) {
                        Log.e(fragment.TAG, "cast exception" + e.message)
                    }
            }
            else -> {
                val fragment = owner as SearchBar
                // Without an input field, the clear callback is not invoked either.
                if (fragment.searchInput == null) return
                fragment.searchInput?.text?.clear()
                fragment.onClearRequested()

            }
        }
    }
}
