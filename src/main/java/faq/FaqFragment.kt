/*
 * Shows a FAQ page from the app's bundled assets in a WebView, chosen from the first configured
 * locale and loaded with JavaScript enabled. onCreateView wraps the layout root, WebView and
 * toolbar in an AsyncLogger binding that onViewCreated reads, so onCreateView must run first.
 * Toolbar callbacks go back to the activity or, for the mirroring toggle, to the activity-scoped
 * PurchaseViewModel.
 */
package faq

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import analytics2.BillingManager
import com.fentalin.app.ui.home.PurchaseViewModel
import com.fentalin.app.ui.utils.FentaLinToolBar
import databinding.AsyncLogger
import com.fentalin.firetv.R

open class FaqFragment : Fragment() , FentaLinToolBar.ToolBarListener {
    /**
     * Set only in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: AsyncLogger

    private val viewModel: PurchaseViewModel by activityViewModels()

    override fun setMirroringEnabled(isVisible: Boolean) {
        viewModel.setPurchaseFlag(isVisible)
    }

    override fun goBack() {
        activity?.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflater = layoutInflater

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_faq, container, false)

        val id = R.id.faq_webview

        // Each required child is looked up by ID; a missing one throws an NPE naming its resource.
        view.findViewById<WebView>(id)?.let { webView ->
            val id_toolbar= R.id.top_toolbar
            view.findViewById<FentaLinToolBar>(id_toolbar)?.let {
                // The cast requires the layout root to be a ConstraintLayout.
                binding = AsyncLogger(view as ConstraintLayout, webView, it)
                return view
            } ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id_toolbar)}")
        } ?: throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(id)}")
    }

    private val FAQ_ENGLISH="file:///android_asset/faq/en/faq.html"
    private val FAQ_GERMAN="file:///android_asset/faq/de/faq.html"
    private val FAQ_SPANISH="file:///android_asset/faq/es/faq.html"
    private val FAQ_FRENCH="file:///android_asset/faq/fr/faq.html"
    private val FAQ_HINDI="file:///android_asset/faq/hi/faq.html"
    private val FAQ_DUTCH="file:///android_asset/faq/nl/faq.html"

    companion object {
        const val NO_FLAG = 0
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewModel = ViewModelProvider(this).get(FaqViewModel::class.java)

        // Tied to the view lifecycle, so FaqObserver is removed when this view is destroyed.
        BillingManager.currentRenderer.observe(viewLifecycleOwner, FaqObserver(this))

        binding.toolBar?.setToolBarListener(this)

        binding.webView.settings.javaScriptEnabled = true
        val locale = resources.configuration.locales[0]
        // Languages with a flat faq(<code>).html asset; entries with a region, such as pt-BR,
        // match only the full language tag.
        val cmd = arrayOf(
            "ar",
            "it",
            "id",
            "in",
            "ja",
            "ko",
            "pt-BR",
            "pt-PT",
            "ru",
            "tr",
            "vi"
        )
        // Example: de_DE gives faq/de/faq.html, ja_JP gives faq(ja).html, and zh with script Hans
        // gives faq(zh-Hans).html. pt_BR fails the bare-language test, but its tag matches, giving
        // faq(pt-BR).html. en_US falls back to English.
        val url = when (locale.language) {
            "de" -> {
                FAQ_GERMAN
            }
            "fr" -> {
                FAQ_FRENCH
            }
            "es" -> {
                FAQ_SPANISH
            }
            "hi" -> {
                FAQ_HINDI
            }
            "nl" -> {
                FAQ_DUTCH
            }

            else -> {
                Log.d("faq", "lang is ${locale.language}")
                if (cmd.contains(locale.language)) {
                    // format is: faq(str1).html
                    "file:///android_asset/faq/faq(${locale.language}).html"
                } else if (locale.language == "zh") {
                    // format is faq(str1-str2).html
                    "file:///android_asset/faq/faq(${locale.language}-${locale.script}).html"
                } else if (cmd.contains(locale.toLanguageTag())) {
                    // format is: faq(str1).html
                    "file:///android_asset/faq/faq(${locale.toLanguageTag()}).html"
                } else {
                    // format is: faq/en/faq.html
                    FAQ_ENGLISH
                }
            }

        }
        binding.webView.loadUrl(url)

    }

    /**
     * Help requests from the toolbar have no effect on this screen.
     */
    override fun openHelpMenu() {
    }
}
