/*
 * Settings source contract whose getters may all return null; fetchSettings suspends.
 */
package sessions.settings

import kotlin.time.Duration

interface SettingsCacheSource {
    fun isReady(): Boolean?
    fun getDataFlow(): Duration?
    fun getTimestamp(): Double?
    suspend fun fetchSettings()
}
