package com.fentalin.app

import android.app.Application
import analytics2.BillingManager
import analytics2.Logger2
import app.purchase.PurchaseRepository
import com.fentalin.app.purchase.billing.BillingDataSource
import kotlinx.coroutines.GlobalScope
import preferences.AppPreferences

/** Sets up the preferences and the file log at start, and holds the app container the screens reach. */
class FentaLinApplication : Application() {
    lateinit var appContainer: AppContainer

    override fun onCreate() {
        super.onCreate()
        BillingManager.context = this
        AppPreferences.prefs = getSharedPreferences(packageName + "_preferences", MODE_PRIVATE)
        if (Logger2.instance == null) {
            Logger2.instance = Logger2(this)
        }
        appContainer = AppContainer(this)
    }

    /** The app's shared objects; the purchase repository (repository) joins it with the billing source. */
    class AppContainer(application: Application) {
        val repository = PurchaseRepository(
            BillingDataSource(application, GlobalScope, PurchaseRepository.PREMIUM_SKUS, PurchaseRepository.NT_SKUS)
        )
    }
}
