/*
 * Loads a driver's profile onto a screen through bus events. `initialize` registers the presenter
 * and requests the account. An account response then triggers the statistics request, so
 * statistics are only fetched after account data arrives. Account data fills the avatar, the name,
 * the personal section and the vehicle section. Several items appear only when a boolean shared
 * preference is set. Statistics fill a rating breakdown and post the current average to the menu
 * presenter over the same bus. `destroy` unregisters from the bus.
 */
package co.ralbelix.driver.presentation.presenters

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.executors.SafeBus
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.driver.data.repository.Account.AccountRepository
import co.ralbelix.driver.data.repository.DriverStatisticsRepository
import co.ralbelix.driver.domain.interactors.Account.AccountUseCase
import co.ralbelix.driver.domain.interactors.GetDriverStatisticsUseCase
import co.ralbelix.driver.domain.models.Account.AccountResponse
import co.ralbelix.driver.domain.models.DriverStatistics
import co.ralbelix.driver.domain.models.errors.DriverStatisticsError
import co.ralbelix.driver.domain.models.errors.GetAccountError
import co.ralbelix.driver.presentation.components.custom.DriverRatingView
import co.ralbelix.driver.presentation.presenters.menu.AbstractMenuPresenter
import co.ralbelix.driver.presentation.screens.DriverProfileScreenNew

import com.squareup.otto.Subscribe

/**
 * Every collaborator except the screen has a default instance, so a caller may pass only the
 * screen.
 */
class DriverProfilePresenterNew constructor(private val screen: DriverProfileScreenNew, private val accountUseCase: AccountUseCase = AccountUseCase(AccountRepository),private val getDriverStatisticsUseCase: GetDriverStatisticsUseCase = GetDriverStatisticsUseCase(DriverStatisticsRepository),private val sharedPrefsUseCase: SharedPrefsUseCase = SharedPrefsUseCase(),private val uiBus: SafeBus = SafeBus(BusProvider.getUIBusInstance())) : BasePresenter(),Presenter {

    override fun getScreen(): DriverProfileScreenNew {
        return screen
    }

    fun initialize(){
        screen.initializeViews()
        setOrientation()
        uiBus.register(this)
        getAccount()
    }

    /**
     * The loading indicator shown here is only hidden by an error handler or by the statistics
     * response, so it stays up across both requests.
     */
    fun getAccount() {
        screen.showLoading()
        accountUseCase.getAccount()
    }

    @Subscribe
    fun onAccountResponse(response:AccountResponse){
        // Sections are cleared first so that a second account response rebuilds the items instead
        // of appending duplicates.
        screen.resetProfileAndVehicleSections()
        getStatistics()
        screen.fillAvatar(response.pictures?.avatar)
        screen.fillName(response.account.nameFormatted)
        fillPersonalSectionDetails(response)
        fillVehicleSectionDetails(response)
    }

    @Subscribe
    fun onAccountError(error:GetAccountError){
        screen.hideLoading()
        // A Retrofit-backed error is shown as a connectivity problem. Any other error is passed to
        // the screen as is.
        if (error.hasRetrofitError()){ screen.showNoInternetError() }
        else{ screen.showSimpleError(error) }
    }

    private fun fillPersonalSectionDetails(response: AccountResponse){
        fillPersonalSectionAvatarDetails(response)
        fillPersonalSectionEmailDetails(response)
        fillPersonalSectionPhoneDetails(response)
        fillPersonalSectionChangePin()
    }

    private fun fillPersonalSectionAvatarDetails(response: AccountResponse){
        if (sharedPrefsUseCase.getBooleanPref("avatar_update_enabled")){
            // The URL is built from this response and the stored token at fill time and captured
            // by the click lambda, so later preference changes do not affect it.
            val changeAvatarUrl="${response.driverMenu?.driverChangeAvatarUrl}&token=${sharedPrefsUseCase.getStringPref("Token")}"
            screen.addUpdateAvatarSectionItem { screen.navigateToChangeAvatar(changeAvatarUrl) }
        }
    }

    private fun fillPersonalSectionEmailDetails(response: AccountResponse){
        val email=response.account.email
        screen.addEmailSectionItem(email) { screen.navigateToChangeEmail(email) }
    }

    private fun fillPersonalSectionPhoneDetails(response: AccountResponse){
        screen.addPhoneSectionItem(response.account.phoneNumber) { screen.navigateToChangePhone() }
    }

    private fun fillPersonalSectionChangePin(){
        screen.addChangePinSectionItem { screen.navigateToChangePin() }
    }

    private fun fillVehicleSectionDetails(response: AccountResponse){
        fillServiceSectionItem(response)
        fillUpdateSoatSectionItem()
        fillUpdatePenalRecordSectionItem()
        fillUpdateTagSectionItem()
        fillUpdateInvoicingDetailsItem()
    }

    private fun fillServiceSectionItem(response: AccountResponse){
        val result=getServiceInfoLabelAndUrl(response)
        // The service item is added only when both the label and the URL are present.
        result?.let { screen.addServiceInfoSectionItem(it.first,result.second) { screen.navigateToServiceInfo(result.second) } }
    }

    private fun getServiceInfoLabelAndUrl(response: AccountResponse): Pair<String,String>? {
        val label=response.driverMenu?.serviceInfo?.label
        val url=response.driverMenu?.serviceInfo?.url
        // For example, a label with no URL yields null and no service item.
        return if (label!=null && url!=null){ Pair(label, url) } else { null }
    }

    private fun fillUpdateSoatSectionItem(){
        if (sharedPrefsUseCase.getBooleanPref("soat_update_enabled")){
            screen.addUpdateSoatSectionItem { screen.navigateToUpdateSoat() }
        }
    }

    private fun fillUpdatePenalRecordSectionItem(){
        if (sharedPrefsUseCase.getBooleanPref("criminal_update_enabled")){
            screen.addUpdatePenalRecordSectionItem { screen.navigateToUpdatePenalRecord() }
        }
    }


    private fun fillUpdateTagSectionItem(){
        if (sharedPrefsUseCase.getBooleanPref("tag_update_enabled")){
            screen.addUpdateTagSectionItem { screen.navigateToUpdateTag() }
        }
    }

    private fun fillUpdateInvoicingDetailsItem(){
        if (sharedPrefsUseCase.getBooleanPref("tax_id_enabled")){
            screen.addInvoicingDetailsSectionItem { screen.navigateToUpdateInvoicingDetails() }
        }
    }


    private fun getStatistics() {
        // `embed=ratings` is the only query parameter sent with the statistics request.
        val query = hashMapOf<String, String>()
        query["embed"] = "ratings"
        getDriverStatisticsUseCase.getDriverStatistics(query)
    }

    @Subscribe
    fun onDriverStatisticsResponse(response:DriverStatistics){
        // This is the success path's only `hideLoading` call. It runs after the statistics section
        // is cleared, so a repeated response does not stack rating items.
        screen.resetStatisticsSection()
        screen.hideLoading()
        fillDriverRatings(response)
        updateMenuRating(response)
    }
    @Subscribe
    fun onDriverStatisticsError(error:DriverStatisticsError){
        screen.hideLoading()
        if (error.hasRetrofitError()){ screen.showNoInternetError() }
        else{ screen.showSimpleError(error) }
    }


    private fun fillDriverRatings(statistics: DriverStatistics) {

        // Arguments are positional. The vote counts go from 5 stars down to 1, matching the
        // constructor order.
        screen.addRatingDetailsSectionItem(DriverRatingView.RatingDetails(
                statistics.recentRatingLimit,
                getRecentRatingsMethod(statistics),
                getAverageRating(statistics),
                statistics.ratingVotes,
                statistics.getVotesForRating(5) ,
                statistics.getVotesForRating(4) ,
                statistics.getVotesForRating(3) ,
                statistics.getVotesForRating(2) ,
                statistics.getVotesForRating(1)
        ))
    }


    /**
     * The months method is checked before the rides method. If the statistics report neither, this
     * throws `IllegalArgumentException` from inside the bus handler.
     */
    private fun getRecentRatingsMethod(statistics: DriverStatistics): DriverRatingView.RatingMethod {
        val ratingMethod: DriverRatingView.RatingMethod
        when {
            statistics.isRecentRatingMethodPastNMonths -> ratingMethod = DriverRatingView.RatingMethod.PAST_MONTHS
            statistics.isRecentRatingMethodPastNRides -> ratingMethod = DriverRatingView.RatingMethod.PAST_RIDES
            else -> throw IllegalArgumentException("Unsupported rating method")
        }
        return ratingMethod
    }

    /**
     * The rating view uses the recent average, while `updateMenuRating` uses the current average.
     */
    private fun getAverageRating(statistics: DriverStatistics): Float {
        return if (statistics.isRated) {
            statistics.recentAverageRating
        } else {
            // -1 marks a driver without ratings yet
            -1.0f
        }
    }


    /**
     * The menu receives the current average as text, for example 4.5f becomes "4.5". An unrated
     * driver gets "--".
     */
    private fun updateMenuRating(statistics: DriverStatistics) {
        val ratingString: String
        if (statistics.isRated) {
            ratingString = statistics.currentAverageRating.toString()
        } else {
            ratingString = "--"
        }
        uiBus.post(AbstractMenuPresenter.UpdatedDriverRatingReceived(ratingString))
    }


    /**
     * This also unregisters `inAppNotificationSubscriber`, inherited from `BasePresenter`,
     * alongside this presenter.
     */
    override fun destroy() {
        uiBus.unregister(this)
        uiBus.unregister(inAppNotificationSubscriber)
    }

    override fun pause() {
    }

    override fun resume() {

    }

    override fun start() {

    }

    override fun stop() {

    }

    /**
     * No analytics screen name is reported for this screen.
     */
    override fun getAnalyticsScreenName() = null

    override fun onReloginError() {

    }

    fun onCloseClicked(){
        screen.close()
    }


}
