/*
 * Presenter for the driver profile screen: it requests the account, then the driver statistics,
 * and fills the screen from both. Results arrive as Otto events on uiBus, so the @Subscribe
 * handlers run only while the presenter is registered between initialize and destroy. A successful
 * account response first stores the response, then requests statistics, shows optional rows driven
 * by shared-preference flags and service info, and finally fills the name, email, phone and avatar
 * fields. Those fields and the statistics are cached in properties so onSaveInstance and
 * onRestoreInstance can refill the screen without a network call. Click handlers forward to the
 * two navigators.
 */
package co.ralbelix.driver.presentation.presenters

import android.app.Activity
import android.os.Bundle

import androidx.annotation.VisibleForTesting

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.executors.SafeBus
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.presentation.components.navigation.Navigator as CommonBeatNavigator
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.driver.R
import co.ralbelix.driver.data.repository.Account.AccountRepository
import co.ralbelix.driver.data.repository.DriverStatisticsRepository
import co.ralbelix.driver.domain.interactors.Account.AccountUseCase
import co.ralbelix.driver.domain.interactors.GetDriverStatisticsUseCase
import co.ralbelix.driver.domain.models.Account.AccountResponse
import co.ralbelix.driver.domain.models.DriverStatistics
import co.ralbelix.driver.domain.models.errors.DriverStatisticsError
import co.ralbelix.driver.domain.models.errors.GetAccountError
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.presenters.menu.AbstractMenuPresenter
import co.ralbelix.driver.presentation.screens.DriverProfileScreen

import com.squareup.otto.Subscribe


/**
 * Every collaborator except the screen has a default, so callers can pass only the screen.
 */
class DriverProfilePresenter(
    private val screen: DriverProfileScreen,
    private val accountUseCase: AccountUseCase = AccountUseCase(AccountRepository),
    private val getDriverStatisticsUseCase: GetDriverStatisticsUseCase = GetDriverStatisticsUseCase(DriverStatisticsRepository),
    private val sharedPrefsUseCase: SharedPrefsUseCase = SharedPrefsUseCase(),
    private val beatNavigator: Navigator = Navigator.getInstance(),
    private val commonBeatNavigator: CommonBeatNavigator = CommonBeatNavigator,
    private val uiBus: SafeBus = SafeBus(BusProvider.getUIBusInstance())
) : BasePresenter(), Presenter {

    companion object {
        /**
         * Passed to navigateToChangeEmail and matched again in handleResult.
         */
        @VisibleForTesting
        const val REQUEST_CHANGE_EMAIL = 1
        /**
         * Shown in place of the averages when the driver is unrated, and of the counters when
         * statistics are missing.
         */
        private const val DEFAULT_EMPTY_VALUE = "--"
        /**
         * Bundle keys written in onSaveInstance and read back in fillFields(Bundle).
         */
        private const val KEY_EXTRA_ACCOUNT_NAME = "key_account_name"
        private const val KEY_EXTRA_ACCOUNT_AVATAR_URL = "key_account_avatar_url"
        private const val KEY_EXTRA_ACCOUNT_EMAIL = "key_account_email"
        private const val KEY_EXTRA_ACCOUNT_PHONE = "key_account_phone"
        private const val KEY_EXTRA_STATISTICS = "key_statistics"
    }

    /**
     * Cached display values, set from either the account response or a restored Bundle;
     * fillAccount and onSaveInstance read them.
     */
    private var name: String? = null
    private var avatarUrl: String? = null
    private var email: String? = null
    private var phone: String? = null
    private var statistics: DriverStatistics? = null
    /**
     * Read later by the service-info and avatar click handlers. It is not saved to the Bundle, so
     * after onRestoreInstance it stays null until a new account response arrives.
     */
    private var accountResponse: AccountResponse? = null

    override fun getScreen(): DriverProfileScreen = this.screen

    /**
     * Registration must come before the account request, because the result is delivered only to
     * subscribers on the bus.
     */
    fun initialize() {
        setOrientation()
        uiBus.register(this)
        getAccountDetails()
    }

    private fun getAccountDetails() {
        // Loading is hidden by the statistics handlers or the account error handler. A successful
        // account response leaves it visible, because the statistics request follows.
        screen.showLoading()
        accountUseCase.getAccount()
    }

    @Subscribe
    fun onAccountResponse(response: AccountResponse) {
        // Stored before checkAndUpdateUi, which reads it through hasServiceInfoLabelAndUrl.
        this.accountResponse = response
        // Statistics are requested only after the account succeeds, so a failed account never
        // loads statistics.
        getStatisticsDetails()
        checkAndUpdateUi()
        // fillFields must run before fillAccount, which only pushes the cached fields to the
        // screen.
        fillFields(response)
        fillAccount()
    }

    @Subscribe
    fun onAccountError(error: GetAccountError) {
        screen.hideLoading()
        // A Retrofit-level failure is shown as a connectivity error; any other failure is shown
        // with the error itself.
        if (error.hasRetrofitError()) {
            screen.showNoInternetError()
        } else {
            screen.showSimpleError(error)
        }
    }

    private fun getStatisticsDetails() {
        val queryMap: HashMap<String, String> = HashMap()
        // The statistics request always carries the single query parameter embed=ratings.
        queryMap["embed"] = "ratings"
        getDriverStatisticsUseCase.getDriverStatistics(queryMap)
    }

    @Subscribe
    fun onDriverStatisticsResponse(driverStatistics: DriverStatistics) {
        screen.hideLoading()
        this.statistics = driverStatistics
        fillStatistics()
    }

    @Subscribe
    fun onDriverStatisticsError(error: DriverStatisticsError) {
        screen.hideLoading()
        if (error.hasRetrofitError()) {
            screen.showNoInternetError()
        } else {
            screen.showSimpleError(error)
        }
    }

    /**
     * Rows appear in the order service info, SOAT, penal record, tag and tax ID. Each row's
     * separator is shown only when an earlier row in that order is enabled. Example: with no
     * service info, SOAT off and criminal on, the penal row has no separator; if tag is also on,
     * its separator shows because criminal is enabled. The avatar option has no separator.
     */
    private fun checkAndUpdateUi() {
        checkAndServiceInfo()
        checkAndShowSoatUpdate()
        checkAndShowPenalRecordUpdate()
        checkAndShowTagUpdate()
        checkAndShowAvatarChange()
        checkAndShowTaxIdUpOption()
    }

    private fun checkAndServiceInfo() {
        if (hasServiceInfoLabelAndUrl()) {
            // The label is shown only when hasServiceInfoLabelAndUrl also found a URL, so a label
            // without a URL hides the row.
            accountResponse?.driverMenu?.serviceInfo?.label?.apply {
                screen.showServiceInfo(this)
                screen.showVehiclePanel()
            }
        }
    }

    /**
     * Returns true only when serviceInfo exists with both label and url non-null. A null response,
     * menu or serviceInfo returns false.
     */
    private fun hasServiceInfoLabelAndUrl(): Boolean {
        accountResponse?.driverMenu?.serviceInfo?.apply {
            if (label != null && url != null) {
                return true
            }
        }
        return false
    }

    /**
     * True when any row above tax ID is enabled: service info, criminal, SOAT or tag.
     */
    private fun shouldShowTaxIdSeparatorConditions(): Boolean =
        hasServiceInfoLabelAndUrl() ||
                sharedPrefsUseCase.getBooleanPref("criminal_update_enabled") ||
                sharedPrefsUseCase.getBooleanPref("soat_update_enabled") ||
                sharedPrefsUseCase.getBooleanPref("tag_update_enabled")

    /**
     * True when any row above tag is enabled: service info, criminal or SOAT.
     */
    private fun shouldShowTagSeparatorConditions(): Boolean =
        hasServiceInfoLabelAndUrl() ||
                sharedPrefsUseCase.getBooleanPref("criminal_update_enabled") ||
                sharedPrefsUseCase.getBooleanPref("soat_update_enabled")

    /**
     * True when any row above penal record is enabled: service info or SOAT.
     */
    private fun shouldShowPenalRecordSeparatorConditions(): Boolean =
        hasServiceInfoLabelAndUrl() ||
        sharedPrefsUseCase.getBooleanPref("soat_update_enabled")

    private fun checkAndShowSoatUpdate() {
        // showVehiclePanel may be called several times, once per enabled row.
        if (sharedPrefsUseCase.getBooleanPref("soat_update_enabled")) {
            screen.showSoatUpdate()
            screen.showVehiclePanel()
            checkAndShowSoatSeparator()
        }
    }

    private fun checkAndShowSoatSeparator() {
        if (hasServiceInfoLabelAndUrl()) {
            screen.showSoatUpdateSeparator()
        }
    }

    private fun checkAndShowPenalRecordUpdate() {
        if (sharedPrefsUseCase.getBooleanPref("criminal_update_enabled")) {
            screen.showPenalRecordUpdate()
            screen.showVehiclePanel()
            checkAndShowPenalRecordSeparator()
        }
    }

    private fun checkAndShowPenalRecordSeparator() {
        if (shouldShowPenalRecordSeparatorConditions()) {
            screen.showPenalRecordUpdateSeparator()
        }
    }

    private fun checkAndShowTagUpdate() {
        if (sharedPrefsUseCase.getBooleanPref("tag_update_enabled")) {
            screen.showTagUpdate()
            screen.showVehiclePanel()
            checkAndShowTagSeparator()
        }
    }

    private fun checkAndShowTagSeparator() {
        if (shouldShowTagSeparatorConditions()) {
            screen.showTagUpdateSeparator()
        }
    }

    private fun checkAndShowAvatarChange() {
        if (sharedPrefsUseCase.getBooleanPref("avatar_update_enabled")) {
            screen.showAvatarChange()
        }
    }

    private fun checkAndShowTaxIdUpOption() {
        if (sharedPrefsUseCase.getBooleanPref("tax_id_enabled")) {
            screen.showTaxIdOption()
            screen.showVehiclePanel()
            checkAndShowTaxIdSeparator()
        }
    }

    private fun checkAndShowTaxIdSeparator() {
        if (shouldShowTaxIdSeparatorConditions()) {
            screen.showTaxIdSeparator()
        }
    }

    private fun fillFields(response: AccountResponse) {
        val account = response.account
        name = account.nameFormatted
        // A missing email is replaced by a localized placeholder. That placeholder is then saved
        // to the Bundle and passed to the change-email screen.
        email = account.email ?: getString(R.string.profileNoEmailKey)
        phone = account.phoneNumber
        avatarUrl = response.pictures?.avatar
    }

    private fun fillAccount() {
        // Null fields skip their setter, leaving whatever the screen already shows.
        name?.let { screen.setDriverName(it) }
        email?.let { screen.setEmailPreview(it) }
        phone?.let { screen.setPhonePreview(it) }
        avatarUrl?.let { screen.setAvatar(it) }
    }

    private fun fillStatistics() {
        fillRecentAverage()
        fillRatingStats()
        fillTotalRides()
        fillFavorites()
    }

    private fun fillRecentAverage() {
        fillRecentRatingsCountLabel()
        fillRecentAverageRating()
    }

    private fun fillRecentRatingsCountLabel() {
        statistics?.let {
            // The label is set only for a positive limit with one of the two methods. Example:
            // limit 20 by past rides formats averageRatingByRidesKey with 20. A limit of 0, or
            // neither method, leaves the label untouched.
            if (it.recentRatingLimit > 0) {
                if (it.isRecentRatingMethodPastNRides) {
                    screen.setRecentRatingsCountLabel(String.format(
                            getString(R.string.averageRatingByRidesKey), it.recentRatingLimit))
                } else if (it.isRecentRatingMethodPastNMonths) {
                    screen.setRecentRatingsCountLabel(String.format(
                            getString(R.string.averageRatingByMonthsKey), it.recentRatingLimit))
                }
            }
        }
    }

    private fun fillRecentAverageRating() {
        // Both stay "--" when statistics are null or the driver is unrated.
        var recentAverage = DEFAULT_EMPTY_VALUE
        var currentAverage = DEFAULT_EMPTY_VALUE
        statistics?.let {
            if (it.isRated) {
                recentAverage = it.recentAverageRating.toString()
                currentAverage = it.currentAverageRating.toString()
            }
        }
        screen.setRecentAverageRating(recentAverage)
        // The current average, not the recent one, is posted for the menu presenter, as "--" when
        // unrated.
        uiBus.post(AbstractMenuPresenter.UpdatedDriverRatingReceived(currentAverage))
    }

    private fun fillRatingStats() {
        // Comparing with true makes null statistics take the unrated branch.
        if (statistics?.isRated == true) {
            fillRatedRatingStats()
        } else {
            fillUnratedRatingStats()
        }
        // The month ride count is set whether or not the driver is rated.
        screen.setMonthRidesCount(statistics?.ridesLastMonth?.toString() ?: DEFAULT_EMPTY_VALUE)
    }

    private fun fillRatedRatingStats() {
        statistics?.let {
            screen.setTotalRatingsCount(it.ratingVotes.toString())
            // Each star setter receives that star value's vote count together with the total vote
            // count.
            screen.setFiveStarsCount(it.getVotesForRating(5), it.ratingVotes)
            screen.setFourStarsCount(it.getVotesForRating(4), it.ratingVotes)
            screen.setThreeStarsCount(it.getVotesForRating(3), it.ratingVotes)
            screen.setTwoStarsCount(it.getVotesForRating(2), it.ratingVotes)
            screen.setOneStarsCount(it.getVotesForRating(1), it.ratingVotes)
        }
    }

    private fun fillUnratedRatingStats() {
        // Only the total is set to "0"; the per-star rows are left as they were.
        screen.setTotalRatingsCount("0")
    }

    private fun fillTotalRides() {
        screen.setTotalRidesCount(statistics?.ridesTotal?.toString() ?: DEFAULT_EMPTY_VALUE)
    }

    private fun fillFavorites() {
        screen.setFavoritesCount(statistics?.favoritesCount?.toString() ?: DEFAULT_EMPTY_VALUE)
    }

    fun onCancelClicked() = screen.finishAndCancel()

    fun onChangeNumberClicked() = beatNavigator.navigateToChangeNumber(screen.screenContext)

    fun onChangePinClicked() = beatNavigator.navigateToChangePin(screen.screenContext)

    fun onTaxIdOptionClicked() {
        beatNavigator.navigateToInvoicingDetails(screen.screenContext, true)
    }

    fun onEmailClicked() {
        // The email may be the no-email placeholder set in fillFields.
        beatNavigator.navigateToChangeEmail(screen.screenContext, email, REQUEST_CHANGE_EMAIL)
    }

    fun onServiceInfoClicked() {
        // A null URL does nothing; otherwise the web view opens with a single-space title.
        accountResponse?.driverMenu?.serviceInfo?.url.apply {
            this?.let {
                commonBeatNavigator
                    .navigateToInternalWebView(screen.screenContext, it, " ")
            }
        }
    }

    fun onUpdateSoatClicked() {
        // The flag chooses the alert text: true gives changeSOATAlertKey, false gives
        // changeSOATGeneralAlertKey.
        val proceedSoatUpdate = sharedPrefsUseCase.getBooleanPref("auto_block_after_soat_update_enabled")
        if (proceedSoatUpdate) {
            screen.showChangeSoatConfirmation(R.string.changeSOATAlertKey)
        } else if (!proceedSoatUpdate) {
            screen.showChangeSoatConfirmation(R.string.changeSOATGeneralAlertKey)
        }
    }

    fun onUpdatePenalRecordClicked() {
        beatNavigator.navigateToUploadCriminalRecordsSkippable(screen.screenContext)
    }

    /**
     * Opens the SOAT change screen once the driver proceeds from the confirmation.
     */
    fun onChangeSoatProceedClicked() {
        beatNavigator.navigateToChangeSoat(screen.screenContext)
    }

    /**
     * The avatar URL is built by appending "&token=" and the stored "Token" preference, so the
     * base URL is expected to already carry a query string.
     */
    fun onChangeAvatarClicked() =
            beatNavigator.navigateToChangeAvatar(screen.screenContext, false,
                accountResponse?.driverMenu?.driverChangeAvatarUrl +
                        "&token=" +
                        sharedPrefsUseCase.getStringPref("Token")
            )

    fun onUpdateTagPanelClicked() {
        beatNavigator.navigateToUploadTag(screen.screenContext, true)
    }

    /**
     * Only a successful change-email result reloads the account, which also re-requests statistics
     * and refills the screen. Every other request code is ignored.
     */
    fun handleResult(requestCode: Int, resultCode: Int) {
        when (requestCode) {
            REQUEST_CHANGE_EMAIL -> if (resultCode == Activity.RESULT_OK) getAccountDetails()
            else -> {
            }
        }
    }

    /**
     * These lifecycle callbacks need no work here.
     */
    override fun start() {}
    override fun pause() {}
    override fun resume() {}
    override fun stop() {}
    override fun onReloginError() {}

    /**
     * Undoes the registration made in initialize, so no event handler runs after destroy.
     */
    override fun destroy() {
        uiBus.unregister(this)
        uiBus.unregister(inAppNotificationSubscriber)
    }

    override fun getAnalyticsScreenName(): String? = null

    /**
     * Statistics are saved as null if they had not arrived yet.
     */
    fun onSaveInstance(outState: Bundle) {
        outState.putString(KEY_EXTRA_ACCOUNT_NAME, name)
        outState.putString(KEY_EXTRA_ACCOUNT_AVATAR_URL, avatarUrl)
        outState.putString(KEY_EXTRA_ACCOUNT_EMAIL, email)
        outState.putString(KEY_EXTRA_ACCOUNT_PHONE, phone)
        // Statistics are stored with putSerializable because DriverStatistics is read back with
        // getSerializable.
        outState.putSerializable(KEY_EXTRA_STATISTICS, statistics)
    }

    /**
     * Refills the account fields and statistics from the Bundle only. checkAndUpdateUi is not run
     * here, and accountResponse is not restored.
     */
    fun onRestoreInstance(savedState: Bundle) {
        fillFields(savedState)
        fillAccount()
        fillStatistics()
    }

    private fun fillFields(savedState: Bundle) {
        name = savedState.getString(KEY_EXTRA_ACCOUNT_NAME)
        avatarUrl = savedState.getString(KEY_EXTRA_ACCOUNT_AVATAR_URL)
        email = savedState.getString(KEY_EXTRA_ACCOUNT_EMAIL)
        phone = savedState.getString(KEY_EXTRA_ACCOUNT_PHONE)
        // Statistics may not have loaded yet when the state was saved
        statistics = savedState.getSerializable(KEY_EXTRA_STATISTICS) as DriverStatistics?
    }

}
