/*
 * The view a profile presenter fills: the name, contact previews and avatar, the rating summary
 * and ride counts, and then the optional rows of the vehicle panel and the SOAT change
 * confirmation. Counts mostly arrive as ready-formatted strings; only the star rows take numbers.
 */
package co.ralbelix.driver.presentation.screens

import androidx.annotation.StringRes
import co.ralbelix.common.presentation.screens.BaseScreen

interface DriverProfileScreen : BaseScreen {
    fun setDriverName(name: String)
    fun setEmailPreview(email: String)
    fun setPhonePreview(phone: String)
    fun setAvatar(url: String)
    fun showAvatarChange()

    fun setRecentRatingsCountLabel(label: String)
    fun setRecentAverageRating(rating: String)
    fun setTotalRatingsCount(count: String)
    /**
     * Each star row takes its own count and the total of all ratings, as 30 and 40 for thirty
     * five-star ratings out of forty.
     */
    fun setFiveStarsCount(count: Int, total: Int)
    fun setFourStarsCount(count: Int, total: Int)
    fun setThreeStarsCount(count: Int, total: Int)
    fun setTwoStarsCount(count: Int, total: Int)
    fun setOneStarsCount(count: Int, total: Int)
    fun setMonthRidesCount(count: String)
    fun setTotalRidesCount(count: String)
    fun setFavoritesCount(count: String)

    /**
     * The vehicle panel's rows; each separator sits above its row.
     */
    fun showVehiclePanel()
    fun showServiceInfo(label: String)
    fun showSoatUpdate()
    fun showSoatUpdateSeparator()
    fun showPenalRecordUpdate()
    fun showPenalRecordUpdateSeparator()
    fun showTagUpdate()
    fun showTagUpdateSeparator()
    fun showTaxIdOption()
    fun showTaxIdSeparator()

    /**
     * Its proceed button calls the presenter's onChangeSoatProceedClicked.
     */
    fun showChangeSoatConfirmation(@StringRes message: Int)

    fun finishAndCancel()
}
