/*
 * Lists purchasable items in a RecyclerView, filling each row's title and price from billing
 * details held by the view model. The row whose sku matches selectedSku is marked as selected.
 * Titles and prices arrive as flows turned into LiveData, observed with the fragment's lifecycle,
 * while the subtitle is picked from fixed strings by sku. The lateinit list, view model and
 * fragment must all be assigned before the adapter is counted or bound.
 */
package app.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.asLiveData
import androidx.recyclerview.widget.RecyclerView
import com.fentalin.app.purchase.flow.AmountFlow
import com.fentalin.app.purchase.flow.SubtitleFlow
import com.fentalin.app.purchase.flow.TitleFlow
import com.fentalin.app.purchase.model.PurchaseItem
import com.fentalin.app.purchase.viewmodel.PurchaseViewModel
import com.fentalin.firetv.R

class PurchaseAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val tag = "PurchaseAdapter"

    lateinit var list: List<PurchaseItem>
    var selectedSku = ""
    lateinit var purchaseViewModel: PurchaseViewModel
    lateinit var purchaseFragment: Fragment
    var listener: SkuSelectListener? = null

    class PurchaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = itemView.findViewById(R.id.title)
        val subtitle: TextView = itemView.findViewById(R.id.subtitle)
        val amount: TextView = itemView.findViewById(R.id.amount)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as PurchaseViewHolder).apply {
            val item = list[position]
            val sku = item.sku

            // Each item's sku must already be a key in skuDetailsMap; a missing entry makes the !!
            // throw during binding.
            val title = TitleFlow(purchaseViewModel.purchaseRepository.billingDataSource.skuDetailsMap[sku]!!)
            val titleString = title.asLiveData()
            val subtitle = SubtitleFlow(purchaseViewModel.purchaseRepository.billingDataSource.skuDetailsMap[sku]!!)
            subtitle.asLiveData()
            val amount = AmountFlow(purchaseViewModel.purchaseRepository.billingDataSource.skuDetailsMap[sku]!!)
            val amountString = amount.asLiveData()
            // Observing with the fragment as lifecycle owner delivers values only while it is
            // started and drops the observer when it is destroyed.
            titleString.observe(purchaseFragment, Observer {item ->
                var modifiedTitle = item
                // A trailing space-and-parenthesis suffix is stripped, so "Pro Yearly (Store)"
                // becomes "Pro Yearly".
                modifiedTitle = modifiedTitle.replace("(?> \\(.+?\\))$".toRegex(RegexOption.IGNORE_CASE), "")
                this.title.text = modifiedTitle
            })
            // Three known skus get fixed subtitles; every other sku falls back to the
            // monthly-renewal text.
            when(sku) {
                "mffirepro001nt" -> {
                    this.subtitle.setText(R.string.renewed_monthly)
                }

                "mffirepro002nt" -> {
                    this.subtitle.setText(R.string.renewed_yearly)
                }

                "mffirepro003" -> {
                    this.subtitle.setText(R.string.no_more_purchases)
                }

                else -> {
                    this.subtitle.setText(R.string.renewed_monthly)
                }
            }
            amountString.observe(purchaseFragment, Observer {item ->
                this.amount.text = item
            })

            // The highlight reflects selectedSku only as of this bind.
            itemView.isSelected = sku == selectedSku

            // A new listener on each bind captures this row's item and position.
            itemView.setOnClickListener(PurchaseClickListener(this@PurchaseAdapter, item, position))

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        return PurchaseViewHolder(
            LayoutInflater
            .from(parent.context)
            .inflate(R.layout.adapter_purchaselist, parent, false)
        )
    }

    interface SkuSelectListener {
        fun onSkuSelected(sku: String)
    }
}
