/*
 * Holds one daily incentive as received and converts it into the domain Incentive. Callers first
 * filter with hasSupportedType, then call toIncentive. That call maps the type string through
 * toIncentiveType and converts the nested start zones and progress with their own extension
 * mappers.
 */
package co.ralbelix.driver.data.entities.responses.incentives

import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.domain.driver.models.incentives.IncentiveType

data class DailyIncentiveRaw(
    private val id: Int,
    private val type: String,
    private val starts: String,
    private val ends: String,
    private val amount: Int,
    private val amount_formatted: String,
    private val acceptance_rate: Int?,
    private val cancellation_rate: Int?,
    private val total_rides: Int,
    private val start_zones: List<StartZoneRaw>,
    private var is_active: Boolean,
    private val is_past_still_in_progress: Boolean,
    private val progress: ProgressRaw
) {
    /**
     * Call only after hasSupportedType() returns true, or type mapping throws
     * UnsupportedOperationException. currentTime is passed on unchanged.
     */
    fun toIncentive(currentTime: String): Incentive {

        // The numeric id becomes text (42 gives "42"); the start and end strings and the two
        // optional rates pass through unchanged.
        return Incentive(
            id = this.id.toString(),
            type = this.toIncentiveType(),
            isActive = this.is_active,
            amountFormatted = this.amount_formatted,
            startZone = this.start_zones.toStartZoneList(),
            startsIn = this.starts,
            endsIn = this.ends,
            currentTime = currentTime,
            acceptanceRate = this.acceptance_rate,
            cancellationRate = this.cancellation_rate,
            progress = this.progress.toProgress(),
            totalRides = this.total_rides,
            endedStillInProgress = this.is_past_still_in_progress
        )
    }

    /**
     * Matching is exact and case-sensitive, so "block" maps to BLOCK while "Block" reaches the
     * else branch and throws.
     */
    private fun toIncentiveType(): IncentiveType = when (this.type) {
        STREAK -> IncentiveType.STREAK
        BLOCK -> IncentiveType.BLOCK
        BONUS_PER_RIDE -> IncentiveType.BONUS_PER_RIDE
        else -> throw UnsupportedOperationException("Incentive type not supported. This means that hasSupportedType() has not been called before transforming the raw Incentive")
    }

    // Locale-independent lowercasing so the check matches the raw type keys on every device locale
    fun hasSupportedType() = IncentiveType.values().any { this.type == it.name.lowercase() }

    /**
     * These are the raw type keys compared by toIncentiveType; hasSupportedType instead compares
     * against lowercased IncentiveType names.
     */
    companion object {
        private const val STREAK = "streak"
        private const val BLOCK = "block"
        private const val BONUS_PER_RIDE = "bonus_per_ride"
    }
}
