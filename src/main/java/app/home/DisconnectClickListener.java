/*
 * Disconnects from the current renderer when the user confirms. It stops an active mirror, clears
 * the renderer, empties the purchase info and returns home, then stores ALLOWED_ON_TV as false.
 */
package app.home;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import analytics2.BillingManager;
import analytics2.Logger2;
import analytics2.MirroringState;

import model.ElementState;
import preferences.AppPreferences;

import com.fentalin.app.ui.home.HomeActivity;
import com.fentalin.app.ui.home.PurchaseViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class DisconnectClickListener implements DialogInterface.OnClickListener {
	public final HomeActivity activity;

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int n) {
		final HomeActivity activity = this.activity;
		final int ZERO_INDEX = HomeActivity.ZERO_INDEX;
		Intrinsics.checkNotNullParameter(activity, "this$0");
		Intrinsics.checkNotNullParameter(dialogInterface, "<anonymous parameter 0>");
		final LiveData playbackState = BillingManager.mirroringState;
		Log.d("HomeActivity", "user disconnects cur  playback state is "
				+ playbackState.getValue());
		// Mirroring is stopped only in the PLAYING or TRANSITIONING states. Any other state, null
		// included, goes straight on to clearing the renderer.
		if (playbackState.getValue() == MirroringState.MIRRORING_TO_TV_PLAYING
				|| playbackState.getValue() == MirroringState.MIRRORING_TO_TV_TRANSITIONING)
			activity.stopMirroringToDevice("user disconnects");
		Logger2.log("HomeActivity", "disconnecting device");
		BillingManager.setCurrentRenderer(null);
		MutableLiveData<ElementState> channel = null;
		final PurchaseViewModel homeViewModel = activity.homeViewModel;
		if (homeViewModel != null)
			channel = homeViewModel.purchaseInfo;
		// postValue hands the null to the main thread, so observers see it after this handler
		// returns.
		if (channel != null)
			channel.postValue(null);
		activity.goBackToHomePage();
		final SharedPreferences preference = AppPreferences.prefs;
		SharedPreferences.Editor editor = null;
		if (preference != null) {
			final SharedPreferences.Editor edit = preference.edit();
			if (edit != null)
				editor = edit.putBoolean("ALLOWED_ON_TV", false);
		}
		// commit writes synchronously; a null prefs or editor leaves the flag unchanged.
		if (editor != null)
			editor.commit();
	}

	public DisconnectClickListener(final HomeActivity activity) {
		this.activity = activity;
	}
}
