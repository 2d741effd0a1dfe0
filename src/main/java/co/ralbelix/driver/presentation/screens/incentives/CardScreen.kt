/*
 * Display contract for one incentive card, driven item by item through setters. These cover the
 * amount and badge, the end-time, zone and drive texts, active and still-in-progress states, and
 * the visibility of individual parts. It also sets accessibility IDs for the card, badge, amount
 * and end label, and an optional click callback that receives the Incentive.
 */
package co.ralbelix.driver.presentation.screens.incentives

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import co.ralbelix.domain.driver.models.incentives.Incentive

interface CardScreen {
    fun setAmount(amount: String)
    fun setAmountAccessibilityId(accId: String)
    fun setBadgeIcon(@DrawableRes icon: Int)
    fun setBadgeLabelText(@StringRes key: Int)
    /**
     * endsIn is nullable, so a caller can pass the label text without an end-time part.
     */
    fun setEndsInLabelText(text: String, endsIn: String?)
    fun setZoneDescriptionVisibility(visible: Boolean)
    fun setZoneDescriptionText(text: String, zoneName: String)
    /**
     * Takes the ride count as a number and stayOnline as a nullable string.
     */
    fun setDriveDescriptionText(rides: Int, completeRides: String, stayOnline: String?)
    fun setDriveDescriptionTextBpr(wholeSentence: String, lastPart: String)
    fun setIncentive(incentive: Incentive, index: Int)
    fun setIsActive(active: Boolean)
    fun setSideLineTopVisibility(visible: Boolean)
    fun setSideLineBottomVisibility(visible: Boolean)
    fun setDriveDescriptionVisibility(visible: Boolean)
    fun setBottomDetailsVisibility(visible: Boolean)
    fun setDotVisibility(visible: Boolean)
    fun setDetailsArrowVisibility(visible: Boolean)
    fun setDriveIconVisibility(visible: Boolean)
    fun setZoneIconVisibility(visible: Boolean)
    /**
     * The callback type is nullable, so a caller may pass null and leave the card without a
     * handler.
     */
    fun setClickListener(clickListener: ((Incentive) -> Unit)?)
    fun setBottomShadowAlpha(alpha: Float)
    fun setAnchorVisibility(visibility: Boolean)
    fun setStillInProgress(checked: Boolean)

    fun setEndsInLabelAccessibilityId(accId: String)
    fun setBadgeAccessibilityId(accId: String)
    fun setCardAccessibilityId(accId: String)
}
