/*
 * Shows a list of past weeks' earnings and opens one week's breakdown when its item is tapped.
 * Each initialize call sends one analytics event and then hands the list to the screen. The
 * default analytics use case is built from the default prefs use case and is given the negation of
 * the "debug" boolean pref. Every lifecycle callback is empty, so nothing needs releasing.
 */
package co.ralbelix.driver.presentation.presenters

import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.data.repository.Analytics.FirebaseAnalyticsRepository
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.domain.interactors.Analytics.FirebaseAnalyticsUseCase
import co.ralbelix.driver.domain.models.FirebaseAnalyticsEvents
import co.ralbelix.driver.domain.models.driver_earnings.past_weeks.PastWeekEarnings
import co.ralbelix.driver.presentation.screens.PastWeeksEarningsScreen

/**
 * The firebaseAnalyticsUseCase default can read prefsUseCase because Kotlin evaluates default
 * arguments in parameter order. It receives true when the "debug" pref is false.
 */
class PastWeeksEarningsPresenter(
    private val screen: PastWeeksEarningsScreen,
    private val prefsUseCase: SharedPrefsUseCase = SharedPrefsUseCase(SharedPrefsRepository.getInstance()),
    private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase = FirebaseAnalyticsUseCase(
        FirebaseAnalyticsRepository,
        !prefsUseCase.getBooleanPref("debug")
    )
) : BasePresenter(), Presenter {

    /**
     * The event is sent before the list is shown, once for every call.
     */
    fun initialize(data: ArrayList<PastWeekEarnings>) {
        trackEvent()
        screen.setListData(data)
    }

    private fun trackEvent() {
        firebaseAnalyticsUseCase.sendEvent(FirebaseAnalyticsEvents.PAST_WEEKS_EARNINGS_SEEN)
    }

    fun onItemClicked(week: PastWeekEarnings) {
        screen.showBreakdown(week.breakdown)
    }

    override fun getScreen(): BaseScreen = screen

    override fun start() {
        // no-op
    }

    override fun stop() {
        // no-op
    }

    override fun pause() {
        // no-op
    }

    override fun resume() {
        // no-op
    }

    override fun destroy() {
        // no-op
    }

    override fun onReloginError() {
        // no-op
    }

    /**
     * The name is the screen class's simple name, which is constant for this presenter.
     */
    override fun getAnalyticsScreenName(): String = PastWeeksEarningsScreen::class.java.simpleName

}
