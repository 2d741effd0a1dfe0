// Stand-in for the old Fabric Crashlytics SDK, which is no longer served: it keeps the custom keys
// that crash reports would carry, in memory, and sends nothing.
package com.crashlytics.android

object Crashlytics {
    private val keys = HashMap<String, String?>()

    @JvmStatic
    fun setString(key: String, value: String?) {
        keys[key] = value
    }
}
