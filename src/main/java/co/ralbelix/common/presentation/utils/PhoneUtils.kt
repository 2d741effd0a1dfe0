/*
 * Reads device identity and language afresh on each call; nothing is cached.
 */
package co.ralbelix.common.presentation.utils

import android.content.Context
import android.provider.Settings
import java.util.Locale

object PhoneUtils {

    /**
     * The device's id (Android's ANDROID_ID), or an empty string when the device has none.
     */
    @JvmStatic
    fun getUDIDIMEI(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * Returns the language code only, such as en, without the country.
     */
    @JvmStatic
    fun getLocale(): String = Locale.getDefault().language
}
