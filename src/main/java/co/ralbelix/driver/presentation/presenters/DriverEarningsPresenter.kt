/*
 * Drives the driver earnings screen. `initialize` logs a view event, registers this object on the
 * UI bus and asks the earnings use case for data while a loader shows. The results come back
 * asynchronously as Otto events. `onEarningsReceived` fills the tabs and swaps the loader for
 * data, and `onStatsError` shows an error that `retryClicked` can retry. Tab changes send their
 * own analytics events. `destroy` unregisters this presenter and the base class subscribers from
 * the same bus. The analytics use case defaults to enabled only when the `debug` preference is
 * false.
 */
package co.ralbelix.driver.presentation.presenters

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.executors.SafeBus
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.data.repository.Analytics.FirebaseAnalyticsRepository
import co.ralbelix.driver.data.repository.DriverEarningsRepository
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.domain.interactors.Analytics.FirebaseAnalyticsUseCase
import co.ralbelix.driver.domain.interactors.DriverEarningsUseCase
import co.ralbelix.driver.domain.models.DriverEarnings
import co.ralbelix.driver.domain.models.FirebaseAnalyticsEvents
import co.ralbelix.driver.domain.models.errors.DriverEarningsError
import co.ralbelix.driver.presentation.components.fragments.FragmentDriverEarningsDetails
import co.ralbelix.driver.presentation.screens.DriverEarningsScreen

import com.squareup.otto.Subscribe

/**
 * Presenter for the driver earnings screen.
 */
class DriverEarningsPresenter(private val screen: DriverEarningsScreen,
                              private val prefsUseCase: SharedPrefsUseCase = SharedPrefsUseCase(SharedPrefsRepository.getInstance()),
                              private val earningsUseCase: DriverEarningsUseCase = DriverEarningsUseCase(DriverEarningsRepository.INSTANCE),
                              private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase = FirebaseAnalyticsUseCase(FirebaseAnalyticsRepository, !prefsUseCase.getBooleanPref("debug")),
                              private val uiBus: SafeBus = SafeBus(BusProvider.getUIBusInstance())) : BasePresenter(), Presenter {

    /**
     * Keeps the last successful result. It stays null until the first `DriverEarnings` event
     * arrives and is only written in `onEarningsReceived`.
     */
    private var latestEarnings: DriverEarnings? = null

    /**
     * Otto calls this only while the presenter is registered on `uiBus`. The tabs get today's and
     * this week's figures before the loader is hidden.
     */
    @Subscribe fun onEarningsReceived(driverEarnings: DriverEarnings) {
        this.latestEarnings = driverEarnings
        screen.showTabs(driverEarnings.today, driverEarnings.thisWeek)
        screen.hideLoading()
        screen.showData()
    }

    /**
     * The loader is not hidden on this path. Only `showError` is called, and `retryClicked` then
     * shows the loader again and re-requests.
     */
    @Subscribe fun onStatsError(driverEarningsError: DriverEarningsError) {
        screen.showError()
    }

    fun initialize() {
        firebaseAnalyticsUseCase.sendEvent(FirebaseAnalyticsEvents.EARNINGS_SEEN)
        // Registration happens before the request, so a reply posted on the bus is not missed.
        uiBus.register(this)
        requestDriverStats()
    }

    fun onEarningsTabSelected(mode: FragmentDriverEarningsDetails.Mode) {
        // The `when` has to cover every `Mode` value to act as an expression. Here `DAILY` and
        // `WEEKLY` each map to their own event.
        firebaseAnalyticsUseCase.sendEvent(when (mode) {
            FragmentDriverEarningsDetails.Mode.DAILY -> FirebaseAnalyticsEvents.DAILY_EARNINGS_SEEN
            FragmentDriverEarningsDetails.Mode.WEEKLY -> FirebaseAnalyticsEvents.WEEKLY_EARNINGS_SEEN
        })
    }

    private fun requestDriverStats() {
        screen.showLoading()
        // The result does not come back from this call. It arrives later as a bus event handled
        // above.
        earningsUseCase.getEarnings()
    }

    fun retryClicked() {
        requestDriverStats()
    }

    override fun start() {
    }

    override fun resume() {
    }

    override fun pause() {
    }

    override fun stop() {
    }

    override fun destroy() {
        // This also unregisters `stateSubscriber` and `inAppNotificationSubscriber` from
        // `BasePresenter`, so none of them keeps receiving UI bus events after the screen is gone.
        uiBus.unregister(this)
        uiBus.unregister(stateSubscriber)
        uiBus.unregister(inAppNotificationSubscriber)
    }

    override fun getScreen(): BaseScreen {
        return screen
    }

    override fun onReloginError() {
    }

    override fun getAnalyticsScreenName(): String {
        return DriverEarningsScreen::class.java.simpleName
    }
}
