/*
 * Shows the purchase screen: a RecyclerView of three fixed product ids, a subscription note, and
 * actions for continuing, terms and privacy. onCreateView checks that every required view exists
 * in a fixed order and builds binding from them, or throws with the first missing id.
 * onViewCreated attaches the adapter, reads product details from the view model and registers the
 * click listeners. A selection comes back through onSkuSelected, which stores the id in the
 * inherited selectedSku and updates the note. binding is assigned only in onCreateView, so every
 * later method assumes that step succeeded.
 */
package ui

import app.ui.adapter.PurchaseAdapter as SkuListAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.home.FragmentClickListener as ContinueClickListener
import com.fentalin.app.ui.utils.FentaLinTextView
import com.fentalin.app.ui.utils.FentaLinToolBar
import com.fentalin.firetv.R
import databinding.PurchaseFragmentBinding
import androidx.lifecycle.asLiveData
import com.fentalin.app.purchase.flow.AmountFlow
import com.fentalin.app.purchase.flow.SubtitleFlow
import com.fentalin.app.purchase.flow.TitleFlow
import links.PrivacyClickListener
import app.helpmenu.FragmentClickListener as TermsClickListener
import com.fentalin.app.purchase.model.PurchaseItem as PurchaseSku
import purchase.PurchaseBaseFragment

class PurchaseFragment : PurchaseBaseFragment() {

    /**
     * Reading this before onCreateView has assigned it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: PurchaseFragmentBinding


    /**
     * The adapter is given this fragment as its listener in onViewCreated; the id is stored first
     * so selectedSku and the note's visibility stay in step.
     */
    override fun onSkuSelected(sku: String) {
        this.selectedSku = sku
        updateVisibilityForSku(sku)
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * Only mffirepro001nt and mffirepro002nt show the description; any other id, such as
     * mffirepro003, makes it INVISIBLE, which keeps its layout space so nearby views don't move.
     */
    fun updateVisibilityForSku(selectedSku: String) {
        if (selectedSku == "mffirepro001nt" || selectedSku == "mffirepro002nt") {
            binding.subscriptionDescription.visibility = View.VISIBLE
        } else {
            binding.subscriptionDescription.visibility = View.INVISIBLE
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to container; the fragment manager attaches the returned
        // root.
        val view = layoutInflater.inflate(R.layout.purchase_fragment, container, false)
        // Id reported when a required view is missing
        var missingId = R.id.conditions_layout
        // Some views, like this one, are only required to exist and are not kept in binding;
        // full_hd_text, go_pro_tv, unlimited_casting_videos and upgrade_to_the_pro_text are
        // checked the same way.
        if ((util.ViewFinder.findChildView(view, R.id.conditions_layout) as LinearLayout?) != null) {
            missingId = R.id.continueButton
            val continueButton = util.ViewFinder.findChildView(view, R.id.continueButton) as FentaLinTextView?
            if (continueButton != null) {
                missingId = R.id.full_hd_text
                if ((util.ViewFinder.findChildView(view, R.id.full_hd_text) as LinearLayout?) != null) {
                    missingId = R.id.go_pro_tv
                    if ((util.ViewFinder.findChildView(view, R.id.go_pro_tv) as ImageView?) != null) {
                        val listLayout = util.ViewFinder.findChildView(view, R.id.list_layout) as ConstraintLayout?
                        missingId = R.id.privacy_policy
                        val privacyPolicy = util.ViewFinder.findChildView(view, R.id.privacy_policy) as FentaLinTextView?
                        if (privacyPolicy != null) {
                            missingId = R.id.purchase_details_container
                            val purchaseDetailsContainer =
                                util.ViewFinder.findChildView(view, R.id.purchase_details_container) as RecyclerView?
                            if (purchaseDetailsContainer != null) {
                                missingId = R.id.subscriptionDescription
                                val subscriptionDescription =
                                    util.ViewFinder.findChildView(view, R.id.subscriptionDescription) as FentaLinTextView?
                                if (subscriptionDescription != null) {
                                    missingId = R.id.terms_and_conditions
                                    val betaInfo = util.ViewFinder.findChildView(view, R.id.terms_and_conditions) as FentaLinTextView?
                                    if (betaInfo != null) {
                                        missingId = R.id.top_toolbar
                                        val topToolBar = util.ViewFinder.findChildView(view, R.id.top_toolbar) as FentaLinToolBar?
                                        if (topToolBar != null) {
                                            missingId = R.id.unlimited_casting_videos
                                            if ((util.ViewFinder.findChildView(view, R.id.unlimited_casting_videos) as LinearLayout?) != null) {
                                                missingId = R.id.upgrade_to_the_pro_text
                                                if ((util.ViewFinder.findChildView(view, R.id.upgrade_to_the_pro_text) as FentaLinTextView?) != null) {
                                                    // The cast assumes the layout root is a
                                                    // ConstraintLayout; the six views collected above go
                                                    // into binding in this order.
                                                    binding = PurchaseFragmentBinding(
                                                        view as ConstraintLayout,
                                                        continueButton,
                                                        privacyPolicy,
                                                        purchaseDetailsContainer,
                                                        subscriptionDescription,
                                                        betaInfo,
                                                        topToolBar
                                                    )

                                                    return binding.root
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a required lookup returned null; getResourceName turns missingId into
        // a readable name for the message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LinearLayoutManager defaults to a vertical list, so the products are stacked top to
        // bottom.
        binding.purchaseDetailsContainer.layoutManager = LinearLayoutManager(context)
        // The list order fixes the display order, and these ids are the ones
        // updateVisibilityForSku and the detail lookup below compare against.
        val skuList = ArrayList<PurchaseSku>()
        skuList.add(PurchaseSku("mffirepro001nt"))
        skuList.add(PurchaseSku("mffirepro002nt"))
        skuList.add(PurchaseSku("mffirepro003"))
        // The adapter exists only when the inherited viewModel is non-null; otherwise the safe
        // calls below do nothing and the RecyclerView gets a null adapter, so no products appear.
        val adapter: SkuListAdapter? = viewModel?.let {
            SkuListAdapter().apply {
                purchaseFragment = this@PurchaseFragment
                list = skuList
                this.purchaseViewModel = it
            }
        }
        // Passes the current selection, inherited from the base class, so the list starts from the
        // same id the note reflects.
        adapter?.selectedSku = selectedSku
        adapter?.listener = this
        binding.purchaseDetailsContainer.adapter = adapter

        // Runs once before any tap so the note already matches; if selectedSku holds
        // mffirepro002nt, the description is visible at once.
        updateVisibilityForSku(selectedSku)

        viewModel?.let { currentViewModel ->
            val repository = currentViewModel.purchaseRepository
            // The !! requires skuDetailsMap to hold mffirepro001nt when the view is created, or a
            // NullPointerException is thrown; the title, amount and subtitle all come from that
            // one product.
            TitleFlow(repository.billingDataSource.skuDetailsMap["mffirepro001nt"]!!).asLiveData()
            AmountFlow(repository.billingDataSource.skuDetailsMap["mffirepro001nt"]!!).asLiveData()
            SubtitleFlow(repository.billingDataSource.skuDetailsMap["mffirepro001nt"]!!).asLiveData()
        }

        // Toolbar callbacks come back to this fragment, the same way ConditionsFragment does it.
        binding.topToolbar.setToolBarListener(this)
        // Each click listener gets this fragment and its own number: 1 for continue, 3 for terms,
        // 2 for privacy.
        binding.continueButton.setOnClickListener(ContinueClickListener(this, 1))
        binding.termsAndConditions.setOnClickListener(TermsClickListener(this, 3))
        binding.privacyPolicy.setOnClickListener(PrivacyClickListener(this, 2))
    }

}
