package app.purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fentalin.app.FentaLinApplication;
import com.fentalin.app.ui.home.HomeActivity;
import com.fentalin.app.purchase.billing.BillingDataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRepositoryTest {

    private static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    }

    private static List<Purchase> purchaseOf(String sku) throws Exception {
        return purchaseOf(sku, 0);
    }

    private static List<Purchase> purchaseOf(String sku, int state) throws Exception {
        List<Purchase> list = new ArrayList<>();
        list.add(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state + ",\"acknowledged\":true,\"purchaseToken\":\"t-" + sku + "\"}", "sig"));
        return list;
    }

    private static boolean paid() {
        return AppPreferences.prefs.getBoolean("INAPPPURCHASE", false);
    }

    private static void waitForPaid(boolean expected) throws InterruptedException {
        for (int i = 0; i < 500 && paid() != expected; i++) {
            Thread.sleep(20);
        }
    }

    /** The collector, handed purchased SKU lists: only the app's own SKUs set INAPPPURCHASE. */
    @Test
    public void collectorSetsPurchaseFlagOnlyForItsSkus() throws Exception {
        PurchaseRepository repository = ((FentaLinApplication) RuntimeEnvironment.getApplication()).appContainer.getRepository();
        PurchaseListCollector collector = new PurchaseListCollector(repository);
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> collector.emit(Arrays.asList("some.other.sku"), cont));
        assertFalse(paid());
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> collector.emit(Arrays.asList("some.other.sku", "mffirepro001nt"), cont));
        assertTrue(paid());
    }

    /** The home screen follows the purchases: INAPPPURCHASE is cleared once no SKU holds a purchase (here it turns pending). */
    @Test
    public void homeScreenClearsPurchaseFlagWhenNoPurchaseIsHeld() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BillingDataSource dataSource = ((FentaLinApplication) home.getApplication()).appContainer.getRepository().getDataSource();
        dataSource.onPurchasesUpdated(ok(), purchaseOf("mffirepro002nt"));
        waitForPaid(true);
        assertTrue(paid());
        shadowOf(Looper.getMainLooper()).idle();
        dataSource.onPurchasesUpdated(ok(), purchaseOf("mffirepro002nt", 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(paid());
    }
}
