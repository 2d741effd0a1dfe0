/*
 * Drives the rides breakdown screen. It shows the weeks held in myRides, fetches the rides of one
 * week when asked, and shows them in that week's place. A week request stores the week and list
 * positions, then asks the weekly rides use case for that week. The reply comes back as a
 * DriverWeeklyRides event on the UI bus and is handled by onRidesReceived. initialize does the bus
 * registration, and myRides must be assigned before initialize or any week request, since both
 * read it.
 */
package co.ralbelix.driver.presentation.presenters

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.executors.SafeBus
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.presentation.components.navigation.Navigator
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.R
import co.ralbelix.driver.data.repository.Analytics.FirebaseAnalyticsRepository
import co.ralbelix.driver.data.repository.DriverEarningsRepository
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.domain.interactors.Analytics.FirebaseAnalyticsUseCase
import co.ralbelix.driver.domain.interactors.DriverWeeklyRidesUseCase
import co.ralbelix.driver.domain.models.DriverWeeklyRides
import co.ralbelix.driver.domain.models.FirebaseAnalyticsEvents
import co.ralbelix.driver.domain.models.driver_earnings.rides.RidesBreakdown
import co.ralbelix.driver.domain.models.driver_earnings.rides.RidesBreakdownDay
import co.ralbelix.driver.domain.models.driver_earnings.rides.RidesBreakdownWeek
import co.ralbelix.driver.presentation.screens.RidesBreakdownScreen
import com.squareup.otto.Subscribe

class RidesBreakdownPresenter constructor(private val screen: RidesBreakdownScreen,
                                          private val navigator: Navigator = Navigator,
                                          private val prefsUseCase: SharedPrefsUseCase = SharedPrefsUseCase(SharedPrefsRepository.getInstance()),
                                          private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase = FirebaseAnalyticsUseCase(FirebaseAnalyticsRepository, !prefsUseCase.getBooleanPref("debug")),
                                          private val driverWeeklyRidesUseCase: DriverWeeklyRidesUseCase = DriverWeeklyRidesUseCase(DriverEarningsRepository.INSTANCE),
                                          private val uiBus: SafeBus = SafeBus(BusProvider.getUIBusInstance())
                                          ) : BasePresenter(), Presenter {

    /**
     * Positions of the week request waiting for its reply; both stay null while no request is
     * waiting.
     */
    private var pendingListIndex: Int? = null
    private var pendingWeekIndex: Int? = null
    lateinit var myRides: Array<RidesBreakdownWeek>

    /**
     * Otto calls this for each DriverWeeklyRides posted on the UI bus between the registration in
     * initialize and the unregistration in destroy.
     */
    @Subscribe
    fun onRidesReceived(driverWeeklyRides: DriverWeeklyRides) {
        respondWithWeek(driverWeeklyRides.days)
    }

    fun initialize() {
        firebaseAnalyticsUseCase.sendEvent(FirebaseAnalyticsEvents.RIDES_SEEN)
        uiBus.register(this)

        screen.showBreakdown(RidesBreakdown(myRides))
    }

    /**
     * Only one request is tracked at a time. A second call before the reply overwrites both
     * indices, and the first reply shown then clears them, so any later reply is ignored.
     */
    fun onWeekBreakdownRequested(weekIndex: Int, listIndex: Int) {
        pendingWeekIndex = weekIndex
        pendingListIndex = listIndex
        requestWeeklyRides(myRides[weekIndex].week)
    }

    fun onRideClicked(webViewUrl: String) {
        firebaseAnalyticsUseCase.sendEvent(FirebaseAnalyticsEvents.RIDE_DETAILS_SEEN)

        navigator.navigateToInternalWebView(screen.screenContext,
                webViewUrl,
                getString(R.string.rideDetailsKey),
                prefsUseCase.getStringPref("Token"),
                null,
                false,
                0)
    }

    private fun requestWeeklyRides(week: String) {
        driverWeeklyRidesUseCase.getWeeklyRides(week)
    }

    /**
     * With a reply for week 2 requested at list position 5, this calls showWeek(2, 5, week of
     * those days). Both indices are cleared whether or not anything was shown.
     */
    private fun respondWithWeek(days: Array<RidesBreakdownDay>?) {
        if (pendingWeekIndex != null && pendingListIndex != null) {
            screen.showWeek(pendingWeekIndex!!, pendingListIndex!!, RidesBreakdownWeek(days = days))
        }

        pendingListIndex = null
        pendingWeekIndex = null
    }

    override fun getAnalyticsScreenName(): String {
        return screen.javaClass.simpleName
    }

    override fun onReloginError() {}

    override fun resume() {}

    override fun pause() {}

    override fun start() {}

    override fun stop() {}

    /**
     * Besides this presenter, the two subscribers inherited from BasePresenter are taken off the
     * UI bus too.
     */
    override fun destroy() {
        uiBus.unregister(this)

        uiBus.unregister(stateSubscriber)
        uiBus.unregister(inAppNotificationSubscriber)
    }

    override fun getScreen(): BaseScreen {
        return screen
    }
}
