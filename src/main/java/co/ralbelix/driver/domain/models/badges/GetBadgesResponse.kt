/*
 * Gson-read badge flags; only the referrals flag exists, read through hasBadgeReferrals.
 */
package co.ralbelix.driver.domain.models.badges

import com.google.gson.annotations.SerializedName

/**
 * Which of the main screen's tabs have news for the driver.
 */
class GetBadgesResponse(@SerializedName("referrals") private val referrals: Boolean) {
    fun hasBadgeReferrals() = referrals
}
