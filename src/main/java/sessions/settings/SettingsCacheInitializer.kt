/*
 * Seeds the cache once from its DataStore, suspending until the first snapshot arrives.
 */
package sessions.settings

import kotlinx.coroutines.flow.first

class SettingsCacheInitializer(private val cache: SettingsCache) {
    suspend fun initialize() {
        val preferences = cache.dataStore.data.first()
        cache.update(preferences.toPreferences())
    }
}
