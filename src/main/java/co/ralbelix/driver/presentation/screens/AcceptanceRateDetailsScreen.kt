/*
 * Display contract for acceptance details: a rate shown as positive or negative, animated by
 * default, and ride counts.
 */
package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.presentation.screens.BaseScreen

interface AcceptanceRateDetailsScreen : BaseScreen {
    fun showPositiveRate(rate: Int, animated: Boolean = true)
    fun showNegativeRate(rate: Int, animated: Boolean = true)
    fun showRides(accepted: Int, total: Int)
}
