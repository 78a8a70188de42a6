package com.fentalin.app.purchase.flow

import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.mapNotNull

/** The product's formatted price (a subscription's first pricing phase), once Play has returned its details. */
class AmountFlow(private val details: Flow<ProductDetails?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        details.mapNotNull {
            it?.oneTimePurchaseOfferDetails?.formattedPrice
                ?: it?.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
        }.collect(collector)
    }
}
