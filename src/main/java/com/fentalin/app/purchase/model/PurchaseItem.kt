package com.fentalin.app.purchase.model

/** One row of the purchase list: the SKU it sells. */
data class PurchaseItem(val sku: String)
