/*
 * Builds the help menu screen and wires its controls. onCreateView inflates the layout, checks
 * that every expected view exists and packs a subset of them into HelpMenuBinding. onViewCreated,
 * which relies on that binding being set, then wires the toolbar, the labels and the row click
 * handlers. The toolbar reports back through the ToolBarListener callbacks. Its cast button tracks
 * BillingManager.currentRenderer. Mirroring changes go to the activity-scoped PurchaseViewModel.
 * The upgrade row's visibility depends on a stored purchase flag.
 */
package app.helpmenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import analytics2.BillingManager
import app.cast.RemoteRenderer
import com.fentalin.app.ui.home.PurchaseViewModel
import com.fentalin.app.ui.utils.FentaLinTextView
import com.fentalin.app.ui.utils.FentaLinToolBar
import com.fentalin.firetv.R
import databinding.HelpMenuBinding
import preferences.AppPreferences

/**
 * Registers itself with the top toolbar in onViewCreated, so the toolbar's callbacks arrive here.
 */
class HelpMenuFragment : Fragment(), FentaLinToolBar.ToolBarListener {

    private val tag = "HelpMenuFragment"

    /** The log tag, read by the help menu's click listeners. */
    val TAG: String get() = tag

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: HelpMenuBinding


    /**
     * Scoped to the hosting activity, so its state is shared with other fragments of that activity
     * and outlives this fragment.
     */
    private val purchaseViewModel: PurchaseViewModel by activityViewModels()

    companion object {
        val DEFAULT_STATE = 0
    }


    override fun openHelpMenu() {
    }

    override fun setMirroringEnabled(isButtonEnabled: Boolean) {
        // Passes the toolbar's button state straight to the shared purchase state.
        purchaseViewModel.setPurchaseFlag(isButtonEnabled)
    }

    override fun goBack() {
        // Delegates to the activity's back handling; does nothing once the fragment is detached
        // and activity is null.
        activity?.onBackPressed()
    }

    override  fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = layoutInflater.inflate(R.layout.help_menu_fragment, container, false)

        // Every view of the layout is required; the first one missing aborts inflation.
        fun missingView(id: Int): Nothing {
            // The full resource name (package, type and entry) makes the failing view identifiable
            // in the crash message.
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }

        val faqButton = view.findViewById<RelativeLayout>(R.id.FAQButton) ?: missingView(R.id.FAQButton)
        val aboutAppText = view.findViewById<FentaLinTextView>(R.id.about_app_text) ?: missingView(R.id.about_app_text)
        val aboutButton = view.findViewById<LinearLayout>(R.id.aboutButton) ?: missingView(R.id.aboutButton)
        // This and the other image views are looked up only to verify they exist; they are not
        // stored in the binding.
        val appIconSettings = view.findViewById<ImageView>(R.id.app_icon_settings) ?: missingView(R.id.app_icon_settings)
        val divider0 = view.findViewById<View>(R.id.divider0) ?: missingView(R.id.divider0)
        val divider1 = view.findViewById<View>(R.id.divider1) ?: missingView(R.id.divider1)
        val divider2 = view.findViewById<View>(R.id.divider2) ?: missingView(R.id.divider2)
        val divider3 = view.findViewById<View>(R.id.divider3) ?: missingView(R.id.divider3)
        val divider4 = view.findViewById<View>(R.id.divider4) ?: missingView(R.id.divider4)
        val divider5 = view.findViewById<View>(R.id.divider5) ?: missingView(R.id.divider5)
        val divider6 = view.findViewById<View>(R.id.divider6) ?: missingView(R.id.divider6)
        val divider7 = view.findViewById<View>(R.id.divider7) ?: missingView(R.id.divider7)
        val emailImage = view.findViewById<ImageView>(R.id.email_image) ?: missingView(R.id.email_image)
        val facebookButton = view.findViewById<RelativeLayout>(R.id.facebookButton) ?: missingView(R.id.facebookButton)
        val faqImage = view.findViewById<ImageView>(R.id.faq_image) ?: missingView(R.id.faq_image)
        val fbImage = view.findViewById<ImageView>(R.id.fb_image) ?: missingView(R.id.fb_image)
        val helpMenuSubContainer = view.findViewById<FrameLayout>(R.id.help_menu_sub_container) ?: missingView(R.id.help_menu_sub_container)
        val otherApps = view.findViewById<RelativeLayout>(R.id.otherApps) ?: missingView(R.id.otherApps)
        val otherAppsImage = view.findViewById<ImageView>(R.id.other_apps_image) ?: missingView(R.id.other_apps_image)
        val recommendButton = view.findViewById<RelativeLayout>(R.id.recommendButton) ?: missingView(R.id.recommendButton)
        val review = view.findViewById<RelativeLayout>(R.id.review) ?: missingView(R.id.review)
        val reviewImage = view.findViewById<ImageView>(R.id.review_image) ?: missingView(R.id.review_image)
        val sendDiagnosticButton = view.findViewById<RelativeLayout>(R.id.sendDiagnosticButton) ?: missingView(R.id.sendDiagnosticButton)
        val shareImage = view.findViewById<ImageView>(R.id.share_image) ?: missingView(R.id.share_image)
        val topToolbar = view.findViewById<FentaLinToolBar>(R.id.top_toolbar) ?: missingView(R.id.top_toolbar)
        val upgrade = view.findViewById<RelativeLayout>(R.id.upgrade) ?: missingView(R.id.upgrade)
        val dpiUpgradeImage = view.findViewById<ImageView>(R.id.upgrade_image) ?: missingView(R.id.upgrade_image)

        // Throws ClassCastException if the layout's root is not a ConstraintLayout.
        val root: ConstraintLayout = view as ConstraintLayout


        // Arguments are positional, so their order must match the HelpMenuBinding constructor's
        // parameter order.
        binding = HelpMenuBinding(root, faqButton, aboutAppText, aboutButton,
            divider0, divider1, divider2, divider3, divider4, divider5, divider6, divider7,
            facebookButton, helpMenuSubContainer, otherApps, recommendButton, review,
            sendDiagnosticButton, topToolbar, upgrade)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, unlike purchaseViewModel, so it is cleared when the fragment is
        // destroyed.
        val viewModel = ViewModelProvider(this).get(HelpMenuViewModel::class.java)

        // The cast button is selected while any renderer is present and deselected when it becomes
        // null.
        val buttonEnabledObserver = Observer<RemoteRenderer?> { newRemoteRenderer ->
            binding.topToolbar.setSelectCastButton(newRemoteRenderer != null)
        }

        // Bound to the view's lifecycle so the observer is removed in onDestroyView and never
        // touches a binding from a destroyed view. LiveData also delivers the current value on
        // start.
        BillingManager.currentRenderer.observe(viewLifecycleOwner, buttonEnabledObserver)

        binding.topToolbar.setToolBarListener(this)
        // Joins the two strings with one space, e.g. "About" and an app name give "About <app
        // name>".
        binding.aboutAppText.text = "${resources.getString(R.string.about)} ${resources.getString(R.string.app_name)}"
        binding.FAQButton.setOnClickListener(FragmentClickListener(this, 0))
        binding.sendDiagnosticButton.setOnClickListener(HomeClickListenerB(this, 0))
        binding.facebookButton.setOnClickListener(ToolbarClickListener(0, this))
        binding.recommendButton.setOnClickListener(RecommendClickListener(0, this))
        binding.aboutButton.setOnClickListener(CastButtonClickListener(0, this))
        binding.otherApps.setOnClickListener(NavClickListener(0, this))

        // Throws NullPointerException if AppPreferences.prefs has not been initialised before this
        // view is created.
        val prefs = AppPreferences.prefs!!
        // A missing key counts as not purchased, so the upgrade row is shown. Otherwise its
        // visibility is left as the layout defines it, and it gets no click handler.
        if (!prefs.getBoolean("INAPPPURCHASE", false)) {
            binding.upgrade.visibility = View.VISIBLE
            binding.upgrade.setOnClickListener(DlnaRenderer(this, 0))
        }

        binding.review.setOnClickListener(UpgradeClickListener(this, 0))
    }
}
