/*
 * Opens PurchaseFragment in a running HomeActivity in two ways: through the home screen's upgrade
 * button, and through a subscription link given as the launch intent. Both paths are checked
 * against the same result without Play billing. The data source reports BILLING_UNAVAILABLE and
 * not ready, the three SKU rows show no price, and Continue leaves INAPPPURCHASE false. The button
 * path then follows the terms link and checks the url argument ConditionsFragment received.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.fentalin.app.FentaLinApplication;
import com.fentalin.app.purchase.billing.BillingDataSource;
import com.fentalin.app.ui.home.HomeActivity;
import com.fentalin.firetv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import preferences.AppPreferences;

/** The purchase screen in the running app; Play's billing service is absent here, so billing is unavailable. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFragmentTest {

    private static void idle() {
        // Runs the main-looper work posted by clicks and fragment transactions before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Without Play the SKU rows get no title or price, Continue buys nothing and the app stays unpaid. */
    private static void assertNoOffers(HomeActivity home, PurchaseFragment purchase) {
        // Reaches the billing data source through the application's appContainer repository.
        BillingDataSource dataSource = ((FentaLinApplication) home.getApplication()).appContainer.getRepository().getDataSource();
        assertEquals(Integer.valueOf(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE), dataSource.getBillingSetupResult().getValue());
        assertFalse(dataSource.getBillingReady().getValue());
        RecyclerView list = purchase.binding.purchaseDetailsContainer;
        // The three rows are there even without offers; the first row's amount stays empty because
        // no price arrived.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.amount)).getText().toString());
        purchase.binding.continueButton.performClick();
        idle();
        // INAPPPURCHASE false means the Continue click bought nothing.
        assertFalse(AppPreferences.prefs.getBoolean("INAPPPURCHASE", false));
    }

    @Test
    public void upgradeButtonOnTheHomeScreenOpensIt() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        home.findViewById(R.id.upgradeToPro).performClick();
        idle();
        // The button path tags the fragment "PurchaseFragment", while the link path uses the
        // class's canonical name, so each test looks it up by its own tag.
        PurchaseFragment purchase = (PurchaseFragment) home.getSupportFragmentManager().findFragmentByTag("PurchaseFragment");
        assertNotNull(purchase);
        // Resumed, and not merely added, so the screen really reached the foreground.
        assertTrue(purchase.isResumed());
        assertNoOffers(home, purchase);

        purchase.binding.termsAndConditions.performClick();
        idle();
        ConditionsFragment terms = (ConditionsFragment) home.getSupportFragmentManager().findFragmentByTag("ConditionsFragment");
        // ConditionsFragment gets the page to show through its url argument.
        assertEquals("http://links.example/terms-of-use", terms.requireArguments().getString("url"));
    }

    @Test
    public void subscriptionLinkOpensIt() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/subscription"));
        // The link is the launch intent, so HomeActivity opens the purchase screen while it is
        // being created.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        idle();
        PurchaseFragment purchase = (PurchaseFragment) home.getSupportFragmentManager().findFragmentByTag(PurchaseFragment.class.getCanonicalName());
        assertNotNull(purchase);
        assertNoOffers(home, purchase);
    }
}
