package com.fentalin.catalog

/**
 * One entry of the other-apps lists: its name, icon and link (a Play Store package name for
 * Android entries, a web or App Store link for Mac and iOS ones).
 */
data class AppInfo(val name: String, val icon: Int, val link: String?, val description: String?) {
    /** The Android entries' link is their package name. */
    @JvmField val packageName: String? = link
}
