package com.fentalin.app.purchase.flow

import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.mapNotNull

/** The product's description, once Play has returned its details. */
class SubtitleFlow(private val details: Flow<ProductDetails?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        details.mapNotNull { it?.description }.collect(collector)
    }
}
