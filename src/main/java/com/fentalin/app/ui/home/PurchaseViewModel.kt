package com.fentalin.app.ui.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import model.ElementState
import app.purchase.PurchaseRepository

class PurchaseViewModel(repository: PurchaseRepository) : ViewModel() {

    private val _purchaseInfo = MutableLiveData<ElementState>()
    // public LiveData by which the activity can observe the _purchaseInfo LiveData when it wants
    @JvmField val purchaseInfo: MutableLiveData<ElementState> = _purchaseInfo

    private val _purchasefLAG = MutableLiveData<Boolean>()
    // public LiveData by which the activity can observe the _purchasefLAG LiveData when it wants
    val purchaseFlag: MutableLiveData<Boolean> = _purchasefLAG

    /**
     * Must run on the main thread, since it sets LiveData.value directly.
     */
    fun setPurchaseFlag(flag: Boolean) {
        _purchasefLAG.value = flag
    }


    /**
     * Builds PurchaseViewModel with the given repository; any other requested class is rejected
     * with IllegalArgumentException.
     */
    class PurchaseViewModelFactory(private val repository: PurchaseRepository) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // isAssignableFrom also accepts ViewModel supertypes, so the unchecked cast to T holds
            // for them too.
            if (modelClass.isAssignableFrom(PurchaseViewModel::class.java)) {
                return PurchaseViewModel(repository) as T
            }
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
