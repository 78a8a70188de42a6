/*
 * Handles clicks for two fragments, chosen by type. 0 means the fragment is a HomeFragment and the
 * click opens the purchase screen. Any other value means a PurchaseFragment, and the click starts
 * buying its selected SKU. A fragment of the wrong class for its type fails the cast with a
 * ClassCastException.
 */
package app.home;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fentalin.app.purchase.viewmodel.PurchaseViewModel;

import com.fentalin.firetv.R;

import kotlin.jvm.internal.Intrinsics;

import ui.PurchaseFragment;

public final class FragmentClickListener implements View.OnClickListener {
	public final int type;
	public final Fragment fragment;

	public FragmentClickListener(final Fragment fragment, final int type) {
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(final View view) {
		switch (type) {
		default: {
			final PurchaseFragment fragment = (PurchaseFragment) this.fragment;
			final int index = PurchaseFragment.DEFAULT_INDEX;
			Intrinsics.checkNotNullParameter(fragment, "this$0");
			final PurchaseViewModel viewModel = fragment.viewModel;
			// Without a view model the click does nothing. With one, a null selectedSku makes
			// checkNotNullParameter throw before the purchase flow starts.
			if (viewModel != null) {
				final androidx.fragment.app.FragmentActivity activity = fragment.requireActivity();
				Intrinsics.checkNotNullExpressionValue(activity, "requireActivity(...)");
				final String sku = fragment.selectedSku;
				Intrinsics.checkNotNullParameter(sku, "sku");
				viewModel.getPurchaseRepository().launchPurchaseFlow(activity, sku);
			}
			break;
		}
		case 0: {
			final Fragment fragment = (HomeFragment) this.fragment;
			final int index = HomeFragment.DEFAULT_INDEX;
			Intrinsics.checkNotNullParameter(fragment, "this$0");
			final PurchaseFragment purchaseFragment = new PurchaseFragment();
			final FragmentManager supportFragmentManager = fragment.requireActivity().getSupportFragmentManager();
			final androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
			transaction.add(R.id.container, purchaseFragment, "PurchaseFragment");
			// Adding to the back stack under this name lets the back button remove the
			// PurchaseFragment again.
			transaction.addToBackStack("PurchaseFragment");
			transaction.commit();
			break;
		}
		}
	}
}
