/*
 * Serializable snapshot of incentive progress; defaults mean full acceptance, zero cancellations
 * and rides, and blank formatted amounts.
 */
package co.ralbelix.domain.driver.models.incentives

import java.io.Serializable

data class Progress(
	val acceptanceRate: Int = 100,
	val cancellationRate: Int = 0,
	val earnedSoFarFormatted: String = "",
	val successfullyCompleted: Int = 0,
	val rides: Int = 0,
	val nextMoneyMilestoneFormatted: String = "",
) : Serializable
