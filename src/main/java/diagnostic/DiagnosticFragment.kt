/*
 * Shows a diagnostic form with a list of issue types the user can toggle and a spinner of TV
 * brands, under a toolbar. onCreateView inflates the layout and refills issueTypes from string
 * resources. onViewCreated then sets up the list, spinner, toolbar and click handlers, so
 * issueTypes must already be filled when ReasonAdapter is built. The toolbar's mirroring callback
 * goes to the activity-scoped PurchaseViewModel. The cast button follows whether BillingManager
 * has a current renderer.
 */
package diagnostic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import analytics2.BillingManager
import analytics2.Logger2
import app.ui.adapter.ClickHandler
import app.ui.adapter.ReasonAdapter
import app.ui.adapter.TvBrandAdapter
import com.fentalin.app.ui.home.PurchaseViewModel
import com.fentalin.app.ui.utils.FentaLinToolBar
import com.fentalin.firetv.R
import databinding.ScreenBinding

class DiagnosticFragment : Fragment(), FentaLinToolBar.ToolBarListener {

    /**
     * Assigned in onCreateView, so any use before that throws.
     */
    lateinit var binding: ScreenBinding
    val issueTypes  = ArrayList<String>()
    /**
     * Holds the reasons currently toggled on, at most once each.
     */
    var selectedIssues  = mutableListOf<String>()
    /**
     * Scoped to the host activity, so every fragment of that activity shares the same instance.
     */
    private val viewModel: PurchaseViewModel by activityViewModels()

    /**
     * Passes the toolbar's flag unchanged to the shared PurchaseViewModel.
     */
    override fun setMirroringEnabled(available: Boolean) {
        viewModel.setPurchaseFlag(available)
    }

    /**
     * Does nothing once detached, since activity is then null.
     */
    override fun goBack() {
        activity?.onBackPressed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = layoutInflater.inflate(R.layout.fragment_diagnostic, container, false)
        binding = ScreenBinding.bind(rootView)
        // Runs on every view creation, so the list is refilled from scratch each time.
        issueTypes.clear()
        issueTypes.add(resources.getString(R.string.unable_to_find_tv))
        issueTypes.add(resources.getString(R.string.app_crash))
        issueTypes.add(resources.getString(R.string.audio_sync_problem))
        issueTypes.add(resources.getString(R.string.random_disconnection))
        issueTypes.add(resources.getString(R.string.poor_video_quality))
        issueTypes.add(resources.getString(R.string.permission_problem))
        issueTypes.add(resources.getString(R.string.other))


        return binding.rootLayout

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        binding.resultsList.layoutManager = LinearLayoutManager(context)
        val viewModel =
            ViewModelProvider(this).get(DiagnosticViewModel::class.java)

        /* hide keyboard on click */
        binding.rootLayout.setOnClickListener(HideKeyboardListener(this))

        /* enable or disable cast button */
        BillingManager.currentRenderer.observe(viewLifecycleOwner) { renderer ->
            binding.toolbar.setSelectCastButton(renderer != null)
        }
        // The toolbar's callbacks, such as goBack and openHelpMenu, come back to this fragment.
        binding.toolbar.setToolBarListener(this)

        val monsterAdapter =
            TvBrandAdapter(requireContext(), resources.getStringArray(R.array.tv_brands))

        // Receives issueTypes as filled in onCreateView, which runs before this method.
        val reasonAdapter = ReasonAdapter(context, issueTypes)
        reasonAdapter.listener = object : ReasonAdapter.OnReasonClickListener {
            override fun onReasonClick(reason: String) {
                Logger2.log("DiagnosticFragment", "type selected = $reason")

                // Works as a toggle: tapping the same reason twice adds it and then removes it,
                // which leaves selectedIssues as it was.
                if (selectedIssues.contains(reason)) {
                    selectedIssues.remove(reason)
                } else {
                    selectedIssues.add(reason)
                }
            }
        }
        binding.resultsList.adapter = reasonAdapter
        binding.sortSpinner.adapter = monsterAdapter


        binding.sortSpinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        binding.titleView.setOnClickListener(
            ClickHandler(1, this)
        )
    }

    override fun openHelpMenu() {
    }

    /** After the thank-you panel has shown, the form shows again. */
    fun showLinearLayoutRoutine() {
        // GONE removes filterLayout from the layout entirely, rather than only hiding it.
        binding.filterLayout.visibility = View.GONE
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }

}
