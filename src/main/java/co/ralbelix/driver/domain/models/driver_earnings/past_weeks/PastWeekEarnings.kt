package co.ralbelix.driver.domain.models.driver_earnings.past_weeks

import co.ralbelix.driver.domain.models.driver_earnings.chart.EarningsBreakdown
import java.io.Serializable

/**
 * A past week in the list; its breakdown names the week (timePeriod) and its total.
 */
class PastWeekEarnings(val breakdown: EarningsBreakdown) : Serializable
