package com.fentalin.app.purchase.billing

import android.app.Application
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * The app's side of Play's billing service (the host): connects, fetches the product details of
 * the SKUs, launches purchases and reports purchased SKUs on purchaseFlow. Where Play's billing
 * service is absent the connection fails, billing stays not ready and nothing is purchased.
 */
class BillingDataSource(
    application: Application,
    val coroutineScope: CoroutineScope,
    private val inAppSkus: Array<String>,
    private val subscriptionSkus: Array<String>
) : PurchasesUpdatedListener, BillingClientStateListener {

    enum class SkuState { SKU_STATE_UNPURCHASED, SKU_STATE_PENDING, SKU_STATE_PURCHASED, SKU_STATE_PURCHASED_AND_ACKNOWLEDGED }

    private val allSkus = (inAppSkus + subscriptionSkus).distinct()

    private val billingClient: BillingClient = BillingClient.newBuilder(application)
        .setListener(this)
        .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
        .build()

    /** Response code of the last connection attempt; BILLING_UNAVAILABLE where Play is absent. */
    val billingSetupResult = MutableLiveData<Int>()
    val billingReady = MutableStateFlow(false)
    val gotQueryResults = MutableLiveData<Boolean>()
    /** Set once the product details came back, so the purchase page has something to sell. */
    val canGoToPurchasePage = MutableLiveData<Boolean>()

    val skuPurchaseStates: Map<String, MutableStateFlow<SkuState>> =
        allSkus.associateWith { MutableStateFlow(SkuState.SKU_STATE_UNPURCHASED) }
    val skuPurchases: Map<String, MutableStateFlow<Purchase?>> = allSkus.associateWith { MutableStateFlow<Purchase?>(null) }
    val skuDetailsMap: Map<String, MutableStateFlow<ProductDetails?>> = allSkus.associateWith { MutableStateFlow<ProductDetails?>(null) }

    private val newPurchases = MutableSharedFlow<List<String>>(extraBufferCapacity = 8)
    /** The SKUs of each new purchase. */
    val purchaseFlow: Flow<List<String>> = newPurchases

    init {
        billingClient.startConnection(this)
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d(TAG, "onBillingSetupFinished: ${billingResult.responseCode} ${billingResult.debugMessage}")
        billingSetupResult.postValue(billingResult.responseCode)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            billingReady.value = true
            queryProductDetails()
            coroutineScope.launch { refreshPurchases() }
        }
    }

    override fun onBillingServiceDisconnected() {
        billingReady.value = false
    }

    private fun queryProductDetails() {
        for ((type, skus) in listOf(BillingClient.ProductType.INAPP to inAppSkus, BillingClient.ProductType.SUBS to subscriptionSkus)) {
            if (skus.isEmpty()) continue
            val products = skus.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build() }
            billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, detailsList ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    for (details in detailsList) {
                        skuDetailsMap[details.productId]?.value = details
                    }
                    gotQueryResults.postValue(true)
                    canGoToPurchasePage.postValue(true)
                } else {
                    Log.e(TAG, "product details: ${result.responseCode} ${result.debugMessage}")
                }
            }
        }
    }

    /** Asks Play for the purchases it holds and updates each SKU's state; nothing when billing is not ready. */
    suspend fun refreshPurchases() {
        if (!billingReady.value) return
        for (type in listOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)) {
            val purchases = suspendCancellableCoroutine<List<Purchase>?> { cont ->
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { result, list ->
                    cont.resume(if (result.responseCode == BillingClient.BillingResponseCode.OK) list else null)
                }
            } ?: continue
            val skus = if (type == BillingClient.ProductType.INAPP) inAppSkus else subscriptionSkus
            processPurchases(purchases, skus.toList())
        }
    }

    /** Play's report of the purchases a billing flow made. */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d(TAG, "onPurchasesUpdated: ${billingResult.responseCode} ${billingResult.debugMessage}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            processPurchases(purchases, null)
            for (purchase in purchases) {
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    newPurchases.tryEmit(purchase.products)
                }
            }
        }
    }

    /** Sets each purchased SKU's state; SKUs in skusToUpdate that Play no longer lists go back to unpurchased. */
    private fun processPurchases(purchases: List<Purchase>, skusToUpdate: List<String>?) {
        val seen = HashSet<String>()
        for (purchase in purchases) {
            for (sku in purchase.products) {
                val state = skuPurchaseStates[sku] ?: continue
                seen.add(sku)
                state.value = when {
                    purchase.purchaseState == Purchase.PurchaseState.PENDING -> SkuState.SKU_STATE_PENDING
                    purchase.purchaseState != Purchase.PurchaseState.PURCHASED -> SkuState.SKU_STATE_UNPURCHASED
                    purchase.isAcknowledged -> SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
                    else -> SkuState.SKU_STATE_PURCHASED
                }
                skuPurchases[sku]?.value = if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) purchase else null
            }
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                acknowledge(purchase)
            }
        }
        skusToUpdate?.filterNot { it in seen }?.forEach {
            skuPurchaseStates[it]?.value = SkuState.SKU_STATE_UNPURCHASED
            skuPurchases[it]?.value = null
        }
    }

    private fun acknowledge(purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        billingClient.acknowledgePurchase(params) { result ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                for (sku in purchase.products) {
                    skuPurchaseStates[sku]?.value = SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED
                }
            }
        }
    }

    fun launchBillingFlow(activity: FragmentActivity, sku: String) {
        launchUpgradeFlow(activity, sku, null)
    }

    /** Buys sku; a held subscription to oldSku is replaced by it. */
    fun launchUpgradeFlow(activity: FragmentActivity, sku: String, oldSku: String?) {
        val details = skuDetailsMap[sku]?.value
        if (details == null) {
            Log.e(TAG, "No product details for $sku; billing ready: ${billingReady.value}")
            return
        }
        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        details.subscriptionOfferDetails?.firstOrNull()?.let { productParams.setOfferToken(it.offerToken) }
        val flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productParams.build()))
        val oldPurchase = oldSku?.let { skuPurchases[it]?.value }
        if (oldPurchase != null) {
            flowParams.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder().setOldPurchaseToken(oldPurchase.purchaseToken).build()
            )
        }
        val result = billingClient.launchBillingFlow(activity, flowParams.build())
        Log.d(TAG, "launchBillingFlow: ${result.responseCode} ${result.debugMessage}")
    }

    /** The result of the activity a billing flow returned to (request code 2): purchases are read again. */
    fun onActivityResult(resultCode: Int) {
        Log.d(TAG, "onActivityResult: $resultCode")
        coroutineScope.launch { refreshPurchases() }
    }

    companion object {
        private const val TAG = "BillingDataSource"
    }
}
