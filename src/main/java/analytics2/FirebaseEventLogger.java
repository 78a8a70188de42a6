/*
 * Sends events to FirebaseAnalytics through a static instance that callers must assign first;
 * until then every static call returns without logging anything. Each logEvent call records an
 * app_open event and then the event named for keyCode, both with the same bundle.
 */
package analytics2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import events.EventNames;

public final class FirebaseEventLogger {
    public static FirebaseEventLogger instance;
    public FirebaseAnalytics analytics;

    public FirebaseEventLogger(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /** Logs "app_open" once the instance is set; SplashScreen calls it at each start. */
    public static void track() {
        if (instance != null) {
            instance.analytics.logEvent("app_open", null);
        }
    }

    public static void logEvent(Bundle logAction, final int keyCode) {
        if (instance == null) {
            return;
        }
        Log.d("FirebaseEventLogger", "logInFireBase: " + EventNames.nameOf(keyCode));
        instance.analytics.logEvent("app_open", logAction);
        instance.analytics.logEvent(EventNames.nameOf(keyCode), logAction);
    }
}
