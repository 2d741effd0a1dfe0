/*
 * Serializable model of one incentive, keeping timing values as strings and leaving both rate
 * fields null when absent.
 */
package co.ralbelix.domain.driver.models.incentives

import java.io.Serializable

/**
 * startZone alone has no default, so every construction must supply it; type falls back to STREAK.
 */
data class Incentive(
    val id: String = "",
    val type: IncentiveType = IncentiveType.STREAK,
    val isActive: Boolean = false,
    val amountFormatted: String = "",
    val startZone: List<StartZone>,
    val startsIn: String = "",
    val endsIn: String = "",
    val currentTime: String = "",
    val acceptanceRate: Int? = null,
    val cancellationRate: Int? = null,
    val progress: Progress = Progress(),
    val totalRides: Int = 0,
    val endedStillInProgress: Boolean = false
) : Serializable
