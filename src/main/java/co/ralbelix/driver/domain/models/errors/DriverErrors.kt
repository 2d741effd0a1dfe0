/*
 * Error subtypes that answer questions about a failure by comparing its name with the server error
 * names kept in DriverError's companion. Each check is an exact string match, and the constants
 * all differ, so one error answers true to at most one check of its class.
 */
package co.ralbelix.driver.domain.models.errors

import co.ralbelix.common.domain.models.errors.Error

/**
 * The failures the driver backend names for any request: an app too old to drive, or a blocked
 * driver.
 */
open class DriverError : Error() {
    fun hasWrongVersion() = name == WRONG_VERSION

    /**
     * Exact match, so a stage-rollout name is false for hasWrongVersion and needs this check of
     * its own.
     */
    fun isWrongVersionStageRollout() = name == WRONG_VERSION_STAGE_ROLLOUT

    fun isBlocked() = name == BLOCKED

    companion object {
        const val WRONG_VERSION = "_WRONG_VERSION_ERROR_"
        const val WRONG_VERSION_STAGE_ROLLOUT = "_WRONG_VERSION_STAGE_ROLLOUT_ERROR_"
        const val BLOCKED = "_DRIVER_BLOCKED_ERROR_"
        const val BLOCKED_AVATAR_REJECTED = "_DRIVER_BLOCKED_AVATAR_REJECTED_ERROR_"
        const val PAYMENT = "_DRIVER_PAYMENT_ERROR_"
        const val MISSING_INVOICING_DETAILS = "_DRIVER_MISSING_INVOICING_DETAILS_ERROR_"
        const val ANOTHER_DEVICE = "_DRIVER_LOGGED_IN_ANOTHER_DEVICE_"
        const val GPS_CLOSED = "_ERROR_GPS_IS_CLOSED_"
        const val NO_COORDINATES = "_ERROR_GPS_HAS_NO_COORDINATES_"
        const val WRONG_HEATMAPS_DATABASE = "_WRONG_HEATMAPS_DATABASE_ERROR_"
    }
}

/**
 * Adds status-change checks; the inherited wrong-version and blocked checks still apply.
 */
class ChangeStatusError : DriverError() {
    fun isBlockedForAvatarRejected() = name == BLOCKED_AVATAR_REJECTED

    fun isGPSClosed() = name == GPS_CLOSED

    fun hasNoCoordinatesError() = name == NO_COORDINATES
}

class UpdatePositionError : DriverError() {
    fun hasPaymentIssues() = name == PAYMENT

    fun hasMissingInvoicingDetails() = name == MISSING_INVOICING_DETAILS

    fun isLoggedInAlreadyInAnotherDevice() = name == ANOTHER_DEVICE

    fun hasClosedGPS() = name == GPS_CLOSED
}

class WithdrawAcceptedRequestsError : Error()

class GetSurgesError : Error() {
    /**
     * GetSurgesError is no DriverError, so it reads the heatmaps name through the companion.
     */
    fun hasWrongDatabaseError() = name == DriverError.WRONG_HEATMAPS_DATABASE
}

class HeatmapsError : Error()
