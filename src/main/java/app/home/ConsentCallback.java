/*
 * Serves two unrelated callbacks through two untyped fields, which mean different things depending
 * on the method called. onConsentStatus treats them as a ConsentInfo and a HomeFragment. When
 * consent is given it logs the status, saves CONSENTGIVEN as true and shows the banner ad;
 * otherwise it does nothing. fetchConfig casts them to the Remote Config internal type and a Map
 * and returns that object's result.
 */
package app.home;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;

import consent.ConsentError;
import consent.ConsentInfo;
import consentimpl.ConsentInfoImpl;
import kotlin.jvm.internal.Intrinsics;
import preferences.AppPreferences;
import tasks.PendingTask;
import tasks.TaskContinuation;

public final class ConsentCallback implements ConsentInfo.ResultListener, TaskContinuation {

    public final Object owner;

    public final Object argument;

    public ConsentCallback(Object obj, Object obj2) {
        this.owner = obj;
        this.argument = obj2;
    }

    /**
     * consentError must not be null here, because its errorCode is read without a check.
     */
    public final void onConsentStatus(ConsentError consentError) {
        ConsentInfo consentInfo = (ConsentInfo) this.owner;
        HomeFragment homeFragment = (HomeFragment) this.argument;

        int defaultIndex = HomeFragment.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        // The cast requires the ConsentInfo to be a ConsentInfoImpl; any other type throws
        // ClassCastException.
        ConsentInfoImpl consentInfoImpl = (ConsentInfoImpl) consentInfo;
        if (consentInfoImpl.isConsentGiven()) {
            StringBuilder sb = new StringBuilder("setupGoogleBannerAds consent given");
            sb.append(consentError.errorCode);
            sb.append("consent status=");
            sb.append(consentInfoImpl.getConsentStatus());
            sb.append(", PrivacyOptionsRequirementStatus =");
            sb.append(android.support.v4.media.a_2.h(consentInfoImpl.getPrivacyOptionsStatus()));
            Log.d("HomeFragment",sb.toString());
            // If prefs or the editor is null, saving is skipped, but the banner ad is still shown.
            SharedPreferences sharedPreferences = AppPreferences.prefs;
            SharedPreferences.Editor editor = null;
            if (sharedPreferences != null) {
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if (edit != null)
                    editor = edit.putBoolean("CONSENTGIVEN",true);
            }
            if (editor != null)
                editor.commit();
            homeFragment.showBannerAd();
        }
    }

    @Override
    public final Object fetchConfig(PendingTask task) {
        com.google.firebase.remoteconfig.internal.b_2 fetchHandler = (com.google.firebase.remoteconfig.internal.b_2) this.owner;
        Map configsfetchedTemplateVersionNumbers = (Map) this.argument;
        int[] backoffDurations = com.google.firebase.remoteconfig.internal.b_2.j;

        // Passes 0L as the first argument, along with the task and the map, and returns the result
        // unchanged.
        return fetchHandler.b(0L, task, configsfetchedTemplateVersionNumbers);
    }
}
