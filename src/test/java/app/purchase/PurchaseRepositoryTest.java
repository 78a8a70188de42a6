package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fentalin.app.FentaLinApplication;
import com.fentalin.app.purchase.billing.BillingDataSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRepositoryTest {

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    private static List<Purchase> purchaseOf(String sku) throws Exception {
        List<Purchase> list = new ArrayList<>();
        list.add(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"acknowledged\":true,\"purchaseToken\":\"t-" + sku + "\"}", "sig"));
        return list;
    }

    private static boolean paid() {
        return AppPreferences.prefs.getBoolean("INAPPPURCHASE", false);
    }

    private static void waitForPaid(boolean expected) throws InterruptedException {
        for (int i = 0; i < 100 && paid() != expected; i++) {
            Thread.sleep(20);
        }
    }

    /** Without Play's billing service billing is not ready and the app is unpaid. */
    @Test
    public void billingUnavailableWithoutPlayLeavesAppUnpaid() {
        PurchaseRepository repository = ((FentaLinApplication) RuntimeEnvironment.getApplication()).appContainer.getRepository();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(repository.isBillingReady());
        assertEquals(Integer.valueOf(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), repository.getDataSource().getBillingSetupResult().getValue());
        assertFalse(repository.isQueryComplete());
        assertFalse(paid());
    }

    /** A purchase a test hands the data source reaches the collector: only the app's SKUs set INAPPPURCHASE. */
    @Test
    public void collectorSetsPurchaseFlagOnlyForItsSkus() throws Exception {
        PurchaseRepository repository = ((FentaLinApplication) RuntimeEnvironment.getApplication()).appContainer.getRepository();
        BillingDataSource dataSource = repository.getDataSource();
        dataSource.onPurchasesUpdated(ok(), purchaseOf("some.other.sku"));
        waitForPaid(true);
        assertFalse(paid());
        dataSource.onPurchasesUpdated(ok(), purchaseOf("mffirepro003"));
        waitForPaid(true);
        assertTrue(paid());
    }
}
