/*
 * Gson models of a ride state and its payload. Mappers such as BookingMapper turn these into
 * domain objects; BookingMapper keeps only origin and destination, so a booking's eta and distance
 * exist only here.
 */
package co.ralbelix.driver.data.entities.responses.State

import co.ralbelix.common.data.entities.responses.State.ReceiptRaw
import co.ralbelix.driver.domain.models.State.Place
import co.ralbelix.driver.domain.models.State.SafetyKit
import com.google.gson.annotations.SerializedName

/**
 * A ride state as the backend sends it in an answer's states. MessageReceivedRaw reads the payload,
 * its receipt, booking and properties as always there; StateMapper checks each, since an answer may
 * lack them all the same.
 */
class State(
    val id: String?,
    val service: String?,
    val type: String?,
    @SerializedName("modified_at") val modifiedAt: String?,
    val payload: StatePayload,
    val properties: StateProperties?
)

class StateProperties(
    @SerializedName("polling_frequency") val pollingFrequency: Int?,
    @SerializedName("request_search_token") val requestSearchToken: String?
)

class StatePayload(
    val reason: String?,
    @SerializedName("responsible_entity") val responsibleEntity: String?,
    val affiliate: Affiliate?,
    val payment: Payment?,
    val receipt: ReceiptRaw,
    val booking: BookingRaw,
    val customer: CustomerRaw?,
    val messages: List<MessageRaw>?,
    @SerializedName("safety_kit") val safetyKit: SafetyKitRaw?,
    val properties: PayloadProperties
)

class Affiliate(val code: String?)

class Payment(val cash: Boolean)

/**
 * Both flags read as false when the answer lacks them, and countdown stays null.
 */
class PayloadProperties(
    @SerializedName("toll_fare") val isTollFare: Boolean,
    @SerializedName("delivery_code") val isDeliveryCode: Boolean,
    val countdown: Int?
)

/**
 * Every field is nullable, so an answer may carry any subset of them.
 */
class BookingRaw(val eta: Int?, val distance: Double?, val origin: Place?, val destination: Place?)

class CustomerRaw

class MessageRaw

class SafetyKitRaw {
    /**
     * Copies nothing: any raw safety kit yields an empty SafetyKit.
     */
    fun toSafetyKit() = SafetyKit()
}
