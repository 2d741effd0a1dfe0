/*
 * Works out night or day on each read of isNight. It uses the position last stored in shared
 * preferences and the current UTC time, and caches nothing. The latitude and the declination give
 * the length of half the daylight arc, the longitude gives solar noon, and night is any time
 * outside that arc.
 */
package co.ralbelix.driver.presentation.utils

import android.content.Context
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.tan

/**
 * Tells night from day at the driver's last stored position: between sunset and sunrise, with the
 * sun's declination for the day of the year and the hour angle of the horizon (equation of time
 * left out, a few minutes at most).
 */
class TwilightManager private constructor() {

    val isNight: Boolean
        get() {
            val prefs = SharedPrefsRepository.getInstance()
            // The latitude is in radians for the tangent below; the longitude stays in degrees.
            val latitude = Math.toRadians(prefs.readDouble("latitude"))
            val longitude = prefs.readDouble("longtitude")
            val now = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // On day 172 the angle is 179.5°, its cosine is about -1, and the declination comes to
            // about +23.44°, the summer peak.
            val declination = Math.toRadians(-23.44 * cos(Math.toRadians(360.0 / 365 * (now.get(Calendar.DAY_OF_YEAR) + 10))))
            // This is half the daylight in hours. At the equator it is acos(0) = 90°, which gives
            // 6. coerceIn handles polar day and polar night: -1 gives 12 hours, so it is never
            // night, and 1 gives 0, so it is always night.
            val halfDay = Math.toDegrees(acos((-tan(latitude) * tan(declination)).coerceIn(-1.0, 1.0))) / 15
            // This is solar noon in UTC hours; a longitude of 15 gives 11:00.
            val noon = 12 - longitude / 15
            val hour = now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60.0
            // Hours from solar noon, folded into -12..12 so a noon across midnight UTC still counts.
            val fromNoon = ((hour - noon) % 24 + 36) % 24 - 12
            // For example, at hour 1 with noon at 23, fromNoon is ((-22) % 24 + 36) % 24 - 12 = 2.
            // That is two hours past noon, which is day whenever halfDay is more than 2.
            return Math.abs(fromNoon) > halfDay
        }

    companion object {
        /**
         * One instance serves every caller; the context passed in is ignored.
         */
        private val instance = TwilightManager()

        @JvmStatic
        @Suppress("UNUSED_PARAMETER")
        fun getInstance(context: Context) = instance
    }
}
