/*
 * The view a profile presenter rebuilds. It resets the sections, fills the header, then adds items
 * in the order they appear, each with the callback its tap runs. The navigateTo methods are apart
 * from the items, so the presenter decides in each callback where a tap leads.
 */
package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.driver.presentation.components.custom.DriverRatingView

/**
 * The profile as sections of items: the profile, the vehicle and the statistics. Each item runs
 * its onClick when tapped; the navigateTo methods open what the items lead to.
 */
interface DriverProfileScreenNew : BaseScreen {
    fun initializeViews()
    fun resetProfileAndVehicleSections()
    fun resetStatisticsSection()
    /**
     * Null is allowed for the avatar and the name, as it is for the email and the phone below.
     */
    fun fillAvatar(url: String?)
    fun fillName(name: String?)

    fun addUpdateAvatarSectionItem(onClick: () -> Unit)
    fun addEmailSectionItem(email: String?, onClick: () -> Unit)
    fun addPhoneSectionItem(phone: String?, onClick: () -> Unit)
    fun addChangePinSectionItem(onClick: () -> Unit)
    fun addServiceInfoSectionItem(label: String, url: String, onClick: () -> Unit)
    fun addUpdateSoatSectionItem(onClick: () -> Unit)
    fun addUpdatePenalRecordSectionItem(onClick: () -> Unit)
    fun addUpdateTagSectionItem(onClick: () -> Unit)
    fun addInvoicingDetailsSectionItem(onClick: () -> Unit)
    /**
     * This is the only item without a tap callback.
     */
    fun addRatingDetailsSectionItem(ratingDetails: DriverRatingView.RatingDetails)

    fun navigateToChangeAvatar(url: String)
    fun navigateToChangeEmail(email: String?)
    fun navigateToChangePhone()
    fun navigateToChangePin()
    fun navigateToServiceInfo(url: String)
    fun navigateToUpdateSoat()
    fun navigateToUpdatePenalRecord()
    fun navigateToUpdateTag()
    fun navigateToUpdateInvoicingDetails()
    fun close()
}
