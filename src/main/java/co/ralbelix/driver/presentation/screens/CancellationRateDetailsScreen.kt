/*
 * Display contract for cancellation details: a rate shown as positive or negative, animated by
 * default, and cancelled-of-total ride counts.
 */
package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.presentation.screens.BaseScreen

interface CancellationRateDetailsScreen : BaseScreen {
    fun showPositiveRate(rate: Int, animated: Boolean = true)
    fun showNegativeRate(rate: Int, animated: Boolean = true)
    fun showRides(cancelled: Int, total: Int)
}
