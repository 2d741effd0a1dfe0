package co.ralbelix.driver.domain.models.driver_earnings

import co.ralbelix.driver.domain.models.driver_earnings.chart.EarningsBreakdown
import co.ralbelix.driver.domain.models.driver_earnings.past_weeks.PastWeekEarnings
import co.ralbelix.driver.domain.models.driver_earnings.rates.RateSummary
import co.ralbelix.driver.domain.models.driver_earnings.rides.RidesBreakdownWeek
import java.io.Serializable

/**
 * What one page of the Earnings tab (today or this week) shows.
 */
class DriverEarningsDetails(
    val breakdown: EarningsBreakdown = EarningsBreakdown(),
    val acceptance: RateSummary = RateSummary(),
    val cancellation: RateSummary = RateSummary(),
    val pastWeeks: ArrayList<PastWeekEarnings>? = null,
    val rides: Array<RidesBreakdownWeek>? = null
) : Serializable
