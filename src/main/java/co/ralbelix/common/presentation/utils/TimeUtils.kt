/*
 * Calendar helpers that use the device's default time zone and locale.
 */
package co.ralbelix.common.presentation.utils

import java.util.Calendar

object TimeUtils {

    /**
     * Whether both instants fall on the same calendar day in the device's time zone.
     */
    @JvmStatic
    fun isSameDay(ts1: Long, ts2: Long): Boolean {
        val first = Calendar.getInstance().apply { timeInMillis = ts1 }
        val second = Calendar.getInstance().apply { timeInMillis = ts2 }
        // Compares year and day of year, so instants two minutes apart across midnight differ,
        // while morning and night of one day match.
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }
}
