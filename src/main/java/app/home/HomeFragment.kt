/*
 * Drives the home screen: it fills two recycler views and reacts to purchase, cast, receiver and
 * consent state. Four promo observers, registered in onResume, each set one subscription flag.
 * updatePurchaseState combines these flags into the INAPPPURCHASE preference. The ad container,
 * upgrade views, consent request and onboarding step all read that preference. Renderer and
 * receiver status LiveData from BillingManager update the connection text, the cast button, the
 * permission prompt and the install dialogs. A tap on the mirroring element or on a content card
 * does its work only while the toolbar cast button is selected; otherwise it clears the mirroring
 * flag through the view model.
 */
package app.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fentalin.app.FentaLinApplication
import com.fentalin.app.ui.home.HomeActivity
import com.fentalin.app.ui.home.PurchaseViewModel
import com.fentalin.app.ui.utils.FentaLinTextView
import com.fentalin.app.ui.utils.FentaLinToolBar
import com.fentalin.firetv.R

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

import app.ui.adapter.ElementsAdapter
import app.ui.adapter.PopularContentsAdapter as PopularAdapter
import analytics2.BillingManager
import analytics2.Logger2
import analytics2.MirroringState
import app.cast.DeviceManager
import app.cast.RemoteRenderer
import databinding.FragmentHomeBinding
import app.helpmenu.HelpMenuFragment
import app.mirror.audio.ScreenMirroringFragment
import model.ElementItem
import model.PopularContentItem
import onboarding.OnboardingPage3Fragment
import app.player.PlayerControllerFragment
import preferences.AppPreferences
import ui.PurchaseFragment
import androidx.lifecycle.asLiveData

import java.util.ArrayList

/**
 * Both adapters and the toolbar report back to this one object, so every adapter built below gets
 * this fragment as its listener.
 */
class HomeFragment : Fragment(), ElementsAdapter.OnElementClickListener, PopularAdapter.OnContentClickListener, FentaLinToolBar.ToolBarListener {
    /**
     * Assigned in onCreateView. All view access below goes through it, so onCreateView must have
     * run before onViewCreated, onStart and any observer callback.
     */
    lateinit var binding: FragmentHomeBinding
    /**
     * Scoped to the host activity through activityViewModels, so purchaseInfo and the purchase
     * flag outlive this fragment's view and are visible to any fragment of the same activity.
     */
    private val viewModel : PurchaseViewModel by activityViewModels()
    private lateinit var elementsView: RecyclerView
    private lateinit var popularContentsView: RecyclerView

    /**
     * One flag per observed promo; updatePurchaseState counts any true flag as a purchase.
     */
    private var lifeTimeSubscription = false
    private var yearlySubscription = false
    private var monthlySubscription = false
    private var discountSubscription = false

    /**
     * Kept as a field so updateUpgradeVisibility can rebuild the popular adapter over the same
     * three items. It stays empty until onViewCreated fills it.
     */
    private var popularContents = ArrayList<PopularContentItem>()
    /**
     * Set from canRequestAds only after the consent form step succeeds. While it is false, each
     * onViewCreated without a stored purchase asks for consent again.
     */
    private var consentChecked = false
    private var initialized = false

    /**
     * Bound to the main looper, so shakeRunnable runs on the UI thread. onDestroyView removes its
     * callbacks to end the loop.
     */
    private val handler = Handler(Looper.getMainLooper())
    companion object {
        const val DEFAULT_INDEX: Int = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = FragmentHomeBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        Logger2.log("HomeFragment","onResume")
        (context?.applicationContext as FentaLinApplication).appContainer.repository.fetchPromos()

        (context?.applicationContext as FentaLinApplication).appContainer.repository.observePromo("mffirepro004ntpromo")
            .asLiveData().observe(viewLifecycleOwner) { promo ->
                discountSubscription = promo != null
                // Each emission recomputes the combined state, so a promo appearing or
                // disappearing updates the stored flag and the upgrade views at once.
                updatePurchaseState()
            }

        (context?.applicationContext as FentaLinApplication).appContainer.repository.observePromo("mffirepro001nt")
            .asLiveData().observe(viewLifecycleOwner) { promo ->
                lifeTimeSubscription = promo != null
                updatePurchaseState()
            }

        (context?.applicationContext as FentaLinApplication).appContainer.repository.observePromo("mffirepro002nt")
            .asLiveData().observe(viewLifecycleOwner) { promo ->
                yearlySubscription = promo != null
                updatePurchaseState()
            }
        (context?.applicationContext as FentaLinApplication).appContainer.repository.observePromo("mffirepro003")
            .asLiveData().observe(viewLifecycleOwner) { promo ->
                monthlySubscription = promo != null
                updatePurchaseState()
            }
        // Called directly so the upgrade views match the stored flag before any promo emits.
        updateUpgradeVisibility()
    }
    /**
     * Writes the OR of the four flags with commit, which is synchronous, so the reads of
     * INAPPPURCHASE right after it and in updateUpgradeVisibility already see the new value.
     * Example: only yearlySubscription true stores true; all four false stores false.
     */
    private fun updatePurchaseState() {
        val purchased = monthlySubscription || yearlySubscription || lifeTimeSubscription || discountSubscription
        AppPreferences.prefs?.edit()?.putBoolean("INAPPPURCHASE", purchased)?.commit()
        // The log names the first true flag in the order monthly, yearly, discount. It falls back
        // to lifetime when none of those three is set, e.g. only lifeTimeSubscription true.
        Logger2.log("HomeFragment", if(AppPreferences.prefs!!.getBoolean("INAPPPURCHASE",false)) "user has "+
                (if (monthlySubscription) " monthly subscription"
                else if(yearlySubscription) " yearly subscription"
                else if(discountSubscription) " discount subscription"
                else "lifeTime subscription") else "user has no subscription")
        Log.d("HomeFragment", "onResume: SharedPreferencesHelper.isProductPurchased= ${AppPreferences.prefs!!.getBoolean("INAPPPURCHASE", false)}$monthlySubscription$yearlySubscription$lifeTimeSubscription")
        updateUpgradeVisibility()
    }
    override fun onStart() {
        super.onStart()
        // Hides the banner container for purchasers each time the fragment starts. loadAd applies
        // the same rule when it actually requests an ad.
        binding.adViewContainer.visibility = if(AppPreferences.prefs!!.getBoolean("INAPPPURCHASE", false)) View.GONE else  View.VISIBLE
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Handle ToolBar Events
        binding.topToolbar.setToolBarListener(this)

        //button shakes every 4 secs
        handler.post(shakeRunnable)

        //check the purchase state
        if (!AppPreferences.prefs!!.getBoolean("INAPPPURCHASE", false)) {
            // upgradeToPro is a nullable binding field, so the layout variant in use may lack it.
            // The button is shown and wired only when no purchase is stored; otherwise it keeps
            // its layout default.
            binding.upgradeToPro?.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    openPurchaseFragment()
                }
            }
        }

            elementsView = binding.elementsFragContainer
            popularContentsView = binding.popularFragContainer
            // Tablets get three-column grids for both lists. Phones get a two-column element grid
            // and a horizontal strip of content cards.
            if (resources.getBoolean(R.bool.isTablet)) {
                elementsView.layoutManager = GridLayoutManager(context, 3)

                popularContentsView.layoutManager = GridLayoutManager(context, 3)
            } else {
                elementsView.layoutManager = GridLayoutManager(context, 2)
                popularContentsView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }

            // A single entry, matching the position 0 branch of onElementClick.
            val elements = ArrayList<ElementItem>().apply {
                add(ElementItem(resources.getString(R.string.screen_mirroring)))
            }

            popularContents = ArrayList<PopularContentItem>().apply {
                add(PopularContentItem(R.drawable.popular_content_image1, resources.getString(R.string.popular_contents_title1)))
                add(PopularContentItem(R.drawable.popular_content_image2, resources.getString(R.string.popular_contents_title2)))
                add(PopularContentItem(R.drawable.popular_content_image3, resources.getString(R.string.popular_contents_title3)))
            }

            // Set Adapters
            elementsView.adapter = ElementsAdapter(elements).apply {
                listener = this@HomeFragment
            }
            context?.let {
                // context is present during onViewCreated, so the adapter is set here. The list
                // and its heading are then hidden. updateUpgradeVisibility later replaces this
                // adapter without changing that visibility.
                popularContentsView.adapter = PopularAdapter(it, popularContents).apply {
                    listener = this@HomeFragment
                    // the popular contents stay hidden on first display
                    popularContentsView.visibility = View.GONE
                    binding.popularContentText.visibility = View.GONE
                }
            }

            // Same purchase entry point as upgradeToPro. updateUpgradeVisibility decides whether
            // this button is visible.
            binding.upgradeButton?.apply {
                setOnClickListener {
                    openPurchaseFragment()
                }
            }

            // The permission prompt starts hidden; only the renderer observer below can show it.
            binding.allowConnection.visibility = View.GONE

            binding.allowConnectionCancelButton.setOnClickListener {
                binding.allowConnection.visibility = View.GONE
            }

            // The prompt's install action opens the help menu rather than a store page.
            binding.allowConnectionInstallButton.setOnClickListener {
                openHelpMenu()
            }

            // Shows the not-connected wording until currentRenderer reports a renderer.
            updateConnectionStatusText()

            // A non-null renderer selects the cast button, shows the renderer's name in the status
            // line and may show the permission prompt. A null renderer deselects the button and
            // restores the default wording.
            BillingManager.currentRenderer.observe(viewLifecycleOwner) { r: RemoteRenderer? ->
                binding.topToolbar.setSelectCastButton(r != null)
                if (r != null) {
                    Log.d("HomeFragment", "current renderer changed to" + r.friendlyName)
                    val texts = resources.getString(R.string.connected_to)
                    val color = "7517EC"
                    val colorSpan =
                        ("<font color=\"#%s\">" + r.friendlyName + "</font>").format(color)
                    val finalText = texts.format(colorSpan)
                    binding.TVConnectionStatus.setText(
                        Html.fromHtml(
                            finalText,
                            TextView.BufferType.SPANNABLE.ordinal
                        )
                    )
                    // The prompt appears only for the one manufacturer value checked here, and
                    // only until ALLOWED_ON_TV is stored as true. Any other manufacturer hides it.
                    if (r.manufacturer == "samsung") {
                        if (!AppPreferences.prefs!!.getBoolean("ALLOWED_ON_TV", false)) {
                            binding.allowConnection.visibility = View.VISIBLE
                        }
                    } else {
                        binding.allowConnection.visibility = View.GONE
                    }
                } else {
                    updateConnectionStatusText()
                }
            }

            // The receiver app is not installed (2) or optional (1) on the tapped TV: the install
            // dialog, once per status; reset to null so a rebuilt view doesn't show it again.
            BillingManager.receiverStatus.observe(viewLifecycleOwner) { status ->
                if (status == 2 || status == 1) {
                    BillingManager.receiverStatus.postValue(null)
                    // The cast to HomeActivity throws if the host is any other activity.
                    // showInstallReceiverDialog returns early when pendingDevice is null.
                    showInstallReceiverDialog(requireActivity() as HomeActivity, DeviceManager.getInstance().pendingDevice)
                }
            }

            // Clearing purchaseInfo hides the player frame. A non-null value is shown only through
            // showPlayerController, either from onContentClick or from the check below.
            viewModel.purchaseInfo.observe(viewLifecycleOwner) { info ->
                if (info == null)
                    binding.playerFrameLayout.visibility = View.GONE
            }

            // Restores the player controller when the view is rebuilt while the shared view model
            // still holds content.
            if (viewModel.purchaseInfo.value != null) {
                showPlayerController()
            }

        // Ask for ad consent while the user has no purchase.
        if (isAdded && !consentChecked && !AppPreferences.prefs!!.getBoolean("INAPPPURCHASE", false)) {
            // Declares the user as not under the age of consent for this consent request.
            val params = ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build()
            gatherConsent(params)
        }
    }

    /**
     * Requests a consent info update, then shows the consent form only if it is required. The
     * success path reaches loadAd after the form step. The failure path reaches loadAd only when
     * an earlier consent still lets ads be requested.
     */
    private fun gatherConsent(params: ConsentRequestParameters) {
        Log.d("HomeFragment", "gatherConsent")
        val consentInformation = UserMessagingPlatform.getConsentInformation(requireActivity())
        if(isAdded && activity != null) {
            activity?.let {
                Log.d("HomeFragment", "checking consent form")
                consentInformation.requestConsentInfoUpdate(it, params, ConsentInformation.OnConsentInfoUpdateSuccessListener {
                    // This callback runs once the form is dismissed or turns out not to be needed.
                    // A form error returns here without loading an ad or setting consentChecked.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(it) { formError ->
                        if (formError != null) {
                            // Consent gathering failed.
                            return@loadAndShowConsentFormIfRequired
                        }

                        // CONSENTGIVEN is written true only for the OBTAINED status.
                        // HomeAdListener writes it back to false when a banner fails to load.
                        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                            // App can start requesting ads.
                            AppPreferences.prefs?.edit()?.putBoolean("CONSENTGIVEN", true)?.commit()
                        }

                        // Stays false when ads cannot be requested, so the next onViewCreated
                        // repeats the consent request.
                        consentChecked = consentInformation.canRequestAds()
                        loadAd()
                    }
                }, ConsentInformation.OnConsentInfoUpdateFailureListener {
                    // Consent gathering failed; an earlier consent may still allow ads.
                    if (consentInformation.canRequestAds()) {
                        loadAd()
                    }
                })
            }
        }
    }

    fun loadAd() {
        // Checks the purchase again because the consent callbacks arrive asynchronously. A
        // purchase may have been stored since onViewCreated ran.
        binding.adViewContainer.visibility = if (!AppPreferences.prefs!!.getBoolean("INAPPPURCHASE", false)) View.VISIBLE else View.GONE
        if (!AppPreferences.prefs!!.getBoolean("INAPPPURCHASE", false)) {
            context?.let {
                // Casting the context to HomeActivity throws ClassCastException under any other
                // host. The banner uses the fixed BANNER size.
                val adView = AdView(it as HomeActivity)
                adView.setAdSize(AdSize.BANNER)
                adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
                binding.adViewContainer.addView(adView)
                adView.loadAd(AdRequest.Builder().build())
                // HomeAdListener only reacts to load failures, where it clears CONSENTGIVEN.
                adView.adListener = HomeAdListener()
            }
        }
    }

    /**
     * Builds the not-connected status line. Also called from the renderer observer when the
     * renderer becomes null, so it restores the default wording.
     */
    fun updateConnectionStatusText() {
        val texts = resources.getString(R.string.TVConnectionStatus)
        val tvText = resources.getString(R.string.tv)

        // The mask keeps the low 24 bits, dropping alpha. Example: 0xFF1A2B3C formats as 1A2B3C,
        // giving <font color="#1A2B3C">.
        val color = "%06X".format(resources.getColor(R.color.airbeam_secondary, null) and 0xFFFFFF)

        // The tv word is concatenated in before format runs, so the %s filled by color is the only
        // placeholder in colorSpan. The finished span then fills the placeholder of the
        // TVConnectionStatus string.
        var colorSpan = "<font color=\"#%s\">" + tvText + "</font>"
        colorSpan = colorSpan.format(color)
        val finalText = texts.format(colorSpan)
        binding.TVConnectionStatus.setText(Html.fromHtml(finalText, TextView.BufferType.SPANNABLE.ordinal))
    }

    /**
     * Position 0 opens the mirroring screen, and non-purchasers with an available renderer also
     * get onboarding page 3 on top. With no cast target selected, position 0 clears the mirroring
     * flag instead. Position 1 opens a store page without any cast check.
     */
    override fun onElementClick(
        position: Int
    ) {
        when(position) {
            0 -> {
                if (binding.topToolbar.binding.castButton.isSelected) {
                    // Both fragments are added to R.id.container in separate back-stack
                    // transactions. Back therefore removes the onboarding page first, then the
                    // mirroring screen.
                    ScreenMirroringFragment().let {
                        requireActivity().supportFragmentManager.beginTransaction().let { fm ->
                            fm.add(R.id.container, it, "ScreenMirroringFragment")
                            fm.addToBackStack("ScreenMirroringFragment")
                            fm.commit()
                        }
                    }
                    val renderer = BillingManager.currentRenderer.value
                    if (renderer != null && renderer.isAvailable) {
                        if (!AppPreferences.prefs!!.getBoolean("INAPPPURCHASE",false)) {
                            requireActivity().supportFragmentManager.beginTransaction().let { fm ->
                                fm.add(R.id.container, OnboardingPage3Fragment().apply {
                                    arguments = Bundle().apply {
                                        putBoolean("is_onboarding", false)
                                    }
                                }, "OnboardingFragment3")
                                fm.addToBackStack("PurchaseFragment")
                                fm.commit()
                            }
                        }
                    }
                } else {
                    setMirroringEnabled(false)
                }
            }

            1 -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.tvreceiver")))
        }
    }

    override fun onContentClick(item: PopularContentItem) {
        if (binding.topToolbar.binding.castButton.isSelected) {
            // The purchase info is set before the content request, so the observer in
            // onViewCreated sees a value before the player controller is shown.
            viewModel.purchaseInfo.value = item

            val state: LiveData<MirroringState> = BillingManager.mirroringState
            // Passes the card's image resource and title to BillingManager. The card itself is
            // already held in purchaseInfo.
            BillingManager.purchaseContent(item.imageRes, item.title)

            showPlayerController()
        } else {
            // Without a selected cast target nothing is sent; the shared mirroring flag is cleared
            // instead.
            setMirroringEnabled(false)
        }
    }

    /**
     * Shared by the permission prompt's install button and the toolbar listener. The help menu is
     * added over home and removed with back.
     */
    override fun openHelpMenu() {
        requireActivity().supportFragmentManager.beginTransaction().let { fm ->
            fm.add(R.id.container, HelpMenuFragment(), "HelpMenuFragment")
            fm.addToBackStack("HelpMenuFragment")
            fm.commit()
        }
    }

    override fun setMirroringEnabled(enabled: Boolean) {
        // Only forwards to the activity-scoped view model, so the flag lives there rather than in
        // this fragment.
        viewModel.setPurchaseFlag(enabled)
    }

    /**
     * Purchasers never see the upgrade views. Others see them only when isAppInFireTV returns
     * true. Example: no purchase and false hides both the toolbar layout and the upgrade button;
     * no purchase and true shows both.
     */
    fun updateUpgradeVisibility(){
        val showUpgradeLayout = if(AppPreferences.prefs!!.getBoolean("INAPPPURCHASE",false)) {
                                        false
                                    } else {
                                        (context?.applicationContext as FentaLinApplication).appContainer.repository.isAppInFireTV()
                                    }
        binding.topToolbar.binding.upgradeLayout.visibility = if (showUpgradeLayout) View.VISIBLE else View.GONE
        context?.let {
            // Replaces the popular adapter with a fresh one over the same list and listener. The
            // list's visibility is left as it was.
            popularContentsView.adapter = PopularAdapter(it, popularContents).apply {
                listener = this@HomeFragment
            }

            // Applies the same rule as showUpgradeLayout to the upgrade button.
            binding.upgradeButton?.visibility = if(AppPreferences.prefs!!.getBoolean("INAPPPURCHASE",false) || !(context?.applicationContext as FentaLinApplication).appContainer.repository.isAppInFireTV()) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
    }

    /**
     * Toolbar entry to the same purchase screen the upgrade buttons open.
     */
    override fun onGoProClicked() {
        openPurchaseFragment()
    }

    /**
     * Shows an informational dialog with a custom title view. The 24dp top and 16dp side paddings
     * are converted to pixels through display metrics, e.g. 16dp at density 2.0 becomes 32px. The
     * positive button is styled in the show listener because AlertDialog creates its buttons only
     * when shown.
     */
    fun showMirroringDialog(activity: Activity) {
        val textView = FentaLinTextView(activity)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
        textView.text = activity.resources.getString(R.string.starting_mirroring_app_title)
        textView.setTextColor(getColorCompat(R.color.font_empahsised))

        val titleTopDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, activity.resources.displayMetrics)
        val titleSide = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, activity.resources.displayMetrics)
        textView.setPadding(titleSide.toInt(), titleTopDp.toInt(), titleSide.toInt(), 0)

        val builder = AlertDialog.Builder(activity).apply {
            setCustomTitle(textView)
            setMessage(R.string.starting_mirroring_app_subtext)
            setPositiveButton(R.string.okay) { _, _ ->
                // dismiss
            }
            setOnCancelListener {
            }
        }
        mirroringDialog = builder.create()
        val btnTextSize =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, activity.resources.displayMetrics)
        mirroringDialog?.setOnShowListener { dialog ->
            (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).apply {
                setPadding(0, 0, titleSide.toInt(),0)
                textSize = btnTextSize
            }
        }
        mirroringDialog?.show()
    }

    private var mirroringDialog: AlertDialog? = null
    private var secondaryDialog: AlertDialog? = null
    /**
     * Set to true by showInstallReceiverDialog when an alias matches and never reset here, so once
     * true it stays true.
     */
    private var isReceiverDialogShown : Boolean = false

    fun getColorCompat(colorRes: Int): Int {
        // Returns 0, a transparent color, when the fragment has no activity.
        return activity?.resources?.getColor(colorRes) ?: 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the shake loop. Without this, the runnable keeps rescheduling after the view is
        // gone, and requireActivity throws once the fragment is detached.
        handler.removeCallbacks(shakeRunnable)
    }

    /**
     * Self-rescheduling loop: each run shakes upgradeToPro, if present, then posts itself again
     * 4000 ms later. onViewCreated starts it and onDestroyView stops it.
     */
    private val shakeRunnable = object : Runnable {
        override fun run() {
            binding.upgradeToPro?.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.shake_animation))
            // Schedule next run after 4 seconds
            handler.postDelayed(this, 4000L)
        }
    }

    /**
     * Chooses title and message by renderer alias, compared in lower case. Two aliases get the
     * install title with a subtext that depends on the SDK level. One alias gets a channel title
     * and subtext. Two more get the install title with their own subtext. Any other alias leaves
     * the title null, so no dialog appears.
     */
    fun showInstallReceiverDialog(activity: HomeActivity, renderer: RemoteRenderer?) {
        if(renderer == null) return
        Log.d("HomeFragment", "showInstallReceiverAppDialog renderer friendlyname =${renderer?.friendlyName}, manufacturer = ${renderer.manufacturer}" +
                "alias = ${renderer.alias}")
        var installTitleText : String? = null
        var installReceiverSubText : String?  = null
        when  {
            renderer.alias.lowercase() == "FIRETVDIAL".lowercase() || renderer.alias.lowercase() == "FireTVFling".lowercase() -> {
                installTitleText = activity.resources.getString(R.string.install_receiver_app)
                // SDK_INT above Q means API 30 or later, which is Android 11, matching the
                // resource suffix.
                val resourceId = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) R.string.fire_tv_receiver_subtext_android11 else R.string.fire_tv_receiver_subtext
                installReceiverSubText = activity.resources.getString(resourceId)
                isReceiverDialogShown = true
            }

            renderer.alias.lowercase() == "roku" -> {
                installTitleText = activity.resources.getString(R.string.roku_channel_dialog_title)
                installReceiverSubText = activity.resources.getString(R.string.roku_tv_receiver_subtext)
                isReceiverDialogShown = true
            }

            renderer.alias.lowercase() == "lg" || renderer.alias.lowercase() == "LGDLNATV".lowercase() -> {
                installTitleText = activity.resources.getString(R.string.install_receiver_app)
                installReceiverSubText = activity.resources.getString(R.string.lg_tv_receiver_subtext)
                isReceiverDialogShown = true
            }
            else -> {
            }
        }
        // Only a matched alias reaches this call, and in that case isReceiverDialogShown is
        // already true.
        if(installTitleText != null ) {
            showReceiverDialog(activity, installTitleText, installReceiverSubText, isReceiverDialogShown, renderer)
        }
    }

    /**
     * The title view is built first; the dialog is then built and shown through runOnUiThread, so
     * callers need not be on the UI thread. Nothing is shown when the flag argument is false. The
     * positive button is styled in the show listener, as in showMirroringDialog.
     */
    fun showReceiverDialog(activity: Activity, installTitleText: String, installReceiverSubText : String?, isReceiverDialogShown : Boolean, renderer: RemoteRenderer?) {
        Log.d("HomeFragment", "showReceiverDialog installTitleText=${installTitleText}, installReceiverSubText=${installReceiverSubText}")
        val textView = FentaLinTextView(activity)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.text = installTitleText
        textView.setTextColor(activity.resources.getColor(R.color.font_empahsised))
        val titleTopDp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, activity.resources.displayMetrics)
        val titleSide = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, activity.resources.displayMetrics)
        textView.setPadding((titleSide).toInt(), titleTopDp.toInt(), (titleSide).toInt(), 0)

        if(isReceiverDialogShown) {
            activity.runOnUiThread {
                val builder = AlertDialog.Builder(activity).apply {
                    setCustomTitle(textView)
                    setMessage(installReceiverSubText)
                    setPositiveButton(R.string.install) { _, _ ->
                        // open the store page of the receiver app
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            // Three store pages are chosen by alias. A null renderer or any alias
                            // other than the two checked falls to the last page.
                            if(renderer?.alias?.lowercase() == "roku") {
                                data = Uri.parse("https://receiver.example/roku")
                            } else if(renderer?.alias?.lowercase() == "lg") {
                                data = Uri.parse("https://receiver.example/lg")
                            } else {
                                data = Uri.parse("https://receiver.example/firetv")
                            }
                        }
                        startActivity(intent)
                    }
                    setOnCancelListener {
                        // Cancelling by back or an outside touch deselects the cast button.
                        // Pressing install leaves it selected.
                        binding.topToolbar.setSelectCastButton(false)
                    }
                }
                secondaryDialog = builder.create()
                val btnTextSize =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15F, activity.resources.displayMetrics)
                secondaryDialog?.setOnShowListener { dialog ->
                    (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).apply {
                        setPadding(0, 0, titleSide.toInt(),0)
                        textSize = btnTextSize
                    }
                }
                secondaryDialog?.show()
            }
        }
    }

    /**
     * Adds the purchase screen over home in R.id.container with a back-stack entry, so back
     * returns here with this fragment still in place.
     */
    fun openPurchaseFragment() {
        PurchaseFragment().let {
            requireActivity().supportFragmentManager.beginTransaction().let { fm ->
                fm.add(R.id.container, it, "PurchaseFragment")
                fm.addToBackStack("PurchaseFragment")
                fm.commit()
            }
        }
    }

    /**
     * Shows the frame, then adds a new PlayerControllerFragment into it with no back-stack entry,
     * so back does not remove it. The purchaseInfo observer hides the frame once the info is
     * cleared.
     */
    fun showPlayerController() {
        binding.playerFrameLayout.visibility = View.VISIBLE
        requireActivity().supportFragmentManager.beginTransaction().let { fm ->
            fm.add(R.id.player_frame_layout, PlayerControllerFragment(), "PlayerControllerFragment")
            fm.commit()
        }
    }

    /** Ad listener for the home page banner; a failed load clears the stored consent flag. **/
    class HomeAdListener : AdListener() {
        /**
         * Runs on any failed banner load, even with consent given. The flag stays false until a
         * later OBTAINED status writes it back.
         */
        override fun onAdFailedToLoad(error: LoadAdError) {
            Log.e("HomeFragment", "onAdFailedToLoad error =${error.message}")
            AppPreferences.prefs?.edit()?.putBoolean("CONSENTGIVEN", false)?.commit()
        }
    }
}
