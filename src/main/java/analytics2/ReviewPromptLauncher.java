package analytics2;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewException;

import s8.az0;

import app.cast2.j0_2;

public final class ReviewPromptLauncher {
  public static void requestInAppReview(Context context, Activity activity) {
    // Prefers the application context, falling back to the given one when it is null.
    Context applicationContext = context.getApplicationContext();
    if (applicationContext == null) {
      applicationContext = context;
    }
    xa.d_2 reviewManager = new xa.d_2(new xa.g(applicationContext));
    xa.g reviewService = reviewManager.a;
    j0_2 logger = xa.g.c;
    logger.e("requestInAppReview (%s)", reviewService.b);
    az0 reviewTask;
    // With no a on the service, a task already failed with ReviewException is built. The same
    // callback path below then receives a failure instead of nothing.
    if (reviewService.a == null) {
      logger.c("Play Store app is either not installed or not the official version");
      ReviewException reviewException = new ReviewException();
      az0 task = new az0();
      synchronized (task.k) {
        if (!task.a) {
          task.a = true;
          task.x = reviewException;
        } else {
          throw new IllegalStateException("Task is already complete");
        }
      }
      ((ab.j_2) task.s).b(task);
      reviewTask = task;
    } else {
      ab.k_2 completionSource = new ab.k_2();
      reviewService.a.b(new xa.e_2(reviewService, completionSource, completionSource), completionSource);
      reviewTask = completionSource.a;
    }
    ReviewFlowCallback reviewFlowCallback = new ReviewFlowCallback(reviewManager, activity);
    ab.m_2 executor = ab.d_2.a;
    ((ab.j_2) reviewTask.s).a(new ab.f_2(executor, reviewFlowCallback));
    reviewTask.e();
  }
}
