package analytics2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;

import s8.az0;

import app.home.HomeFragment;

import preferences.AppPreferences;

import y8.d1_2;

/**
 * The types of primary and secondary depend on the callback used: a expects d1_2 and HomeFragment,
 * b expects xa.d_2 and Activity. Any other pair fails with ClassCastException.
 */
public final class ReviewFlowCallback implements ab.a_2, bb.e_2 {
  public final Object primary;
  public final Object secondary;

  public ReviewFlowCallback(Object obj, Object obj2) {
    this.primary = obj;
    this.secondary = obj2;
  }

  @Override
  public final void a(bb.d_2 formError) {
    d1_2 consentInformation = (d1_2) this.primary;
    HomeFragment homeFragment = (HomeFragment) this.secondary;
    int i = HomeFragment.DEFAULT_INDEX;
    Logger2.log("HomeFragment", "consent load error = " + formError.a + "consent status=" + consentInformation.b());
    // Runs only when consentInformation.a() is true. The flag is stored only if preferences exist,
    // but the banner is shown either way.
    if (consentInformation.a()) {
      Log.d("HomeFragment", "setupGoogleBannerAds consent given" + formError.a + "consent status=" + consentInformation.b() + ", PrivacyOptionsRequirementStatus =" + android.support.v4.media.a_2.h(consentInformation.c()));
      SharedPreferences sharedPreferences = AppPreferences.prefs;
      android.content.SharedPreferences.Editor editor = null;
      SharedPreferences.Editor edit = sharedPreferences == null ? null : sharedPreferences.edit();
      if (edit != null) {
        editor = edit.putBoolean("CONSENTGIVEN", true);
      }
      if (editor != null) {
        editor.commit();
      }
      homeFragment.showBannerAd();
    }
  }

  @Override
  public final void b(az0 task) {
    xa.d_2 reviewManager = (xa.d_2) this.primary;
    Activity activity = (Activity) this.secondary;
    if (task.d()) {
      ReviewInfo reviewInfo = (ReviewInfo) task.c();
      Logger2.log("GoogleAppstoreReview", reviewInfo.toString());
      // When reviewInfo.b() is true, no dialog is started. Instead a new task completed with a
      // null result is passed to its s.
      if (reviewInfo.b()) {
        az0 task2 = new az0();
        synchronized (task2.k) {
          if (!task2.a) {
            task2.a = true;
            task2.u = null;
          } else {
            throw new IllegalStateException("Task is already complete");
          }
        }
        ((ab.j_2) task2.s).b(task2);
        return;
      }
      Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
      intent.putExtra("confirmation_intent", reviewInfo.a());
      // Carries the current system UI visibility so the wrapper activity can keep the same flags.
      intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
      ab.k_2 completionSource = new ab.k_2();
      intent.putExtra("result_receiver", new xa.c_2(reviewManager.b, completionSource));
      activity.startActivity(intent);
      return;
    }
    // A failed review request is only logged.
    Logger2.log("GoogleAppstoreReview", "review error " + task.a().toString());
  }
}
