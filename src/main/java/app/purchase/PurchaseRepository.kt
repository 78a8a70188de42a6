package app.purchase

import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.billing.DlnaRenderer
import com.android.billingclient.api.Purchase
import com.fentalin.app.purchase.billing.BillingDataSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * This class keeps track of the current upgrade products and performs purchases.
 */
class PurchaseRepository(val billingDataSource: BillingDataSource) {

    /**
     * This scope is used to kick off coroutines that need to live for the life of the app.
     */
    val scope: CoroutineScope = GlobalScope

    /**
     * This flow has string resources emitted whenever a purchase is recognized.
     */
    val purchaseChannel: MutableSharedFlow<Int> = MutableSharedFlow()

    /**
     * Starts at construction and runs in GlobalScope, so collection outlives any screen and is
     * never cancelled here.
     */
    init {
        // observe the purchased SKUs reported by the billing data source
        scope.launch {
            try {
                // Each emitted SKU list goes through PurchaseListCollector, which unlocks premium.
                billingDataSource.purchaseFlow.collect(PurchaseListCollector(this@PurchaseRepository))
            } catch (e: Throwable) {
                // any failure just ends the collection
            }
            // Reached after normal completion and after any caught exception alike.
            Log.d(TAG, "Collection complete")
            Log.d(TAG, "Collection Coroutine Scope Exited")
        }
    }

    /**
     * This method launches the billing flow when a new purchase is pressed.
     */
    fun launchPurchaseFlow(activity: FragmentActivity, sku: String) {
        // The two NT SKUs replace each other, e.g. buying mffirepro001nt replaces mffirepro002nt;
        // the promo SKU maps to itself, so it too goes through the upgrade flow.
        val oldSku: String? = when (sku) {
            "mffirepro001nt" -> "mffirepro002nt"
            "mffirepro002nt" -> "mffirepro001nt"
            "mffirepro004ntpromo" -> "mffirepro004ntpromo"
            else -> null
        }
        val upgradeOrDowngrade: Boolean = oldSku != null
        if (!upgradeOrDowngrade) {
            billingDataSource.launchBillingFlow(activity, sku)
        } else {
            billingDataSource.launchUpgradeFlow(activity, sku, oldSku)
        }
    }
    /**
     * This method returns if the query is complete
     */
    fun isQueryComplete(): Boolean {
        // Treated as false while the query-results value is still null.
        val gotQueryResults = billingDataSource.gotQueryResults.value?:false
        Log.d("BillingDataSource:","gotQueryResults = $gotQueryResults")
        return gotQueryResults
    }
    /**
     * This method returns a wrapper around the purchase state
     * of the sku passed as a parameter.
     */
    fun isPurchased(sku: String): DlnaRenderer {
        // Throws NullPointerException for a SKU with no known purchase state.
        val isPurchased = billingDataSource.skuPurchaseStates[sku]!!
        Log.d("BillingDataSource:","isPurchased $sku val ${isPurchased.value}")
        return DlnaRenderer(isPurchased)
    }
    /**
     * This method launches a refresh of the purchases.
     */
    fun queryPurchases() {
        // Runs in the data source's own scope, so the call returns before the refresh finishes.
        billingDataSource.coroutineScope.launch { billingDataSource.refreshPurchases() }
    }

    /** The billing data source under the names the home and onboarding screens use. */
    val dataSource: BillingDataSource get() = billingDataSource
    val billingSource: BillingDataSource get() = billingDataSource

    /** Reads the purchases again (the home screen on Wi-Fi and on resume). */
    fun refresh() = queryPurchases()
    fun fetchPromos() = queryPurchases()

    /** True once Play's billing service is connected; false where it is absent. */
    fun isBillingReady(): Boolean = billingDataSource.billingReady.value

    /** True once the store returned this app's products, so an upgrade can be offered. */
    fun isAppInFireTV(): Boolean = isQueryComplete()

    /** The purchase that holds sku, or null while it is not purchased. */
    fun observePromo(sku: String): Flow<Purchase?> = billingDataSource.skuPurchases[sku]!!

    companion object {
        val TAG: String? = PurchaseRepository::class.simpleName

        /**
         * PROMO_SKUS' one entry also appears in NT_SKUS.
         */
        val PREMIUM_SKUS = arrayOf("mffirepro003")
        val PROMO_SKUS = arrayOf("mffirepro004ntpromo")
        val NT_SKUS = arrayOf("mffirepro001nt", "mffirepro002nt", "mffirepro004ntpromo")
        val EMPTY_SKUS = arrayOf<String>()
    }
}
