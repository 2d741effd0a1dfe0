/*
 * Gson fills the fields from snake_case keys. The two page urls start as empty strings, while the
 * avatar url and the service info stay null when the answer lacks them.
 */
package co.ralbelix.driver.domain.models.Account

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The pages the server points the driver's menu at.
 */
class DriverMenu : Serializable {
    @SerializedName("service_info")
    var serviceInfo: ServiceInfo? = null
    @SerializedName("driver_change_avatar_url")
    var driverChangeAvatarUrl: String? = null
    @SerializedName("registration_url")
    var registrationUrl: String = ""
    @SerializedName("driver_dynamic_pricing_url")
    var driverDynamicPricingUrl: String = ""

    /**
     * This nests a label and a url, either of which may be null.
     */
    class ServiceInfo : Serializable {
        var label: String? = null
        var url: String? = null
    }
}
