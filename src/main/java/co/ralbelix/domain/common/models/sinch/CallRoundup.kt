/*
 * Pairs a VoIP analytics event with a call duration in milliseconds, and turns that duration into
 * whole seconds for an analytics attribute map.
 */
package co.ralbelix.domain.common.models.sinch

import co.ralbelix.domain.passenger.models.analytics.VoipAnalyticsEvents
import java.util.concurrent.TimeUnit

data class CallRoundup(
    val analyticsEvent: VoipAnalyticsEvents,
    val duration: Long
) {
    companion object {
        private const val DURATION_MAP_KEY = "callDuration"
    }

    /**
     * The conversion truncates, so a duration of 1999 gives 1 second.
     */
    val durationSeconds: Int = TimeUnit.MILLISECONDS.toSeconds(duration).toInt()
    val durationAttribute: Map<String, Any> = mapOf(DURATION_MAP_KEY to durationSeconds)
}
