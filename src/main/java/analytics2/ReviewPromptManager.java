package analytics2;

import android.util.Log;

import b7.o_2;

import java.util.HashMap;
import java.util.concurrent.Executor;

import nb.p_2;

/**
 * Applies remote config settings and starts one fetch when constructed. configUpdated reports the
 * fetch result.
 */
public final class ReviewPromptManager {
    public static ReviewPromptManager instance;
    public boolean configUpdated = false;
    public qc.f_2 remoteConfig;

    public ReviewPromptManager() {
        fb.e_2 firebaseApp = fb.e_2.b();
        firebaseApp.a();
        remoteConfig = firebaseApp.d.a(qc.j_2.class).c();

        long cacheExpiration = 3600; // 1 hour in seconds.
        qc.g.a_2 settingsBuilder = new qc.g.a_2();
        settingsBuilder.a = cacheExpiration;
        qc.g configSettings = new qc.g(settingsBuilder);
        Executor executor = remoteConfig.b;
        i9.j_2.c(new qc.d_2(remoteConfig, configSettings), executor);

        // Fetch remote config and activate it.
        com.google.firebase.remoteconfig.internal.b_2 fetchHandler = remoteConfig.e;
        // Uses the stored minimum fetch interval, falling back to b_2.i when none is stored.
        long minimumFetchInterval = fetchHandler.g.a.getLong("minimum_fetch_interval_in_seconds",
                com.google.firebase.remoteconfig.internal.b_2.i);
        HashMap headers = new HashMap<>(fetchHandler.h);
        headers.put("X-Firebase-RC-Fetch-Type", "BASE/1");
        fetchHandler.e.b().j(fetchHandler.c, new rc.h_2(fetchHandler, minimumFetchInterval, headers))
                .p(p_2.INSTANCE, new androidx.recyclerview.widget.b_2())
                .p(remoteConfig.b, new o_2(remoteConfig)).b(new i9.c_2<Boolean>() {
            @Override
            public final void onComplete(i9.g<Boolean> task) {
                // configUpdated changes only on success. It stays false until the task completes
                // and after a failure.
                if (task.o()) {
                    configUpdated = task.l().booleanValue();
                    Log.d("FirebaseConfig", "Config params updated: " + configUpdated);
                }
            }
        });
    }
}
