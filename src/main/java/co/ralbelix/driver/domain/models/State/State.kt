package co.ralbelix.driver.domain.models.State

import java.io.Serializable

/**
 * A ride's state as the main screen reads it after the ride: a fare, or a failure and its reason.
 */
class State : Serializable {
    var type: String? = null
    var failedReason: String? = null

    fun isFare() = type == FARE

    fun isFailed() = type == FAILED

    fun isFailedReasonCanceled() = failedReason == REASON_CANCELED

    fun isFailedReasonNoShow() = failedReason == REASON_NO_SHOW

    fun isFailedReasonDriverSwap() = failedReason == REASON_DRIVER_SWAP

    companion object {
        const val FARE = "fare"
        const val FAILED = "failed"
        const val REASON_CANCELED = "canceled"
        const val REASON_NO_SHOW = "no_show"
        const val REASON_DRIVER_SWAP = "driver_swap"
    }
}
