/*
 * Wraps the app's private preferences file behind typed reads and writes. Each call looks the file
 * up through the Taxibeat singleton, so it works only after Taxibeat.onCreate has run. Writes use
 * apply, which updates the in-memory values at once and saves to disk in the background.
 */
package co.ralbelix.common.data.repository.SharedPreferences

import android.content.Context
import android.content.SharedPreferences
import co.ralbelix.common.presentation.components.Taxibeat

/**
 * The app's one preferences file. Doubles are kept as their raw long bits, so a double written here
 * reads back exactly.
 */
open class SharedPrefsRepository {

    private val preferences: SharedPreferences
        get() = Taxibeat.getInstance().getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE)

    /**
     * A null value removes the key, so a later readString returns null.
     */
    fun writeToPreferences(key: String, value: String?) = preferences.edit().putString(key, value).apply()

    fun writeToPreferences(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()

    fun writeToPreferences(key: String, value: Int) = preferences.edit().putInt(key, value).apply()

    fun writeToPreferences(key: String, value: Float) = preferences.edit().putFloat(key, value).apply()

    fun writeToPreferences(key: String, value: Double) =
        preferences.edit().putLong(key, java.lang.Double.doubleToRawLongBits(value)).apply()

    fun readString(key: String): String? = preferences.getString(key, null)

    /**
     * Missing keys read as false here and as 0f in readFloat, while readInt returns the caller's
     * default; readDouble returns 0.0 for a missing key.
     */
    fun readBoolean(key: String): Boolean = preferences.getBoolean(key, false)

    fun readInt(key: String, default: Int): Int = preferences.getInt(key, default)

    fun readFloat(key: String): Float = preferences.getFloat(key, 0f)

    fun readDouble(key: String): Double =
        if (preferences.contains(key)) java.lang.Double.longBitsToDouble(preferences.getLong(key, 0)) else 0.0

    fun clearAll() = preferences.edit().clear().apply()

    companion object {
        const val PREFERENCES_FILE = "driver_preferences"
    }
}
