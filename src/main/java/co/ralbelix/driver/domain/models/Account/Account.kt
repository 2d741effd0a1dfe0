/*
 * Gson maps the server's snake_case keys onto these fields through @SerializedName. Because the
 * class has a no-arg constructor, a key absent from the JSON keeps its default here, while an
 * explicit JSON null overwrites a nullable field.
 */
package co.ralbelix.driver.domain.models.Account

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The driver's account as the server sends it.
 */
class Account : Serializable {
    @SerializedName("name_formatted")
    var nameFormatted: String? = null
    var email: String? = null
    @SerializedName("phone_number")
    var phoneNumber: String? = null
    /**
     * This starts as an empty string rather than null, so code reading it needs no null check
     * unless the JSON itself holds null.
     */
    @SerializedName("sinch_uid")
    var sinchUid: String = ""
    @SerializedName("leanplum_user_id")
    var leanplumUserId: String? = null
    @SerializedName("reg_position_saved")
    var isRegPositionSaved: Boolean = false
    /**
     * These three flags are private with only has... readers, so outside code cannot change them.
     * Gson still sets them by reflection.
     */
    @SerializedName("update_soat_obligation")
    private var updateSoatObligation: Boolean = false
    @SerializedName("update_avatar_obligation")
    private var updateAvatarObligation: Boolean = false
    /**
     * The default is true, so an answer without accepted_terms counts as accepted. The two
     * obligations default to false, so a missing key means no obligation.
     */
    @SerializedName("accepted_terms")
    private var acceptedTerms: Boolean = true
    @SerializedName("invoice_vat_id")
    var invoiceVatId: String? = null
    @SerializedName("invoice_email")
    var invoiceEmail: String? = null
    /**
     * This starts as an empty BlockStatus, whose hasType is false, so a missing block_status reads
     * as not blocked without a null check.
     */
    @SerializedName("block_status")
    var propertyBlockStatus: BlockStatus = BlockStatus()
    @SerializedName("reject_status")
    var propertyRejectStatus: RejectStatus? = null
    var privacy: Privacy? = null

    fun hasUpdateSoatObligation() = updateSoatObligation

    fun hasUpdateAvatarObligation() = updateAvatarObligation

    fun hasAcceptedTerms() = acceptedTerms
}
