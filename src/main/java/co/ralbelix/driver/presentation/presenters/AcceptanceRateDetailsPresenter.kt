/*
 * Shows the details of an acceptance rate held in `rate` on an `AcceptanceRateDetailsScreen`. The
 * screen is told to show the fraction as either positive or negative, and then the counts of
 * rides. `initialize` animates this view and `restore` does not. The lifecycle overrides are
 * empty.
 */
package co.ralbelix.driver.presentation.presenters

import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.domain.models.driver_earnings.rates.RateSummary
import co.ralbelix.driver.presentation.screens.AcceptanceRateDetailsScreen

class AcceptanceRateDetailsPresenter(val screen: AcceptanceRateDetailsScreen) : BasePresenter(), Presenter {
    /**
     * Must be assigned before `initialize` or `restore` runs, or reading it throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var rate: RateSummary

    override fun start() {

    }

    fun initialize() {
        showFraction(true)
        showRides()
    }

    override fun stop() {

    }

    /**
     * Shows the same data as `initialize`, but `showFraction(false)` skips the animation.
     */
    fun restore() {
        showFraction(false)
        showRides()
    }

    override fun onReloginError() {

    }

    override fun resume() {

    }

    override fun pause() {

    }

    override fun destroy() {

    }

    override fun getScreen(): BaseScreen {
        return screen
    }

    override fun getAnalyticsScreenName(): String {
        return AcceptanceRateDetailsScreen::class.java.simpleName
    }

    private fun showFraction(animated: Boolean) {
        // The result of `isPositive()` decides which screen method gets the same fraction, so only
        // its styling or branch differs.
        if (rate.isPositive()) {
            screen.showPositiveRate(rate.fraction, animated)
        } else {
            screen.showNegativeRate(rate.fraction, animated)
        }
    }

    private fun showRides() {
        // Hands the screen the rate's `value` and `total` as two separate numbers.
        screen.showRides(rate.value, rate.total)
    }

}
