/*
 * Drives the earnings balance screen: each public action either starts a use-case request or
 * reacts to the screen, and every result comes back later as an Otto event on the UI bus, which
 * the @Subscribe methods route to the screen. Loading runs from initialize or onRetry to
 * onBalanceReceived, which stores the full details and reveals the first week. Opening a later
 * week runs from onWeekDataRequested to onWeeklyTransactionsReceived, linked by the pending week
 * and list indexes. Instant payout results refresh or replace the list header. The presenter
 * registers itself on the bus when built and must be released with destroy.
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
import co.ralbelix.driver.domain.interactors.BalanceSummaryUseCase
import co.ralbelix.driver.domain.interactors.BalanceWeeklyTransactionsUseCase
import co.ralbelix.driver.domain.interactors.InstantPaymentRequestUseCase
import co.ralbelix.driver.domain.models.FirebaseAnalyticsEvents
import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetails
import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetailsTransactions
import co.ralbelix.driver.domain.models.driver_earnings.balance.transactions.BalanceTransactionDay
import co.ralbelix.driver.domain.models.driver_earnings.balance.transactions.BalanceTransactionWeek
import co.ralbelix.driver.domain.models.driver_earnings.instant_payment.InstantPaymentConfirmationResponse
import co.ralbelix.driver.domain.models.errors.BalanceSummaryError
import co.ralbelix.driver.domain.models.errors.BalanceWeeklyTransactionsError
import co.ralbelix.driver.domain.models.errors.InstantPaymentFailureResponse
import co.ralbelix.driver.domain.models.errors.InstantPaymentUnexpectedError
import co.ralbelix.driver.presentation.screens.EarningsBalanceScreen

import com.squareup.otto.Subscribe

/**
 * Every collaborator has a default, so the screen alone is enough to build one. The analytics
 * default reads the negated "debug" pref through prefsUseCase, which works only because
 * prefsUseCase is declared before it and Kotlin defaults may use only earlier parameters.
 */
class EarningsBalancePresenter(
        private val screen: EarningsBalanceScreen,
        private val navigator: Navigator = Navigator,
        private val beatNavigator: co.ralbelix.driver.presentation.navigation.Navigator = co.ralbelix.driver.presentation.navigation.Navigator.getInstance(),
        private val balanceSummaryUseCase: BalanceSummaryUseCase = BalanceSummaryUseCase(DriverEarningsRepository.INSTANCE),
        private val balanceWeeklyTransactionsUseCase: BalanceWeeklyTransactionsUseCase = BalanceWeeklyTransactionsUseCase(DriverEarningsRepository.INSTANCE),
        private val instantPaymentRequestUseCase: InstantPaymentRequestUseCase = InstantPaymentRequestUseCase(DriverEarningsRepository.INSTANCE),
        private val prefsUseCase: SharedPrefsUseCase = SharedPrefsUseCase(SharedPrefsRepository.getInstance()),
        private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase = FirebaseAnalyticsUseCase(FirebaseAnalyticsRepository, !prefsUseCase.getBooleanPref("debug")),
        private val uiBus: SafeBus = SafeBus(BusProvider.getUIBusInstance())
) : Presenter, BasePresenter() {

    /**
     * The delays are passed straight to the screen's showWeek, refreshRecyclerHeader and
     * updateRecyclerHeader. FIRST_WEEK_INDEX is a position in the transaction history's weeks, and
     * FIRST_WEEK_LIST_INDEX is the list position where that week is drawn.
     */
    companion object {
        const val CONFIRMATION_REQUEST_CODE = 1000
        const val NO_DELAY = 0L
        const val FIRST_WEEK_REVEAL_DELAY = 250L
        const val HEADER_UPDATE_DELAY = 50L
        const val HEADER_REFRESH_DELAY = 300L
        const val FIRST_WEEK_INDEX = 0
        const val FIRST_WEEK_LIST_INDEX = 2
    }

    /**
     * Holds the last full balance set by showData or restore. onWeekDataRequested reads it, so
     * calling that before either has run throws UninitializedPropertyAccessException.
     */
    lateinit var balanceDetails: BalanceDetails
    /**
     * Both indexes are set together before a week is shown and cleared together by showWeek. Only
     * one pair is kept, so a weekly response is drawn at whichever indexes were set last.
     */
    private var pendingWeekIndex: Int? = null
    private var pendingListIndex: Int? = null

    init {
        // Registering here rather than in start keeps events arriving for the presenter's whole
        // life, until destroy unregisters it.
        uiBus.register(this)
    }

    /**
     * Otto picks the subscriber by the event's parameter type, so each result or error class below
     * reaches exactly one of these methods.
     */
    @Subscribe
    fun onBalanceReceived(balanceDetails: BalanceDetails) {
        showData(balanceDetails)
    }

    @Subscribe
    fun onBalanceError(balanceSummaryError: BalanceSummaryError) {
        showError()
    }

    @Subscribe
    fun onWeeklyTransactionsReceived(weeklyTransactions: BalanceDetailsTransactions) {
        showWeek(weeklyTransactions.days)
    }

    @Subscribe
    fun onWeeklyTransactionsError(weeklyTransactionsError: BalanceWeeklyTransactionsError) {
        showError()
    }

    @Subscribe
    fun onInstantPaymentConfirmationReceived(instantPaymentConfirmationResponse: InstantPaymentConfirmationResponse) {
        showInstantPaymentConfirmation(instantPaymentConfirmationResponse)
    }

    @Subscribe
    fun onInstantPaymentFailureReceived(instantPaymentFailureResponse: InstantPaymentFailureResponse) {
        showInstantPaymentFailureReceived(instantPaymentFailureResponse)
    }

    @Subscribe
    fun onInstantPaymentError(instantPaymentUnexpectedError: InstantPaymentUnexpectedError) {
        showUnexpectedErrorDialog()
    }

    /**
     * Send [FirebaseAnalyticsEvents.BALANCE_SEEN] event and start loading [BalanceDetails]
     */
    fun initialize() {
        // Sends the event on each call, then reuses onRetry for the first load.
        firebaseAnalyticsUseCase.sendEvent(FirebaseAnalyticsEvents.BALANCE_SEEN)
        onRetry()
    }

    /**
     * Restores a previously loaded [BalanceDetails] and shows it
     */
    fun restore(balanceDetails: BalanceDetails) {
        // Unlike showData, this shows the full object instead of a hollowClone, and it neither
        // reveals the first week nor calls the API.
        this.balanceDetails = balanceDetails
        showBalance(balanceDetails)
    }

    /**
     * Loads the [BalanceDetails]
     */
    fun onRetry() {
        screen.showLoading()
        balanceSummaryUseCase.getBalance()
    }

    private fun showData(balanceDetails: BalanceDetails) {
        this.balanceDetails = balanceDetails
        // The screen gets a hollowClone while the field keeps the original, which
        // onWeekDataRequested later reads for week start dates.
        showBalance(balanceDetails.hollowClone())
        // With no transaction history, or an empty weeks list, no week is revealed.
        balanceDetails.transactionHistory?.weeks?.firstOrNull()?.let {
            revealFirstWeek(it)
        }
    }

    private fun showBalance(balance: BalanceDetails) {
        screen.hideLoading()
        screen.showData(balance)
    }

    /**
     * Shows the first week of the list
     * @param week the first [BalanceTransactionWeek] to be revealed
     */
    private fun revealFirstWeek(week: BalanceTransactionWeek) {
        // Draws the first week from the data already in the balance response instead of calling
        // the API, after FIRST_WEEK_REVEAL_DELAY.
        pendingWeekIndex = FIRST_WEEK_INDEX
        pendingListIndex = FIRST_WEEK_LIST_INDEX
        showWeek(week.data, FIRST_WEEK_REVEAL_DELAY)
    }

    /**
     * Load data for this week and shows it once it is loaded.
     *
     * This method requests the data to the API, see [onWeeklyTransactionsReceived] for API response handling
     *
     * @param weekIndex the index of the week in the transaction history
     * @param listIndex the index of the week represented as list item
     */
    fun onWeekDataRequested(weekIndex: Int, listIndex: Int) {
        // The indexes are stored before the request so onWeeklyTransactionsReceived knows where to
        // draw the days. If transactionHistory is null, no request is sent and the indexes stay
        // set until the next showWeek. A weekIndex outside weeks throws IndexOutOfBoundsException.
        pendingWeekIndex = weekIndex
        pendingListIndex = listIndex
        balanceDetails.transactionHistory?.let {
            requestWeeklyRides(it.weeks[weekIndex].weekStart)
        }
    }

    /**
     * Requests the weekly rides to the API for a expanded week.
     *
     * @param weekStart the start of the week to request
     */
    private fun requestWeeklyRides(weekStart: String) {
        balanceWeeklyTransactionsUseCase.getWeeklyTransactions(weekStart)
    }

    /**
     * Shows a pending week waiting to be expanded
     */
    private fun showWeek(days: List<BalanceTransactionDay>, delay: Long = NO_DELAY) {
        // If either index is null, for example a second response arriving after the first cleared
        // them, the days are dropped. The wrapper week carries only the days, with empty strings
        // and -1 in its other fields.
        pendingWeekIndex?.let { weekIndex ->
            pendingListIndex?.let { listIndex ->
                screen.showWeek(weekIndex = weekIndex, listIndex = listIndex, data = BalanceTransactionWeek("", "", -1, days), delay = delay)
            }
        }
        // Cleared even when nothing was shown, so one pair of indexes serves exactly one response.
        pendingListIndex = null
        pendingWeekIndex = null
    }

    /**
     * Handler for when a transaction from the weekly list is clicked
     *
     * @param transactionUrl the url with the details of the transaction
     */
    fun onTransactionClicked(transactionUrl: String) {
        firebaseAnalyticsUseCase.sendEvent(FirebaseAnalyticsEvents.TRANSACTION_DETAILS_SEEN)
        // The "Token" pref is read on each click and passed along with the URL and the
        // rideDetailsKey string.
        navigator.navigateToInternalWebView(screen.screenContext, transactionUrl, getString(R.string.rideDetailsKey), prefsUseCase.getStringPref("Token"), null, false)
    }

    /**
     * Asks for an instant payout of the balance (the header's button, shown when
     * instantPayoutEnabled). The answer comes back through the three instant-payment subscribers.
     */
    fun onInstantPaymentClicked() {
        instantPaymentRequestUseCase.requestInstantPayment()
    }

    private fun showError() {
        screen.showError()
    }

    private fun showInstantPaymentConfirmation(instantPaymentConfirmationResponse: InstantPaymentConfirmationResponse) {
        // Schedules the header refresh HEADER_REFRESH_DELAY ahead, then opens the confirmation
        // screen with CONFIRMATION_REQUEST_CODE.
        screen.refreshRecyclerHeader(delay = HEADER_REFRESH_DELAY)
        beatNavigator.navigateToInstantPaymentConfirmation(CONFIRMATION_REQUEST_CODE, screen.screenContext, instantPaymentConfirmationResponse)
    }

    private fun showInstantPaymentFailureReceived(instantPaymentFailureResponse: InstantPaymentFailureResponse) {
        showExpectedErrorDialog()
        // A failure response carries its own balanceDetails, which replace the header after
        // HEADER_UPDATE_DELAY. The stored balanceDetails field is left unchanged.
        screen.updateRecyclerHeader(instantPaymentFailureResponse.balanceDetails, HEADER_UPDATE_DELAY)
    }

    private fun showExpectedErrorDialog() {
        screen.showExpectedErrorDialog()
    }

    /**
     * Shows a error message when an unexpected error is received from [InstantPaymentUnexpectedError]
     */
    private fun showUnexpectedErrorDialog() {
        screen.showUnexpectedErrorDialog()
        screen.refreshRecyclerHeader(delay = HEADER_REFRESH_DELAY)
    }

    /**
     * Updates the header at once only when success is true and data is non-null; any other pair is
     * ignored.
     */
    fun handleResponseData(success: Boolean, data: BalanceDetails?) {
        if (success && data != null) {
            screen.updateRecyclerHeader(data, NO_DELAY)
        }
    }

    override fun getScreen(): BaseScreen {
        return screen
    }

    override fun onReloginError() {

    }

    override fun destroy() {
        // Balances the register in init. Without it, the bus keeps this presenter and goes on
        // calling it with later events.
        uiBus.unregister(this)
        uiBus.unregister(stateSubscriber)
        uiBus.unregister(inAppNotificationSubscriber)
    }

    override fun getAnalyticsScreenName(): String {
        // Uses the screen's runtime class, so an implementation class named BalanceActivity yields
        // "BalanceActivity".
        return screen::class.java.simpleName
    }

    /**
     * The lifecycle hooks are empty because bus registration spans init to destroy instead.
     */
    override fun pause() {

    }

    override fun resume() {

    }

    override fun start() {

    }

    override fun stop() {

    }

}
