package analytics2;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public final class ReviewPromptLauncher {
  public static void launch(Context context, Activity activity) {
    // Prefers the application context, falling back to the given one when it is null.
    Context applicationContext = context.getApplicationContext();
    if (applicationContext == null) {
      applicationContext = context;
    }
    ReviewManager reviewManager = ReviewManagerFactory.create(applicationContext);
    // Without the Play Store the request fails with ReviewException; the same callback then
    // receives the failure instead of nothing.
    Task<ReviewInfo> reviewTask = reviewManager.requestReviewFlow();
    ReviewFlowCallback reviewFlowCallback = new ReviewFlowCallback(reviewManager, activity);
    reviewTask.addOnCompleteListener(reviewFlowCallback);
  }
}
