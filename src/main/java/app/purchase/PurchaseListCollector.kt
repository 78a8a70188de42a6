/*
 * Receives each list of purchased SKUs and, for every recognised SKU, publishes the premium-member
 * string resource, stores a true purchase flag in preferences and logs it; three of the SKUs first
 * trigger a purchase refresh.
 */
package app.purchase

import analytics2.Logger2
import preferences.AppPreferences
import com.fentalin.firetv.R
import kotlinx.coroutines.flow.FlowCollector

/**
 * This class unlocks the premium membership for the purchased SKUs it collects.
 */
class PurchaseListCollector(private val repository: PurchaseRepository) :
    FlowCollector<List<String>>{

    override suspend fun emit(skuList: List<String>) {
        for (sku in skuList) {
            when (sku) {
                "mffirepro003" -> {
                    markPurchased()

                }
                "mffirepro004ntpromo", "mffirepro001nt", "mffirepro002nt" -> {
                    // Runs for each matching SKU in the list, so a list with two of these SKUs
                    // refreshes twice.
                    repository.billingDataSource.refreshPurchases()
                    markPurchased()

                }

                else -> {
                }
            }
        }
    }
        private suspend fun markPurchased(){
            repository.purchaseChannel.emit(R.string.premium_member)
            val prefs = AppPreferences.prefs
            prefs?.edit()?.putBoolean("INAPPPURCHASE", true)?.commit()
            Logger2.log(PurchaseRepository.TAG, " ProductPurchased = true")
        }
}
