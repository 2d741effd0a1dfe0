/*
 * A mutable ride state whose fields stay null, false or 0 until set. The helpers compare type and
 * failedReason against fixed strings.
 */
package co.ralbelix.driver.domain.models.State

import co.ralbelix.domain.common.models.state.Receipt
import java.io.Serializable

/**
 * A ride state as the app works with it (StateMapper fills it). It travels in intents, so every part
 * is Serializable.
 */
class State : Serializable {
    var id: String? = null
    var service: String? = null
    var type: String? = null
    var modifiedAt: String? = null
    var failedReason: String? = null
    var failedCulpable: String? = null
    var affiliateCode: String? = null
    var cash = false
    var receipt: Receipt? = null
    var booking: Booking? = null
    var customer: Customer? = null
    var passengerMessages: List<Message>? = null
    var safetyKit: SafetyKit? = null
    var propertyTollFare = false
    var propertyDeliveryCode = false
    var pollingFrequency = 0
    var requestSearchToken: String? = null
    var countDownTime: Int? = null

    /**
     * The comparisons are exact and case-sensitive, and a null type gives false. For example,
     * "Fare" does not count as a fare.
     */
    fun isFare() = type == "fare"

    fun isFailed() = type == "failed"

    /**
     * The failed-reason checks work the same way and read failedReason alone. They do not require
     * isFailed, and a null reason gives false.
     */
    fun isFailedReasonCanceled() = failedReason == "canceled"

    fun isFailedReasonNoShow() = failedReason == "no_show"

    fun isFailedReasonDriverSwap() = failedReason == "driver_swap"
}

/**
 * The states of one backend answer, in its order.
 */
class States(val states: ArrayList<State?>) : Serializable

class Customer : Serializable

class Message : Serializable

class SafetyKit : Serializable
