/*
 * Figures for one earnings period, already formatted as strings. The defaults give a blank
 * breakdown, which DriverEarningsDetails uses: nullable amounts default to null, the rest to empty
 * strings and EQUAL growth.
 */
package co.ralbelix.driver.domain.models.driver_earnings.chart

import co.ralbelix.driver.domain.models.DriverEarnings
import java.io.Serializable

data class EarningsBreakdown(
    val isPast: Boolean = false,
    val timePeriod: String = "",
    val toPreviousGrowth: DriverEarnings.Comparable = DriverEarnings.Comparable.EQUAL,
    val growth: String = "",
    val ridesAmount: String = "",
    val commissionAmount: String = "",
    val surgeAmount: String? = null,
    val tollsAmount: String? = null,
    val referralsAmount: String? = null,
    val incentivesAmount: String? = null,
    val totalAmount: String = ""
) : Serializable
