/*
 * Shows an about screen with the app's version and build label, a text naming the user's
 * subscription, and a cancel-subscription button. The fragment is the toolbar's listener: it
 * forwards mirroring toggles to the activity-scoped purchase view model and back presses to the
 * activity. In onViewCreated, a stored purchase preference chooses between the free label and
 * observing the repository's purchase state for several product ids. Each of those observers
 * overwrites the label when its product reports purchased, and all observers are tied to the view
 * lifecycle.
 */
package app.about

import analytics2.BillingManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import preferences.AppPreferences
import com.fentalin.app.FentaLinApplication
import com.fentalin.app.ui.home.PurchaseViewModel
import com.fentalin.app.ui.utils.FentaLinToolBar
import com.fentalin.firetv.R
import databinding.AboutFragmentBinding

class AboutFragment : Fragment(), FentaLinToolBar.ToolBarListener {

    /**
     * Assigned in onCreateView; reading it earlier throws, so all view setup has to happen in
     * onViewCreated or later.
     */
    internal lateinit var binding: AboutFragmentBinding
    /**
     * Scoped to the host activity, so other fragments of that activity that use this view model
     * class get the same instance and see the flag set here.
     */
    private val viewModel: PurchaseViewModel by activityViewModels()


    /**
     * Toolbar callback that passes the toggle straight to the shared view model as its purchase
     * flag.
     */
    override fun setMirroringEnabled(flag : Boolean) {
        viewModel.setPurchaseFlag(flag)
    }

    override fun goBack() {
        activity?.onBackPressed()
    }

    override fun openHelpMenu() {
    }

    companion object {
        /**
         * Passed as the starting state to the cancel button's listener.
         */
        const val initialState = 0
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AboutFragmentBinding.inflate(layoutInflater,container,false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewModel = ViewModelProvider(this).get(AboutViewModel::class.java)

        setupBooleanSubscriptionStateObserver()

        // The toolbar binding is nullable, so no listener is registered when the layout has no
        // toolbar.
        binding.toolbar?.setToolBarListener(this)

        // For example, if the two resources were "Version" and "Build", the label reads "Version
        // 2.18  Build 237", with two spaces before the build word.
        val version = resources.getString(R.string.version) + " 2.18  " + resources.getString(R.string.build) + " 237"

        binding.versionAndBuild.text = version

        binding.cancelSubscriptionButton.let {
            it.setOnClickListener(CancelSubscriptionListener(this, initialState))
        }

        // A stored value of false, or no stored value, shows the free text; INVISIBLE hides the
        // button but keeps its space in the layout.
        if(!AppPreferences.prefs!!.getBoolean("INAPPPURCHASE",false))
        {
            binding.cancelSubscriptionButton.visibility = View.INVISIBLE
            binding.appSubscriptionText.text = getString(R.string.free_subscription)
        }
        else {
            (context?.applicationContext as FentaLinApplication).appContainer.repository.refresh()
            (context?.applicationContext as FentaLinApplication).appContainer.repository.isPurchased("mffirepro001nt").asLiveData().observe(viewLifecycleOwner){ shouldUnlock ->
                if (shouldUnlock) {
                    // Each observer writes only on true, so when several products report
                    // purchased, the label shows whichever one emitted true last.
                    binding.appSubscriptionText.text = getString(R.string.monthly_subscription)
                }
            }
            (context?.applicationContext as FentaLinApplication).appContainer.repository.isPurchased("mffirepro002nt").asLiveData().observe(viewLifecycleOwner){ shouldUnlock ->
                if (shouldUnlock) {
                    binding.appSubscriptionText.text = getString(R.string.yearly_subscription)
                }
            }
            (context?.applicationContext as FentaLinApplication).appContainer.repository.isPurchased("mffirepro004ntpromo").asLiveData().observe(viewLifecycleOwner){ shouldUnlock ->
                if (shouldUnlock) {
                    binding.appSubscriptionText.text = getString(R.string.yearly_subscription)
                }
            }
            (context?.applicationContext as FentaLinApplication).appContainer.repository.isPurchased("mffirepro003").asLiveData().observe(viewLifecycleOwner){ shouldUnlock ->
                if (shouldUnlock) {
                    binding.appSubscriptionText.text = getString(R.string.lifetime_subscription)
                }

            }
            // Reads the preference again after the observers are registered; if it is false, the
            // label is reset to the free text.
            if(!AppPreferences.prefs!!.getBoolean("INAPPPURCHASE",false))
            {
                binding.appSubscriptionText.text = getString(R.string.free_subscription)
            }
        }
    }

    private fun setupBooleanSubscriptionStateObserver() {

        // Uses viewLifecycleOwner, so this has to run after the view exists; the observer is given
        // this fragment.
        BillingManager.currentRenderer.observe(viewLifecycleOwner, PurchaseStateObserver(this))
    }

}
