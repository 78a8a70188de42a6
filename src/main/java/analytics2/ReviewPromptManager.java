/*
 * Sets up Firebase Remote Config when constructed. It applies a one-hour minimum fetch interval,
 * then starts an asynchronous fetch and activate whose outcome is stored in configUpdated. The
 * constructor does not assign the static instance field.
 */
package analytics2;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public final class ReviewPromptManager {
    public static ReviewPromptManager instance;
    public boolean configUpdated = false;
    public FirebaseRemoteConfig remoteConfig;

    public ReviewPromptManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        long cacheExpiration = 3600; // 1 hour in seconds.
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // Fetches made within 3600 seconds of the last successful one reuse cached values instead
        // of contacting the server.
        settingsBuilder.setMinimumFetchIntervalInSeconds(cacheExpiration);
        FirebaseRemoteConfigSettings configSettings = settingsBuilder.build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        // Fetch remote config and activate it.
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public final void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // This is true only when activation changed the active values. A failed task
                    // leaves the field false, and the field is set some time after the constructor
                    // has returned.
                    configUpdated = task.getResult().booleanValue();
                    Log.d("FirebaseConfig", "Config params updated: " + configUpdated);
                }
            }
        });
    }
}
