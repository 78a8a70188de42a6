// Stand-in for the Play services settings observer (the Gservices client, not served): a change marks the cache stale.
package settings;

import android.database.ContentObserver;

public final class SettingsObserver extends ContentObserver {
    public SettingsObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        SettingsCache.invalidated.set(true);
    }
}
