package analytics2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;

import app.home.HomeFragment;

import preferences.AppPreferences;

/**
 * The types of primary and secondary depend on the callback used: onConsentFormDismissed expects
 * ConsentInformation and HomeFragment, onComplete expects ReviewManager and Activity. Any other pair
 * fails with ClassCastException.
 */
public final class ReviewFlowCallback implements OnCompleteListener<ReviewInfo>, ConsentForm.OnConsentFormDismissedListener {
  public final Object primary;
  public final Object secondary;

  public ReviewFlowCallback(Object obj, Object obj2) {
    this.primary = obj;
    this.secondary = obj2;
  }

  @Override
  public final void onConsentFormDismissed(FormError formError) {
    ConsentInformation consentInformation = (ConsentInformation) this.primary;
    HomeFragment homeFragment = (HomeFragment) this.secondary;
    int i = HomeFragment.DEFAULT_INDEX;
    Logger2.log("HomeFragment", "consent load error = " + (formError == null ? "none" : formError.getErrorCode()) + "consent status=" + consentInformation.getConsentStatus());
    // Runs only when consentInformation.canRequestAds() is true. The flag is stored only if preferences exist,
    // but the banner is shown either way.
    if (consentInformation.canRequestAds()) {
      Log.d("HomeFragment", "setupGoogleBannerAds consent given" + (formError == null ? "none" : formError.getErrorCode()) + "consent status=" + consentInformation.getConsentStatus() + ", PrivacyOptionsRequirementStatus =" + consentInformation.getPrivacyOptionsRequirementStatus());
      SharedPreferences sharedPreferences = AppPreferences.prefs;
      android.content.SharedPreferences.Editor editor = null;
      SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
      if (edit != null) {
        editor = edit.putBoolean("CONSENTGIVEN", true);
      }
      if (editor != null) {
        editor.commit();
      }
      homeFragment.loadAd();
    }
  }

  @Override
  public final void onComplete(Task<ReviewInfo> task) {
    ReviewManager reviewManager = (ReviewManager) this.primary;
    Activity activity = (Activity) this.secondary;
    if (task.isSuccessful()) {
      ReviewInfo reviewInfo = task.getResult();
      Logger2.log("GoogleAppstoreReview", reviewInfo.toString());
      // Play shows its review dialog over the activity, or nothing when the user was asked lately.
      reviewManager.launchReviewFlow(activity, reviewInfo);
      return;
    }
    // A failed review request is only logged.
    Logger2.log("GoogleAppstoreReview", "review error " + task.getException().toString());
  }
}
