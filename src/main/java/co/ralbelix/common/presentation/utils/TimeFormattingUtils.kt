package co.ralbelix.common.presentation.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.floor

object TimeFormattingUtils {

private const val SECONDS_IN_MINUTE: Long = 60
private const val MINUTES_IN_HOUR = 60
private const val MILLISECONDS_IN_SECOND: Long = 1000

fun parseISO8601toEpochWithoutTZ(time: String): Long {
    // Create a formatter with the given pattern
    val formatter = SimpleDateFormat(
        "yyyy-MM-dd'T'HH:mm:ss",
        Locale.getDefault()
    )

    // Trim the timezone part from the time string
    // Drops a five-character offset such as "+0300", so the remainder is parsed in the device's
    // default time zone.
    val timeTrimmed = time.substring(0, time.length - 5)

    // Initialize the epoch time to 0, which is returned when parsing fails
    var epochTime: Long = 0

    try {
        // Parse the time string and get the epoch time
        val date = formatter.parse(timeTrimmed)
        epochTime = date.time
    } catch (e: ParseException) {
    } catch (e: NullPointerException) {
    }

    // Return the epoch time
    return epochTime
}


/**
 * Both inputs go through FormatUtils.parseISO8601toEpoch, not the local parser above.
 */
fun formatTimestampDifference(
    present: String,
    future: String,
    minutePostfix: String,
    hourPostfix: String
): String {
    val epochInitialTime = FormatUtils.parseISO8601toEpoch(present)
    val epochEndTime = FormatUtils.parseISO8601toEpoch(future)

    val timeDifferenceInMilliseconds = (epochEndTime - epochInitialTime)
    // A future earlier than present shows as zero minutes.
    if (timeDifferenceInMilliseconds < 0) {
        return "0$minutePostfix"
    }

    val minutesDifference = timeDifferenceInMilliseconds.toMinutes()

    // Exactly 60 minutes stays "60" plus minutePostfix rather than one hour.
    if (minutesDifference <= MINUTES_IN_HOUR) {
        return "${minutesDifference}${minutePostfix}"
    }

    val hours = minutesDifference.toHours()
    // For example, 125 minutes gives 2 hours and 5 minutes, while 120 minutes shows hours only.
    val remainingMinutes = minutesDifference - (hours * MINUTES_IN_HOUR)
    return formatMinutesAndHours(remainingMinutes, hours, hourPostfix, minutePostfix)
}

private fun formatMinutesAndHours(
    remainingMinutes: Int,
    hours: Int,
    hourPostfix: String,
    minutePostfix: String
): String {
    return if (remainingMinutes > 0) {
        "${hours}${hourPostfix} ${remainingMinutes}${minutePostfix}"
    } else {
        "${hours}${hourPostfix}"
    }
}

private fun Long.toMinutes(): Int {
    // Partial minutes are truncated, so 119999 ms gives 1.
    return floor((this / (SECONDS_IN_MINUTE * MILLISECONDS_IN_SECOND)).toDouble()).toInt()
}

private fun Int.toHours(): Int {
    return floor(this.toDouble() / MINUTES_IN_HOUR).toInt()
}
}
