/*
 * Gson fills this from the block_status object. The two helpers turn a nullable string and a plain
 * number into yes or no answers.
 */
package co.ralbelix.driver.domain.models.Account

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Why and for how long the driver is blocked; no type means not blocked.
 */
class BlockStatus : Serializable {
    var type: String? = null
    var reason: String? = null
    var description: String? = null
    var seconds: Int = 0
    @SerializedName("wrong_version_stage_rollout")
    var isWrongVersionStageRollout: Boolean = false
    @SerializedName("criminal_records_updated")
    var isCriminalRecordsUpdated: Boolean = false
    @SerializedName("invoicing_details_missing")
    var isInvoicingDetailsMissing: Boolean = false

    /**
     * Null and an empty string both count as no type: type "" gives false, type "x" gives true.
     */
    fun hasType() = !type.isNullOrEmpty()

    /**
     * Zero or negative counts as none. For example, seconds 3600 gives true and seconds 0 gives
     * false.
     */
    fun hasSeconds() = seconds > 0
}
