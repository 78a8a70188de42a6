/*
 * Runs a screen-mirroring screen: it builds its view binding by hand, restores the audio toggle
 * from preferences, and turns one button into either a start request sent to the host activity or
 * a confirmation dialog for stopping. The static isStarting and isStopping flags, together with
 * the observed mirroring state, decide through refreshMirroringControls whether the button or a
 * spinner is visible. When no in-app purchase is stored, a banner is loaded and an interstitial is
 * shown before mirroring, and mirroring then starts from the interstitial's callback. The audio
 * toggle asks for RECORD_AUDIO at runtime and falls back to a settings dialog once the system
 * prompt can no longer be shown.
 */
package app.mirror.audio

import analytics2.BillingManager
import analytics2.Logger2
import analytics2.MirroringState
import analytics2.ReviewPromptLauncher
import analytics2.ReviewPromptManager
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.annotation.Dimension
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import com.fentalin.app.ui.home.HomeActivity
import com.fentalin.app.ui.home.PurchaseViewModel
import com.fentalin.app.ui.utils.FentaLinTextView
import com.fentalin.app.ui.utils.FentaLinToolBar
import com.fentalin.firetv.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import app.helpmenu.CastButtonClickListener
import app.helpmenu.HelpMenuFragment
import app.helpmenu.NavClickListener
import app.helpmenu.UpgradeClickListener
import app.home.HomeFragment
import databinding.FragmentScreenMirroringBinding
import preferences.AppPreferences
import permissions.PermissionUtils
import snackbar.SnackbarActionListener

/**
 * Acts as its own toolbar listener. The help, cast-toggle and back callbacks are handled by the
 * three overrides below, and all other behaviour is driven by lifecycle callbacks and the click
 * listeners attached in onViewCreated.
 */
class ScreenMirroringFragment : Fragment(), FentaLinToolBar.ToolBarListener {
    lateinit var binding: FragmentScreenMirroringBinding



    companion object {
        @JvmField
        var isStarting: Boolean = false
        @JvmField
        var isStopping: Boolean = false
        /** Cleared by HomeActivity when the screen-capture consent is refused. */
        var canGoToPurchasePage = true
    }

    /**
     * Assigned in onViewCreated. onResume calls updateAudioToggle, which reads this field, so that
     * call must come after onViewCreated.
     */
    lateinit var permissionUtils: PermissionUtils
    @JvmField
    val logTag = "ScreenMirroringFragment"
    @JvmField
    val audioPermission = Manifest.permission.RECORD_AUDIO
    /**
     * onRequestPermissionsResult acts only on this code. Results for any other request code are
     * ignored.
     */
    @JvmField
    val permissionRequestCode = 101

    /**
     * Scoped to the activity, so the purchase flag set here is seen by any other component that
     * asks the same activity for this view model.
     */
    val viewModel: PurchaseViewModel by activityViewModels()

    /**
     * These are pixel values, converted in onViewCreated from 24dp, 16dp and 15dp, and they stay 0
     * until then. On a 2.0 density screen, 24dp becomes 48px. The dialogs truncate them with
     * toInt().
     */
    @JvmField
    var paddingTop = 0f
    @JvmField
    var paddingHorizontal = 0f
    @JvmField
    var extraSpacing = 0f

    /**
     * Starts true, so the first check of the toggle shows the system prompt. After a denial it
     * takes the value of shouldShowRequestPermissionRationale. False routes later toggles to the
     * settings dialog instead of the prompt.
     */
    @JvmField
    var canAskForPermission = true

    /**
     * Read only when the permission is granted. When true, the grant goes straight on to
     * startMirroring.
     */
    @JvmField
    var startPending = false

    /**
     * Non-null only between onAdLoaded and the moment the ad is consumed or a new load begins.
     * startMirroring decides whether to show an ad based on this value.
     */
    var interstitialAd: InterstitialAd? = null

    var shouldShowAd = true

    /**
     * Each of these dialogs is built once and then reshown. Their listeners stay bound to the
     * fragment and activity that existed when they were first created.
     */
    @JvmField
    var audioPermissionDialog: AlertDialog? = null

    @JvmField
    var pendingDialog: AlertDialog? = null

    @JvmField
    var stopMirroringDialog: AlertDialog? = null

    /**
     * Together these form a repeating shake of the upgrade view. onViewCreated posts the runnable
     * once, and onDestroyView removes it so it never touches the binding of a destroyed view.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val shakeRunnable = object : Runnable {
        override fun run() {
            binding.upgradeToPro.startAnimation(
                AnimationUtils.loadAnimation(
                    requireActivity(),
                    R.anim.shake_animation
                )
            )
            // The runnable reposts itself, so a single post keeps the animation repeating every 4
            // seconds. A second post would start a second, parallel chain.
            mainHandler.postDelayed(this, 4000)
        }
    }

    /**
     * requireActivity throws when the fragment is detached, so the early return avoids that. The
     * transaction replaces the container and is added to the back stack, so pressing back returns
     * to this screen.
     */
    override fun openHelpMenu() {
        if (activity == null) return
        val fragmentTransaction =
            requireActivity().supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, HelpMenuFragment(), "HelpMenuFragment")
        fragmentTransaction.addToBackStack("HelpMenuFragment")
        fragmentTransaction.commit()
    }

    /**
     * Passes the toolbar's flag to the shared view model's setPurchaseFlag without changing it.
     */
    override fun setMirroringEnabled(isCastMode: Boolean) {
        viewModel.setPurchaseFlag(isCastMode)
    }


    override fun goBack() {
        activity?.onBackPressed()
    }

    /**
     * Reads the toggle's current checked state and applies it. It stores AUDIO_ENABLED with a
     * synchronous commit and recolours the switch. When the toggle is on but the permission is
     * missing, it either requests the permission or, if the prompt can no longer be shown, opens
     * the settings dialog. The preference is written as true before the permission result arrives.
     */
    fun updateAudioToggle() {
        if (binding.audioToggle.isChecked) {
            val color = resources.getColor(R.color.airbeam_primary)
            binding.audioToggle.thumbTintList =
                ColorStateList.valueOf(resources.getColor(R.color.airbeam_primary))
            binding.audioToggle.trackTintList =
                ColorStateList.valueOf(resources.getColor(R.color.airbeam_primary))
            // If prefs is null, the ?. chain skips the write without any error.
            AppPreferences.prefs?.edit()?.putBoolean("AUDIO_ENABLED", true)?.commit()
            if (!permissionUtils.hasPermission(audioPermission)) {
                if (canAskForPermission) {
                    requestPermissions(arrayOf(audioPermission), permissionRequestCode)
                } else {
                    showAudioPermissionDialog()
                }
            }
        } else {
            AppPreferences.prefs?.edit()?.putBoolean("AUDIO_ENABLED", false)?.commit()
            binding.audioToggle.thumbTintList = ColorStateList.valueOf(Color.WHITE)
            binding.audioToggle.trackTintList =
                ColorStateList.valueOf(resources.getColor(R.color.track_tint_color))
        }
    }


    /**
     * Loads an interstitial only when INAPPPURCHASE is false. The old ad is cleared first, so
     * startMirroring cannot show a stale ad while a load is in flight. Each failure retries after
     * 500ms with one less attempt. A call with 5 therefore makes at most six loads, passing 5, 4,
     * 3, 2, 1 and 0, and stops after the attempt with 0 fails.
     */
    fun loadInterstitialAd(retryAttempt: Int) {
        if (!AppPreferences.prefs!!.getBoolean("INAPPPURCHASE", false)) {
            // Request a new interstitial ad
            val adRequest = AdRequest.Builder().build()
            interstitialAd = null

            // When the fragment has no activity, no request is made and no retry is scheduled.
            activity?.let {
                InterstitialAd.load(
                    it,
                    "YOUR_INTERSTITIAL_AD_UNIT_ID",
                    adRequest,
                    object : InterstitialAdLoadCallback() {
                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            Logger2.log(
                                logTag,
                                "WARNING: Failed to load an Interstitial ad with error: $adError"
                            )
                            interstitialAd = null

                            if (retryAttempt > 0) {
                                // Retry loading the ad after a short delay
                                val handler = Handler(Looper.getMainLooper())
                                handler.postDelayed(
                                    {
                                        loadInterstitialAd(retryAttempt - 1)
                                    },
                                    500
                                )
                            }
                        }

                        override fun onAdLoaded(ad: InterstitialAd) {
                            Logger2.log(logTag, "Ad was loaded.")
                            interstitialAd = ad
                            // The content callback receives this load's retryAttempt, so the
                            // reload that follows showing the ad uses this load's budget.
                            ad.setFullScreenContentCallback(InterstitialContentCallback(this@ScreenMirroringFragment, retryAttempt))
                        }
                    }
                )
            }
        }
    }


    /**
     * The button is visible only when neither flag is set, and the spinner is visible otherwise.
     * While isStopping is true, the method re-polls itself every 4 seconds until the STOPPED state
     * clears the flag. The polling stops if the activity is gone when a poll fires.
     */
    fun refreshMirroringControls() {
        Logger2.log(logTag, "refreshMirroringControls,isStarting=$isStarting, isStopping=$isStopping")
        binding.startMirroringButton.visibility = if (!isStarting && !isStopping) View.VISIBLE else View.GONE
        binding.startMirroringSpinner.visibility = if (!isStarting && !isStopping) View.GONE else View.VISIBLE

        if(isStopping) {
            Handler(Looper.getMainLooper()).postDelayed({
                // Code to be executed after 4000 milliseconds (4 seconds)
                activity?.runOnUiThread {
                    refreshMirroringControls()
                }
            }, 4000)
        }
    }

    /**
     * Builds the binding by looking up each view by ID. The root must be a ConstraintLayout or the
     * cast throws. go_pro_text and unlock_for_pro_text are not passed to the binding, but they
     * must still exist, because requiredView throws when a view is missing.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = layoutInflater.inflate(R.layout.fragment_screen_mirroring, container, false)
        val adViewContainer = view.requiredView<LinearLayout>(R.id.adViewContainer)
        val audioLinearLayout = view.requiredView<LinearLayout>(R.id.audioLinearLayout)
        val audioToggle = view.requiredView<androidx.appcompat.widget.SwitchCompat>(R.id.audioToggle)
        val divider1 = view.requiredView<View>(R.id.divider1)
        val goProText = view.requiredView<FentaLinTextView>(R.id.go_pro_text)
        val startMirroringButton = view.requiredView<LinearLayout>(R.id.startMirroringButton)
        val startMirroringSpinner = view.requiredView<ProgressBar>(R.id.startMirroringSpinner)
        val startMirroringTextView =
            view.requiredView<FentaLinTextView>(R.id.startMirroringTextView)
        val topToolbar = view.requiredView<FentaLinToolBar>(R.id.top_toolbar)
        val unlockForProText = view.requiredView<FentaLinTextView>(R.id.unlock_for_pro_text)
        val upgradeToPro =
            view.requiredView<androidx.constraintlayout.widget.ConstraintLayout>(R.id.upgradeToPro)
        binding = FragmentScreenMirroringBinding(
            view as ConstraintLayout,
            adViewContainer,
            audioLinearLayout,
            audioToggle,
            divider1,
            startMirroringButton,
            startMirroringSpinner,
            startMirroringTextView,
            topToolbar,
            upgradeToPro
        )
        // Initialize ViewModel
        val viewModel = ViewModelProvider(this)[MirroringViewModel::class.java]

        return binding.root
    }

    /**
     * The reified type lets findViewById infer T from the call site. A missing ID fails at once
     * with its resource name, rather than as a later null dereference.
     */
    private inline fun <reified T : View> View.requiredView(id: Int): T {
        return findViewById(id)
            ?: throw NullPointerException("Missing required view with ID: ${resources.getResourceName(id)}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Remove callbacks when the view is destroyed
        mainHandler.removeCallbacks(shakeRunnable)
    }

    override fun onPause() {
        super.onPause()
        Log.d(logTag, "onPause")
    }

    /**
     * An empty grantResults array, which is what a cancelled request produces, is ignored. Only
     * index 0 is checked, since each request asks for this single permission. A grant re-checks
     * the toggle. A denial unchecks it and refreshes canAskForPermission, so a "don't ask again"
     * answer leads straight to the settings dialog.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (grantResults.isNotEmpty()) {
            if (requestCode == permissionRequestCode) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    binding.audioToggle.isChecked = true

                    if (startPending) {
                        startMirroring()
                    }
                } else {
                    binding.audioToggle.isChecked = false
                    canAskForPermission =
                        shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)

                    if (canAskForPermission) {
                        Logger2.log(logTag, "denied but can ask for audio permission again")
                    } else {
                        Logger2.log(logTag, "denied and can not ask for audio permission again")
                        showAudioPermissionDialog()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag, "onResume")

        // Runs on every resume. On return from app settings, it re-evaluates the permission and
        // may request it again.
        updateAudioToggle()

        // Counts opens of this screen in the activity's private preferences. With a threshold of
        // 3, the stored values go 0 to 1, then 1 to 2, then 2 to 3. At 3 the prompt is launched
        // and 0 is stored, so counting starts again.
        activity?.getPreferences(Context.MODE_PRIVATE)?.let { sharedPrefs ->
            val mirroringScreenOpenCount =
                sharedPrefs.getInt(getString(R.string.mirroring_screen_open_count), 0) + 1
            Log.d(logTag, "openCount $mirroringScreenOpenCount")

            val sessionsToAskReview = ReviewPromptManager.instance.remoteConfig
                .getLong(getString(R.string.mirroring_session_to_ask_review))

            // The counter starts over once the review prompt has been launched
            var newOpenCount = 0
            if (mirroringScreenOpenCount >= sessionsToAskReview) {
                ReviewPromptLauncher.launch(activity, activity)
            } else {
                newOpenCount = mirroringScreenOpenCount
            }

            with(sharedPrefs.edit()) {
                putInt(
                    getString(R.string.mirroring_screen_open_count), newOpenCount
                )
                apply()
            }
        }

        // Without a selected renderer the screen is left. The cast throws if the host is not a
        // HomeActivity. refreshMirroringControls below still runs in that case.
        if (BillingManager.currentRenderer.value == null) {
            val home: HomeActivity = getActivity() as HomeActivity
            home.goBackToHomePage()
        }


        refreshMirroringControls()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.d(logTag, "onSaveInstanceState")
    }

    /**
     * Re-evaluated on every start, so a purchase completed while away hides the banner when the
     * user returns.
     */
    override fun onStart() {
        super.onStart()
        binding.adViewContainer.visibility =
            if (AppPreferences.prefs!!.getBoolean(
                    "INAPPPURCHASE",
                    false
                )
            ) View.GONE else View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = requireContext()
        // Must be assigned before onResume calls updateAudioToggle, which uses it.
        permissionUtils = PermissionUtils(context)

        // Use the Handler to post the runnable on the main thread
        mainHandler.post(shakeRunnable)


        binding.topToolbar.setToolBarListener(this)

        val mirroringState = BillingManager.mirroringState

        // Observers are tied to viewLifecycleOwner, so they stop with the view rather than with
        // the fragment.
        BillingManager.currentRenderer.observe(viewLifecycleOwner) {
            binding.topToolbar.setSelectCastButton(it != null)
        }



        binding.audioLinearLayout.setOnClickListener(CastButtonClickListener(1, this))

        paddingTop = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics
        )

        paddingHorizontal = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics
        )

        extraSpacing = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 15f, resources.displayMetrics
        )

        // Defaults to on when nothing is stored. The updateAudioToggle call in onResume then acts
        // on this value.
        binding.audioToggle.isChecked =
            AppPreferences.prefs!!.getBoolean("AUDIO_ENABLED", true)
        binding.audioToggle.setOnClickListener(NavClickListener(1, this))
        binding.audioToggle.setOnTouchListener(MoveTouchListener())

        binding.upgradeToPro.visibility = if (!AppPreferences.prefs!!.getBoolean(
                "INAPPPURCHASE",
                false
            )
        ) View.VISIBLE else View.GONE


        binding.upgradeToPro.setOnClickListener(UpgradeClickListener(this, 1))

        // Each state change is applied after 2 seconds on the UI thread. PLAYING clears isStarting
        // and relabels the button as stop. STOPPED clears isStopping and relabels it as start. Any
        // other state only refreshes the controls. The label is what toggleMirroring reads, so it
        // decides whether the next press starts or stops.
        mirroringState.observe(viewLifecycleOwner) { state ->
            Handler(Looper.getMainLooper()).postDelayed({
                activity?.runOnUiThread {

                    // Handle different states
                    when (state) {
                        MirroringState.MIRRORING_TO_TV_PLAYING -> {
                            Logger2.log(logTag, "Mirroring is running.")
                            isStarting = false
                            binding.startMirroringTextView.setText(R.string.stop_mirroring)
                        }

                        MirroringState.MIRRORING_TO_TV_STOPPED -> {
                            isStopping = false
                            binding.startMirroringTextView.setText(R.string.start_mirroring)
                        }

                        else -> {}
                    }

                    refreshMirroringControls()
                }
            }, 2000)
        }

        binding.startMirroringButton.setOnClickListener(AudioToggleClickListener(this))

        binding.adViewContainer.visibility = if (!AppPreferences.prefs!!.getBoolean(
                "INAPPPURCHASE",
                false
            )
        ) View.VISIBLE else View.GONE

        // The banner is created only when no purchase is stored. The context must be a
        // HomeActivity, or the cast throws.
        if (!AppPreferences.prefs!!.getBoolean("INAPPPURCHASE", false)) {
            // Create a new ad view.
            val adView = AdView((context as HomeActivity))
            adView.setAdSize(AdSize.BANNER)
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID")

            binding.adViewContainer.addView(adView)

            // Start loading the ad in the background.
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            adView.setAdListener(HomeFragment.HomeAdListener())
        }

        // Allows up to six load attempts in total, as traced in loadInterstitialAd.
        loadInterstitialAd(5)
    }

    /**
     * The title view is built on every call but is used only when the dialog is first created.
     * Later calls reshow the cached dialog. The method returns early when there is no context or
     * activity.
     */
    fun showAudioPermissionDialog() {
        if (context == null) return

        val context = requireContext()

        // Programmatically create the TextView for the title
        val titleTextView = FentaLinTextView(context)
        titleTextView.setTextSize(Dimension.SP, 16f)
        titleTextView.text = resources.getString(R.string.allow_audio_title)
        titleTextView.setTextColor(resources.getColor(R.color.font_empahsised))
        titleTextView.setPadding(
            paddingHorizontal.toInt(), paddingTop.toInt(),
            paddingHorizontal.toInt(), 0
        )

        if (activity == null) return

        if (audioPermissionDialog == null) {
            val builder = AlertDialog.Builder(requireActivity())
            builder.setCustomTitle(titleTextView)

            // Set the message and buttons
            builder.setMessage(R.string.allow_audio_msg)
                .setPositiveButton(R.string.allow, OpenAppSettingsClickListener(this))
                .setNegativeButton(R.string.cancel_bold, DismissClickListener())

            // Create and show the AlertDialog
            audioPermissionDialog = builder.create()
            audioPermissionDialog?.setOnShowListener(SecondaryAudioDialogShowListener(this))
            audioPermissionDialog!!.show()
        } else {
            audioPermissionDialog!!.show()
        }
    }

    /**
     * Walks up from the root to find a snackbar anchor. It stops at the first CoordinatorLayout or
     * at the android.R.id.content frame. Each other FrameLayout it passes replaces the candidate,
     * so if neither is found, the highest FrameLayout is used. For example, with the root inside a
     * container frame inside content, the anchor is content. If no FrameLayout or
     * CoordinatorLayout is found, requireNotNull throws.
     */
    fun showSnackbar(message: String) {
        var view2: View? = binding.root
        var parent2: ViewGroup? = null
        while (view2 != null) {
            if (view2 is CoordinatorLayout) {
                parent2 = view2
                break
            }
            if (view2 is FrameLayout) {
                if (view2.id == android.R.id.content) {
                    parent2 = view2
                    break
                } else {
                    parent2 = view2
                }
            }
            val parent = view2.parent
            view2 = if (parent is View) parent else null
        }

        requireNotNull(parent2) { "No suitable parent found from the given view. Please provide a valid view." }

        val content: ViewGroup = parent2
        val snackbar = Snackbar.make(content, message, Snackbar.LENGTH_LONG)

        // Add an "OK" action
        val clickListener = NoOpClickListener()
        snackbar.setAction("OK", SnackbarActionListener(snackbar, clickListener))
        snackbar.show()
    }

    /**
     * Chooses its branch by comparing the button label with the start and stop strings. Starting
     * asks HomeActivity to mirror with the stored audio setting, shows a snackbar, and sets
     * isStarting so the spinner replaces the button. Stopping opens the cached confirmation
     * dialog. A label matching neither string does nothing.
     */
    fun toggleMirroring(skipInterstitial: Boolean) {

        if (binding.startMirroringTextView.text == getResources().getString(R.string.start_mirroring)) {
            val homeActivity = getActivity() as HomeActivity?
            homeActivity?.startMirroring(AppPreferences.prefs!!.getBoolean("AUDIO_ENABLED", true))

            val snackbarMessage =
                resources.getString(R.string.screen_mirroring_to_tv_started)
            showSnackbar(snackbarMessage)

            Logger2.log(logTag, "User presses startMirroring button")
            isStarting = true
            refreshMirroringControls()
        } else if (binding.startMirroringTextView.text == getResources().getString(R.string.stop_mirroring)) {

                // The outer catch handles a detached fragment, where requireActivity throws, and
                // only prints the stack trace. If anything in the inner block fails, mirroring is
                // stopped at once without asking the user.
                var activity: FragmentActivity
                try {
                    activity = requireActivity()
                    try {
                        val context = requireContext()
                        val view = FentaLinTextView(context)
                        view.setTextSize(Dimension.SP, 16f)
                        view.text = resources.getString(R.string.screen_mirror_stop_msg)
                        view.setTextColor(resources.getColor(R.color.font_empahsised))
                        view.setPadding(
                            paddingHorizontal.toInt(), paddingTop.toInt(),
                            paddingHorizontal.toInt(), 0
                        )

                        if (stopMirroringDialog == null) {

                            activity = requireActivity()
                            val builder = AlertDialog.Builder(activity)
                            builder.setCustomTitle(view)

                            // Set the message and buttons
                            builder.setPositiveButton(R.string.okay,
                                StopMirroringClickListener(context, this, activity))
                                .setNegativeButton(R.string.cancel_bold,
                                    DismissOnClickListener())
                                .setOnCancelListener(CancelListener())

                            // Create and show the AlertDialog
                            stopMirroringDialog = builder.create()
                            stopMirroringDialog?.setOnShowListener(StopMirroringShowListener(context, this, activity))
                            stopMirroringDialog?.show()
                        } else {
                            stopMirroringDialog!!.show()
                        }
                    } catch(e: Exception) {
                        val homeActivity = activity as HomeActivity?
                        homeActivity?.stopMirroringToDevice("user presses stop")
                    }
                } catch(e: Exception) {
                    e.printStackTrace()
                }


            Logger2.log(logTag, "User presses stopMirroring button")
        }
    }

    /**
     * When no purchase is stored and mirroring is not running, a loaded interstitial is shown
     * instead of starting. In that case mirroring begins from InterstitialContentCallback once the
     * ad closes or fails to show. Without a loaded ad, or when purchased or already mirroring, it
     * goes straight to toggleMirroring, which also covers the stop path.
     */
    fun startMirroring() {
        if (!AppPreferences.prefs!!.getBoolean(
                "INAPPPURCHASE",
                false
            ) && binding.startMirroringTextView.text != resources.getString(R.string.stop_mirroring)
        ) {
            if (interstitialAd != null) {
                shouldShowAd = true
                activity?.let { interstitialAd?.show(it) }
            } else {
                Logger2.log(
                    logTag,
                    "WARNING: An interstitial ad isn't ready when the user starts mirroring. Skip the ad."
                )
                toggleMirroring(true)
            }
        } else {
            toggleMirroring(true)
        }
    }

    /**
     * The shown interstitial's callback: startMirroring only shows the ad, so mirroring starts once
     * the ad is closed or cannot be shown, and the next ad is requested with the same retry budget.
     */
    class InterstitialContentCallback(val fragment: ScreenMirroringFragment, val retryAttempt: Int) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() = startAfterAd()

        override fun onAdFailedToShowFullScreenContent(adError: AdError) = startAfterAd()

        private fun startAfterAd() {
            // An interstitial is shown only once, so clearing the reference makes startMirroring
            // toggle directly until onAdLoaded supplies a fresh ad.
            fragment.interstitialAd = null
            fragment.toggleMirroring(true)
            fragment.loadInterstitialAd(retryAttempt)
        }
    }
}
