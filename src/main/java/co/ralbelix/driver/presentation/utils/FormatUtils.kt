/*
 * Number formatting for display, fixed to English digits whatever the device locale is.
 */
package co.ralbelix.driver.presentation.utils

object FormatUtils {
    /**
     * 3 gives "03"; numbers of two digits or more stay as they are.
     */
    @JvmStatic
    fun formatIntegerTwoDigits(number: Int) = String.format(java.util.Locale.ENGLISH, "%02d", number)
}
