package analytics2;

import a9.x1_2;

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

    /**
     * Does nothing until instance is set. Otherwise every call logs two events, "app_open" and the
     * name for keyCode, both with logAction.
     */
    public static void logEvent(Bundle logAction, final int keyCode) {
        if (instance == null) {
            return;
        }
        Log.d("FirebaseEventLogger", "logInFireBase: " + EventNames.nameOf(keyCode));
        instance.analytics.a.b(new x1_2(instance.analytics.a, null, "app_open", logAction, false));
        instance.analytics.a.b(new x1_2(instance.analytics.a, null, EventNames.nameOf(keyCode), logAction, false));
    }
}
