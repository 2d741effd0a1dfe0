/*
 * Acceptance or cancellation rate figures; every field defaults to zero and positive, the values
 * DriverEarningsDetails uses when built blank.
 */
package co.ralbelix.driver.domain.models.driver_earnings.rates

import java.io.Serializable

/**
 * A rate: fraction is the percentage, value the accepted (or cancelled) rides out of total. The
 * server tells whether the rate is a good one.
 */
class RateSummary(val fraction: Int = 0, val value: Int = 0, val total: Int = 0, private val positive: Boolean = true) : Serializable {

    fun isPositive() = positive
}
