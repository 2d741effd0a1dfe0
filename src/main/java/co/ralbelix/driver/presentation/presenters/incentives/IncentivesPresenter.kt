/*
 * Loads the week's incentives for the Bonuses tab and turns them into a pager and a calendar on
 * IncentivesScreen. initialize registers the presenter on the UI bus and starts
 * GetIncentivesUseCase. The outcome comes back over that bus as either a list of DailyIncentives
 * or a WeeklyIncentivesError, and the two @Subscribe methods handle it. The received list is kept
 * in dailyIncentives, so later calendar taps can be turned into pager positions with the same
 * filter the pager was built with. destroy undoes the bus registration, so initialize must come
 * first and destroy last.
 */
package co.ralbelix.driver.presentation.presenters.incentives

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.executors.SafeBus
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.domain.driver.models.incentives.DailyIncentives
import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.driver.data.repository.Analytics.FirebaseAnalyticsRepository
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.data.repository.incentives.IncentivesRepository
import co.ralbelix.driver.data.repository_cached.account.BonusesSettingsDataStatic
import co.ralbelix.driver.domain.interactors.Analytics.FirebaseAnalyticsUseCase
import co.ralbelix.driver.domain.interactors.incentives.GetIncentivesUseCase
import co.ralbelix.driver.domain.models.FirebaseAnalyticsEvents
import co.ralbelix.driver.domain.models.errors.incentives.WeeklyIncentivesError
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.presenters.BasePresenter
import co.ralbelix.driver.presentation.screens.incentives.IncentivesScreen

import com.squareup.otto.Subscribe

/**
 * The Bonuses tab: the week's incentives, one page a day. Analytics are off when the "debug"
 * preference is true.
 */
class IncentivesPresenter(
    private val screen: IncentivesScreen,
    private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase = FirebaseAnalyticsUseCase(
        FirebaseAnalyticsRepository,
        !SharedPrefsUseCase(SharedPrefsRepository.getInstance()).getBooleanPref("debug")
    ),
    private val beatNavigator: Navigator = Navigator.getInstance(),
    private val uiBus: SafeBus = SafeBus(BusProvider.getUIBusInstance())
) : BasePresenter(), Presenter {

    /**
     * The whole week as last received, hidden days included. It stays empty until the first
     * result, so a calendar tap before then scrolls to 0.
     */
    private var dailyIncentives: List<DailyIncentives> = emptyList()

    fun initialize() {
        // Registration comes before the use case runs, so the subscriber methods are on the bus by
        // the time a result can be posted.
        uiBus.register(this)
        executeUseCase(GetIncentivesUseCase(IncentivesRepository, BonusesSettingsDataStatic))
    }

    /**
     * The pager shows today and each later day that has incentives; the calendar shows every day.
     */
    @Subscribe
    fun onIncentivesReceived(dailyIncentives: ArrayList<DailyIncentives>) {
        // The list is kept so onCalendarDayClicked can count the pages that come before a tapped
        // day.
        this.dailyIncentives = dailyIncentives
        // The screen gets the full list for the calendar, the filtered list for the pager, and
        // this presenter for the item callbacks. filterIndexed passes each day's index in the
        // whole week to shouldBeDisplayed.
        screen.setIncentivesAdapterData(
            dailyIncentives,
            dailyIncentives.filterIndexed { index, day -> shouldBeDisplayed(day, index) }.toMutableList(),
            this
        )
        // When there are no settings yet, the comparison with true is false, and the calendar is
        // hidden.
        if (BonusesSettingsDataStatic.getSettings()?.calendarEnabled == true) screen.showCalendar() else screen.hideCalendar()
        // The event is sent on every list received, so each reload sends it again.
        firebaseAnalyticsUseCase.sendEvent(FirebaseAnalyticsEvents.BONUSES_VIEW_TIMELINE)
    }

    @Subscribe
    fun onIncentivesError(error: WeeklyIncentivesError) {
        // Only the error views change here; dailyIncentives keeps whatever list it last held.
        screen.showErrorViews()
    }

    fun onIncentiveClicked(incentive: Incentive) {
        beatNavigator.navigateToIncentiveDetails(screen.screenContext, incentive)
    }

    fun onBannerClicked() {
        screen.showInformationModal()
        firebaseAnalyticsUseCase.sendEvent(FirebaseAnalyticsEvents.BONUSES_VIEW_TIMELINE_MODAL)
    }

    /**
     * A day of the calendar scrolls the pager to its page, counting only the days that have one.
     */
    fun onCalendarDayClicked(index: Int) {
        // take(index) keeps the indices of the full list, so shouldBeDisplayed judges each day as
        // it did for the pager. For example, with days A, B, C and D where B is hidden, tapping
        // index 3 keeps A and C and scrolls to page 2, which is D. An index past the end counts
        // every shown day.
        screen.scrollIncentivesToPosition(dailyIncentives.take(index).filterIndexed { i, day -> shouldBeDisplayed(day, i) }.size)
    }

    /**
     * These lifecycle calls do nothing; the bus registration spans initialize to destroy.
     */
    override fun start() {}

    override fun stop() {}

    override fun resume() {}

    override fun pause() {}

    override fun destroy() {
        // This undoes initialize's registration; after it, no more incentive results or errors
        // reach this presenter.
        uiBus.unregister(this)
        // The other two subscribers are taken off the same UI bus here as well.
        uiBus.unregister(stateSubscriber)
        uiBus.unregister(inAppNotificationSubscriber)
    }

    override fun getScreen(): BaseScreen = screen

    /**
     * No screen name is given; the tab's analytics are the two event calls above.
     */
    override fun getAnalyticsScreenName(): String? = null

    override fun onReloginError() {}
}
