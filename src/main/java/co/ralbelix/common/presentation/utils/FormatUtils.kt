/*
 * Each function builds its own SimpleDateFormat in the default locale, so no formatter is shared
 * between threads and month names follow the device language.
 */
package co.ralbelix.common.presentation.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Dates as the server writes them (yyyy-MM-dd'T'HH:mm:ss+hhmm) and as the screens show them.
 */
object FormatUtils {

    /**
     * The hour of the day in the device's time zone, as "HH:mm".
     */
    @JvmStatic
    fun getHour(epochMillis: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(epochMillis)

    /**
     * The month's short name and the day of the month of the date's calendar day, e.g. "Dec 15".
     */
    @JvmStatic
    fun parseISO8601toDayNumString(date: String, delimiter: Char): String {
        // Only the first ten characters, the date part, are parsed, so the time and offset never
        // shift the day. Text that doesn't parse throws ParseException here.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date.take(10))
        return SimpleDateFormat("MMM'$delimiter'd", Locale.getDefault()).format(day)
    }

    /**
     * The instant the time stands for, with its offset; 0 when it can't be read.
     */
    @JvmStatic
    fun parseISO8601toEpoch(time: String): Long = try {
        // Z reads the +hhmm offset, so the result is the same instant in any device time zone.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(time).time
    } catch (e: ParseException) {
        0
    }
}
