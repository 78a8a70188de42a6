/*
 * Records the outcome of the consent form and updates the fragment. When consent is given it logs
 * the status, saves CONSENTGIVEN as true and shows the banner ad. Otherwise it logs the denial and
 * saves false. Both paths then mark consent as checked and clear the fragment's initialized flag.
 */
package app.home;

import android.content.SharedPreferences;
import android.util.Log;

import consent.ConsentError;
import consent.ConsentInfo;
import consent.FormDismissListener;
import consentimpl.ConsentInfoImpl;
import kotlin.jvm.internal.Intrinsics;
import preferences.AppPreferences;

public final class ConsentResultHandler implements FormDismissListener {

    public final ConsentInfo consentInformation;

    public final HomeFragment fragment;

    public ConsentResultHandler(ConsentInfo consentInfo,HomeFragment homeFragment) {
        this.consentInformation = consentInfo;
        this.fragment = homeFragment;
    }

    @Override
    public final void onConsentUpdate(ConsentError consentError) {
        ConsentInfo consentInfo = this.consentInformation;
        HomeFragment homeFragment = this.fragment;
        int defaultIndex = HomeFragment.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        // Requires a ConsentInfoImpl; any other ConsentInfo throws ClassCastException.
        ConsentInfoImpl consentInfoImpl = (ConsentInfoImpl) consentInfo;
        if (consentInfoImpl.isConsentGiven()) {
            StringBuilder sb = new StringBuilder("setupGoogleBannerAds consent given");
            // A null consentError is allowed here; it adds the text null to the log line.
            sb.append(consentError != null ? consentError.errorCode : null);
            sb.append("consent status=");
            sb.append(consentInfoImpl.getConsentStatus());
            sb.append(", PrivacyOptionsRequirementStatus =");
            sb.append(android.support.v4.media.a_2.h(consentInfoImpl.getPrivacyOptionsStatus()));
            Log.d("HomeFragment",sb.toString());
            SharedPreferences sharedPreferences = AppPreferences.prefs;
            SharedPreferences.Editor editor = null;
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (edit != null)
                    editor = edit.putBoolean("CONSENTGIVEN",true);
            }
            if (editor != null)
                editor.commit();
            // The ad is shown after the save, even when saving was skipped.
            homeFragment.showBannerAd();
        }
        else {
            Log.d("HomeFragment", "consent denied");
            // false is written explicitly, so a true stored earlier is replaced when consent is
            // not given.
            SharedPreferences sharedPreferences = AppPreferences.prefs;
            SharedPreferences.Editor editor = null;
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (edit != null)
                    editor = edit.putBoolean("CONSENTGIVEN",false);
            }
            if (editor != null)
                editor.commit();
        }
        // Both flags are set on every path, including the errors passed in by
        // ConsentFormLoadedListener.
        homeFragment.consentChecked = true;
        homeFragment.initialized = false;
    }
}
