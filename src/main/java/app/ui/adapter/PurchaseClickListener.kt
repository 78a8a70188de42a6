package app.ui.adapter

import android.view.View
import com.fentalin.app.purchase.model.PurchaseItem

/** Selects the clicked row's SKU in the adapter and tells its listener. */
class PurchaseClickListener(
    private val adapter: PurchaseAdapter,
    private val item: PurchaseItem,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.selectedSku = item.sku
        // Every row is redrawn, so the row selected before loses its mark.
        adapter.notifyDataSetChanged()
        adapter.listener?.onSkuSelected(item.sku)
    }
}
