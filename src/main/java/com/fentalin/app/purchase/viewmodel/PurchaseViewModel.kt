package com.fentalin.app.purchase.viewmodel

import androidx.lifecycle.ViewModel
import app.purchase.PurchaseRepository

/** The purchase screen's view model: the SKU texts and the purchase go through its repository. */
class PurchaseViewModel(val purchaseRepository: PurchaseRepository) : ViewModel()
