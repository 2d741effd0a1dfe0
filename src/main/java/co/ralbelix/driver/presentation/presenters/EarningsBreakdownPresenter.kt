/*
 * Turns an EarningsBreakdown into calls on the screen, one field at a time, and logs one analytics
 * event each time it runs. initialize is the only entry point. It reads mode to choose the event,
 * so mode must be set before initialize is called. Optional amounts go through small helpers that
 * show the row when a value is present and hide it when it is null. The analytics use case gets
 * the negation of the "debug" preference as its second argument.
 */
package co.ralbelix.driver.presentation.presenters

import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.data.repository.Analytics.FirebaseAnalyticsRepository
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.domain.interactors.Analytics.FirebaseAnalyticsUseCase
import co.ralbelix.driver.domain.models.DriverEarnings
import co.ralbelix.driver.domain.models.FirebaseAnalyticsEvents
import co.ralbelix.driver.domain.models.driver_earnings.chart.EarningsBreakdown
import co.ralbelix.driver.presentation.components.fragments.FragmentEarnings
import co.ralbelix.driver.presentation.screens.EarningsBreakdownScreen

class EarningsBreakdownPresenter @JvmOverloads constructor(
        private val screen: EarningsBreakdownScreen,
        private val prefsUseCase: SharedPrefsUseCase = SharedPrefsUseCase(SharedPrefsRepository.getInstance()),
        private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase =
                FirebaseAnalyticsUseCase(FirebaseAnalyticsRepository, !prefsUseCase.getBooleanPref("debug"))
) : BasePresenter(), Presenter {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, which
     * trackEvent would do on the first call to initialize.
     */
    lateinit var mode: FragmentEarnings.Mode

    /**
     * Shows the information provided via [EarningsBreakdown] on the [EarningsBreakdownScreen]
     *
     * @param data
     */
    fun initialize(data: EarningsBreakdown) {
        trackEvent()
        // The period counts as current exactly when the data is not past, so a past breakdown
        // shows its timePeriod text instead.
        showTimePeriod(!data.isPast, data.timePeriod)
        showGrowth(data.isPast, data.toPreviousGrowth, data.growth)
        screen.showRides(data.ridesAmount)
        screen.showCommission(data.commissionAmount)
        showSurge(data.surgeAmount)
        showTolls(data.tollsAmount)
        showReferrals(data.referralsAmount)
        showIncentives(data.incentivesAmount)
        screen.showTotal(data.totalAmount)
        // This runs after every row has been shown or hidden, so it sees the final set of visible
        // rows.
        screen.fixSeparators()
    }

    private fun trackEvent() {
        firebaseAnalyticsUseCase.sendEvent(
                when (mode) {
                    FragmentEarnings.Mode.TODAY -> FirebaseAnalyticsEvents.DAILY_EARNINGS_BREAKDOWN_SEEN
                    FragmentEarnings.Mode.THIS_WEEK -> FirebaseAnalyticsEvents.WEEKLY_EARNINGS_BREAKDOWN_SEEN
                }
        )
    }

    private fun showTimePeriod(isCurrent: Boolean, span: String) {
        if (isCurrent) screen.showCurrentPeriod() else screen.showPastPeriod(span)
    }

    /**
     * Growth is shown only for a non-past period. A past period, or any comparison other than
     * POSITIVE or NEGATIVE, hides it, whatever the growth string says.
     */
    private fun showGrowth(isPast: Boolean, toPreviousGrowth: DriverEarnings.Comparable, growth: String) {
        val growthWithoutSymbol = growthWithoutSymbol(growth)
        when {
            !isPast && toPreviousGrowth == DriverEarnings.Comparable.POSITIVE -> screen.showPositiveGrowth(growthWithoutSymbol)
            !isPast && toPreviousGrowth == DriverEarnings.Comparable.NEGATIVE -> screen.showNegativeGrowth(growthWithoutSymbol)
            else -> screen.hideGrowth()
        }
    }

    /**
     * Drops a single leading sign, because the positive or negative screen call carries the
     * direction. For example, "+12%" becomes "12%", "-3%" becomes "3%", and "5%" or an empty
     * string comes back unchanged.
     */
    private fun growthWithoutSymbol(growth: String): String {
        return if (growth.startsWith("+") || growth.startsWith("-")) {
            growth.substring(1)
        } else growth
    }

    /**
     * A null amount means the row is hidden, not shown as zero. Tolls, referrals and incentives
     * follow the same rule.
     */
    private fun showSurge(surgeAmount: String?) {
        if (surgeAmount != null) screen.showSurge(surgeAmount) else screen.hideSurge()
    }

    private fun showTolls(tollsAmount: String?) {
        if (tollsAmount != null) screen.showTolls(tollsAmount) else screen.hideTolls()
    }

    private fun showReferrals(referralsAmount: String?) {
        if (referralsAmount != null) screen.showReferrals(referralsAmount) else screen.hideReferrals()
    }

    private fun showIncentives(incentivesAmount: String?) {
        if (incentivesAmount != null) screen.showIncentives(incentivesAmount) else screen.hideIncentives()
    }

    override fun getScreen(): BaseScreen = screen
    override fun getAnalyticsScreenName() = EarningsBreakdownScreen::class.java.simpleName

    override fun start() {
    }

    override fun stop() {
    }

    override fun destroy() {
    }

    override fun onReloginError() {
    }

    override fun pause() {
    }

    override fun resume() {
    }
}
