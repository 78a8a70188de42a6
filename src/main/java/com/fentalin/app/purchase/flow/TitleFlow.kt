package com.fentalin.app.purchase.flow

import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.mapNotNull

/** The product's title, once Play has returned its details. */
class TitleFlow(private val details: Flow<ProductDetails?>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        details.mapNotNull { it?.title }.collect(collector)
    }
}
