/*
 * Lists other apps in a RecyclerView under tabs, where the mac and iOS tabs are recognised by
 * comparing tab text with string resources and every other tab shows Android apps. currentTab ties
 * tab selection, updateApps and onAppClick together: a tab change stores its text, points appList
 * at the matching shared AppCatalog list and installs a fresh AppListAdapter. Tapping an entry
 * shares its link as text on the mac and iOS tabs and otherwise opens a Play Store page for it.
 * onCreateView must run first, since it builds the ExceptionInfo binding that every later step
 * reads, including the click listener set on binding.name.
 */
package otherapps

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics2.BillingManager
import app.ui.adapter.AppListAdapter
import app.ui.adapter.AppListAdapter.OnAppClickListener
import com.fentalin.app.ui.home.PurchaseViewModel
import com.fentalin.app.ui.utils.FentaLinToolBar
import com.fentalin.catalog.AppCatalog
import com.fentalin.catalog.AppEntries
import com.fentalin.catalog.AppInfo
import databinding.ExceptionInfo
import diagnostic.DiagnosticViewModel
import com.fentalin.firetv.R
import app.helpmenu.FragmentClickListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener

class OtherAppsFragment : Fragment(), FentaLinToolBar.ToolBarListener, OnAppClickListener {
    private lateinit var binding: ExceptionInfo
    private val viewModel: PurchaseViewModel by activityViewModels()

    private val tag = "OtherApps"
    /**
     * Refers to whichever AppCatalog list updateApps last chose, by reference, so the adapter and
     * the catalog hold the same list object.
     */
    private var appList = arrayListOf<AppInfo>()
    /**
     * Text of the tab last selected; compared with the mac and iOS string resources wherever
     * behaviour depends on the tab.
     */
    private var currentTab = ""

    companion object {
        const val INITIAL_TAB = 0
    }

    /**
     * The toolbar's mirroring visibility is stored as the purchase flag on the activity-scoped
     * PurchaseViewModel.
     */
    override fun setMirroringEnabled(isVisible: Boolean) {
        viewModel.setPurchaseFlag(isVisible)
    }

    /**
     * Help requests from the toolbar have no effect on this screen.
     */
    override fun openHelpMenu() {
    }

    /**
     * Back navigation goes to the host activity; nothing happens while the fragment is detached.
     */
    override fun goBack() {
        activity?.onBackPressed()
    }

    /**
     * The tab at tap time decides what link means: on the mac and iOS tabs it is a web address to
     * share, and elsewhere it is a package id appended to the Play Store URL.
     */
    override fun onAppClick(app: AppInfo) {
        Log.d(tag, "onAppSelected" + app + "tabName=" + currentTab)
        try {
            if (currentTab== getString(R.string.mac_apps) || currentTab== getString(R.string.iOS_apps)){
                val linkText = app.link
                // On these tabs an entry whose link is null is ignored.
                linkText?.let{
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND
                    intent.putExtra(Intent.EXTRA_TEXT, linkText)
                    intent.type = "text/plain"
                    // Wrapping the send intent in a chooser makes the user pick the target app
                    // rather than using a remembered default.
                    val shareIntent = Intent.createChooser(intent, getString(R.string.share))
                    startActivity(shareIntent)
                }
            }else{
                // Example: a link of abc produces a URL ending in details?id=abc.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=${app.link}")
                    )
                )
            }
        } catch (anfe: ActivityNotFoundException) {
            // If no activity handles market: either, the tap is only logged.
            try {
                // Fallback when nothing handled the first intent: the market: scheme is tried with
                // the same link.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.link}")))
            } catch (e: ActivityNotFoundException) {
                Log.w(tag, "No activity to open " + app.link, e)
            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.other_apps_fragment, container, false)

        // The three children are looked up by ID in nested order; any missing one throws an NPE
        // naming its resource, so binding is never left half set by this method.
        view.findViewById<RecyclerView>(R.id.applist_recycleview)?.let { recyclerView ->
            view.findViewById<TabLayout>(R.id.tabview)?.let { tabLayout ->
                view.findViewById<FentaLinToolBar>(R.id.top_toolbar)?.let {
                    // The cast requires the layout root to be a ConstraintLayout, and the argument
                    // order follows the ExceptionInfo constructor.
                    binding = ExceptionInfo(view as ConstraintLayout, recyclerView, tabLayout, it)
                    return view
                } ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.top_toolbar)}")
            } ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.tabview)}")

        } ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(R.id.applist_recycleview)}")
    }

    /**
     * Points appList at the catalog list for currentTab, filling that list first if it is empty;
     * callers rebuild the adapter afterwards because appList is reassigned, not changed in place.
     */
    fun updateApps(){
        if (currentTab== getString(R.string.mac_apps)) {
            // The isEmpty guard fills the shared list only once, so coming back to this tab does
            // not add duplicates. Each of the 17 entries passes a name, an icon, a web page, null
            // and the target list macApps.
            if (AppCatalog.macApps.isEmpty()) {
                AppEntries.add("Mirror for Samsung TV",
                    R.drawable.app_icon_samsung,"https://www.vendor.example/brands/mirror-for-samsung-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Roku TV",
                    R.drawable.app_icon_roku,"https://www.vendor.example/brands/mirror-for-roku-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Fire TV",
                    R.drawable.app_icon_firetv,"https://www.vendor.example/brands/mirror-for-amazon-firetv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for LG TV",
                    R.drawable.app_icon_lg,"https://www.vendor.example/brands/mirror-for-lg-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Chromecast TV",
                    R.drawable.app_icon_chromecast,"https://www.vendor.example/brands/mirror-for-chromecast-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Sony TV",
                    R.drawable.app_icon_sony,"https://www.vendor.example/brands/mirror-for-sony-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Panasonic TV",
                    R.drawable.app_icon_panasonic,"https://www.vendor.example/brands/mirror-for-panasonic-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Phillips TV",
                    R.drawable.app_icon_phillips,"https://www.vendor.example/brands/mirror-for-philips-tv/",null,AppCatalog.macApps)

                AppEntries.add("Mirror for TCL TV",
                    R.drawable.app_icon_tcl,"https://www.vendor.example/brands/mirror-for-tcl-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Hisense TV",
                    R.drawable.app_icon_hisense,"https://www.vendor.example/brands/mirror-for-hisense-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Android TV",
                    R.drawable.app_icon_samsung,"https://www.vendor.example/brands/mirror-for-android-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Arcelik TV",
                    R.drawable.app_icon_firetv,"https://www.vendor.example/brands/mirror-for-arcelik-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Beko TV",
                    R.drawable.app_icon_lg,"https://www.vendor.example/brands/mirror-for-beko-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Grundig TV",
                    R.drawable.app_icon_chromecast,"https://www.vendor.example/brands/mirror-for-grundig-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Hitachi TV",
                    R.drawable.app_icon_sony,"https://www.vendor.example/brands/mirror-for-hitachi-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Sharp TV",
                    R.drawable.app_icon_panasonic,"https://www.vendor.example/brands/mirror-for-sharp-tv/",null,AppCatalog.macApps)
                AppEntries.add("Mirror for Toshiba TV",
                    R.drawable.app_icon_phillips,"https://www.vendor.example/brands/mirror-for-toshiba-tv/",null,AppCatalog.macApps)
            }
            // After this, appList and AppCatalog.macApps are the same list object.
            appList = AppCatalog.macApps
        }else if (currentTab== getString(R.string.iOS_apps)) {
            // Same lazy fill for iOS, adding 8 App Store entries once to iosApps.
            if (AppCatalog.iosApps.isEmpty()) {
                AppEntries.add("Screen Mirroring Samsung TV",
                    R.drawable.app_icon_samsung,"https://apps.apple.com/us/app/screen-mirroring-samsung-tv/id<APP_STORE_ID>",null,AppCatalog.iosApps)
                AppEntries.add("Roku Screen Mirroring + Cast",
                    R.drawable.app_icon_roku,"https://apps.apple.com/us/app/roku-screen-mirroring-cast/id<APP_STORE_ID>",null,AppCatalog.iosApps)
                AppEntries.add("Fire TV Stick Screen Mirroring",
                    R.drawable.app_icon_firetv,"https://apps.apple.com/us/app/fire-tv-stick-screen-mirroring/id<APP_STORE_ID>",null,AppCatalog.iosApps)
                AppEntries.add("LG TV Screen Mirroring + Cast",
                    R.drawable.app_icon_lg,"https://apps.apple.com/us/app/lg-tv-screen-mirroring-cast/id<APP_STORE_ID>",null,AppCatalog.iosApps)
                AppEntries.add("Mirror for Chromecast TV",
                    R.drawable.app_icon_chromecast,"https://apps.apple.com/us/app/screen-mirroring-on-chromecast/id<APP_STORE_ID>",null,AppCatalog.iosApps)
                AppEntries.add("Sony TV Miracast + Mirroring",
                    R.drawable.app_icon_sony,"https://apps.apple.com/us/app/sony-tv-miracast-mirroring/id<APP_STORE_ID>",null,AppCatalog.iosApps)
                AppEntries.add("Screen Mirroring Panasonic TV",
                    R.drawable.app_icon_panasonic,"https://apps.apple.com/us/app/screen-mirroring-panasonic-tv/id<APP_STORE_ID>",null,AppCatalog.iosApps)
                AppEntries.add("Screen Mirroring to Mac & PC",
                    R.drawable.app_icon_phillips,"https://apps.apple.com/us/app/screen-mirroring-to-mac-pc/id<APP_STORE_ID>",null,AppCatalog.iosApps)
            }
            appList = AppCatalog.iosApps
        }else{
            // Reached for the Android tab and for any tab text that matches neither the mac nor
            // the iOS string; AppCatalog loads the Android list itself.
            if (AppCatalog.androidApps.isEmpty()) {
                AppCatalog.loadAndroidApps()
            }
            appList = AppCatalog.androidApps
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = ViewModelProvider(this).get(DiagnosticViewModel::class.java)
        (binding.name as ConstraintLayout).setOnClickListener(
            FragmentClickListener(this, 1)
        )
        // appList must be set before the adapter below is built, since the adapter is given that
        // list.
        updateApps()
        // The second argument is true exactly on the mac and iOS tabs, the same test onAppClick
        // uses to choose sharing.
        var mAppListAdapter = AppListAdapter(appList,
            currentTab== getString(R.string.mac_apps) ||
                    currentTab== getString(R.string.iOS_apps)
        )
        mAppListAdapter.listener = this
        binding.applistRecycleview.adapter = mAppListAdapter
        binding.topToolbar?.setToolBarListener(this)
        // Bound to the view lifecycle, so OtherAppsObserver is removed when this view is
        // destroyed.
        BillingManager.currentRenderer.observe(viewLifecycleOwner, OtherAppsObserver(this))

        // A LinearLayoutManager built this way lays out the list vertically.
        val mLayoutManager = LinearLayoutManager(binding.applistRecycleview.context)
        binding.applistRecycleview.layoutManager = mLayoutManager
        binding.tabview.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.d(tag,"onTabSelected " + tab.text)
                tab.text?.let {
                    // Tab text equal to currentTab skips the rebuild; otherwise a new adapter
                    // replaces the old one because appList now refers to a different list.
                    if (it!=currentTab){
                        currentTab=it.toString()
                        updateApps()
                        mAppListAdapter = AppListAdapter(appList,
                            currentTab== getString(R.string.mac_apps) ||
                                    currentTab== getString(R.string.iOS_apps)
                        )
                        // The label is needed because a plain this here would be the anonymous tab
                        // listener.
                        mAppListAdapter.listener = this@OtherAppsFragment
                        binding.applistRecycleview.adapter = mAppListAdapter
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                Log.d(tag,"onTabUnselected " + tab!!.text)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
                Log.d(tag,"onTabReselected " + tab?.text)
            }
        })
        // Runs after the listener is attached, so that a change of selection goes through
        // onTabSelected; the loop stops at the first tab whose text equals currentTab.
        for (i in 0 until binding.tabview.tabCount) {
            val tab = binding.tabview.getTabAt(i)
            if (tab != null && tab.text?.toString() == currentTab) {
                tab.select()
                break
            }
        }
    }
}
