/*
 * Holds a driver's incentive progress counters, read from snake_case JSON keys, and copies them
 * into the domain Progress model.
 */
package co.ralbelix.driver.data.entities.responses.incentives

import co.ralbelix.domain.driver.models.incentives.Progress

data class ProgressRaw(
    private val successfully_completed: Int,
    private val earned_so_far_formatted: String,
    private val acceptance_rate: Int,
    private val cancellation_rate: Int,
    private val rides: Int,
    private val next_amount_to_be_won_formatted: String
) {

    /**
     * Every value is passed through without conversion or checks. Only the names change, for
     * example next_amount_to_be_won_formatted becomes nextMoneyMilestoneFormatted.
     */
    fun toProgress() = Progress(
        acceptanceRate = acceptance_rate,
        cancellationRate = cancellation_rate,
        earnedSoFarFormatted = earned_so_far_formatted,
        successfullyCompleted = successfully_completed,
        rides = rides,
        nextMoneyMilestoneFormatted = next_amount_to_be_won_formatted
    )
}
