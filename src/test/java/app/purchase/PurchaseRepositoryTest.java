package app.purchase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.fentalin.app.FentaLinApplication;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRepositoryTest {

    private static boolean paid() {
        return AppPreferences.prefs.getBoolean("INAPPPURCHASE", false);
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
}
