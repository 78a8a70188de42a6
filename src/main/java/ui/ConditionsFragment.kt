/*
 * Shows a web page under a toolbar. onCreateView inflates the layout, requires both the WebView
 * and the toolbar, and stores them in binding. onViewCreated then registers this fragment as the
 * toolbar listener, sets the title and loads the URL taken from the fragment arguments. binding is
 * assigned only when onCreateView succeeds, so onResume and onViewCreated rely on that call having
 * finished.
 */
package ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.fentalin.app.ui.utils.FentaLinToolBar
import com.fentalin.firetv.R
import databinding.ConditionsFragmentBinding

class ConditionsFragment : Fragment(), FentaLinToolBar.ToolBarListener {

    lateinit var binding: ConditionsFragmentBinding

    /**
     * Sends the toolbar's back action to the host activity; nothing happens while the fragment is
     * detached.
     */
    override fun goBack() {
        //go back
        activity?.onBackPressed()
    }

    override fun setMirroringEnabled(enabled: Boolean) {
        //no-op
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to container, since the returned root is attached by the
        // fragment manager.
        val view = layoutInflater.inflate(R.layout.conditions_fragment, container, false)
        // Id reported when a required view is missing
        var missingId = R.id.conditions_webview
        // missingId always names the view about to be checked, so the exception reports the first
        // one absent; with the WebView present but no toolbar, it names top_toolbar.
        val webView = util.ViewFinder.findChildView(view, R.id.conditions_webview) as WebView?
        if (webView != null) {
            missingId = R.id.top_toolbar
            val topToolBar = util.ViewFinder.findChildView(view, R.id.top_toolbar) as FentaLinToolBar?
            if (topToolBar != null) {
                // The cast assumes the layout root is a ConstraintLayout; any other root type
                // throws ClassCastException here.
                binding = ConditionsFragmentBinding(view as ConstraintLayout, webView, topToolBar)
                return binding.root as ConstraintLayout
            }
        }
        // Reached only if a lookup returned null; getResourceName turns the id into a readable
        // name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onResume() {
        super.onResume()
        if (binding.webView != null) {
            activity?.supportFragmentManager?.isStateSaved()
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val purchaseViewModel = ViewModelProvider(this)[ConditionsViewModel::class.java]
        (binding.toolBar as FentaLinToolBar?)?.setToolBarListener(this)
        // Both arguments are optional: a null title skips setTitle, and a null url leaves the
        // WebView without a loaded page.
        val title = arguments?.getString("title")
        val webUrl = arguments?.getString("url")
        if (title!=null) {
            (binding.toolBar as FentaLinToolBar).setTitle(title)
        }
        (binding.webView as WebView).settings.javaScriptEnabled = true
        // JavaScript is turned on before loading, so the page's scripts run from the first load.
        if (webUrl != null) {
            (binding.webView as WebView).loadUrl(webUrl)
        }


    }

    /**
     * The help menu action does nothing on this screen.
     */
    override fun openHelpMenu() {
        // No op
    }

}
