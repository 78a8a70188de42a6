// Stand-in for the Play services settings cache (the Gservices client, not served): the provider's URI and the caches CrossProcessLock fills.
package settings;

import android.net.Uri;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SettingsCache {
    public static final Uri contentUri = Uri.parse("content://com.google.android.gsf.gservices");
    public static final AtomicBoolean invalidated = new AtomicBoolean();
    public static final String[] entryArray = new String[0];
    public static HashMap<String, String> stringCache;
    public static final HashMap<String, Object> secondCache = new HashMap<>();
    public static final HashMap<String, Object> thirdCache = new HashMap<>();
    public static final HashMap<String, Object> fourthCache = new HashMap<>();
    public static final HashMap<String, Object> fifthCache = new HashMap<>();
    public static Object cacheVersion;

    private SettingsCache() {
    }
}
