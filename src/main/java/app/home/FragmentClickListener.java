package app.home;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.h0_2;

import app.billing.BillingViewModel;

import com.fentalin.firetv.R;

import kotlin.jvm.internal.Intrinsics;

import ui.PurchaseFragment;

/**
 * Type 0 expects a HomeFragment and opens PurchaseFragment. Any other type expects a
 * PurchaseFragment and starts its purchase. A mismatched fragment throws ClassCastException.
 */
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
			final BillingViewModel viewModel = fragment.viewModel;
			// Without a view model the click does nothing.
			if (viewModel != null) {
				final androidx.fragment.app.u_2 activity = fragment.requireActivity();
				Intrinsics.checkNotNullExpressionValue(activity, "requireActivity(...)");
				final String sku = fragment.sku;
				Intrinsics.checkNotNullParameter(sku, "sku");
				viewModel.purchaser.purchase(activity, sku);
			}
			break;
		}
		case 0: {
			final Fragment fragment = (HomeFragment) this.fragment;
			final int index = HomeFragment.DEFAULT_INDEX;
			Intrinsics.checkNotNullParameter(fragment, "this$0");
			final PurchaseFragment purchaseFragment = new PurchaseFragment();
			final h0_2 supportFragmentManager = fragment.requireActivity().getSupportFragmentManager();
			final androidx.fragment.app.b_2 transaction = new androidx.fragment.app.b_2(supportFragmentManager);
			transaction.e(R.id.container, purchaseFragment, "PurchaseFragment");
			transaction.c("PurchaseFragment");
			transaction.g();
			break;
		}
		}
	}
}
