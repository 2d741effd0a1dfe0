/*
 * Gson fills referral data from snake_case keys. enabled and the campaign flag default to false,
 * and the link and amount stay null when absent.
 */
package co.ralbelix.driver.domain.models.Account

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DriverReferrals : Serializable {
    var enabled: Boolean = false
    @SerializedName("webview_link")
    var webViewLink: String? = null
    @SerializedName("active_campaign_exists")
    var isActiveCampaignExists: Boolean = false
    var amount: String? = null
}
