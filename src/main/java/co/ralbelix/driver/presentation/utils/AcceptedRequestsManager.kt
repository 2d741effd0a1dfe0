/*
 * The count goes up when callers set acceptedRequestsNumber; decrease and clear lower it.
 */
package co.ralbelix.driver.presentation.utils

/**
 * Counts the requests the driver accepted and has not yet been given.
 */
class AcceptedRequestsManager {
    var acceptedRequestsNumber = 0

    fun hasAccepted() = acceptedRequestsNumber > 0

    fun hasOneAccepted() = acceptedRequestsNumber == 1

    fun decrease() {
        // The count stops at zero, so an extra decrease leaves 0 rather than a negative count.
        if (acceptedRequestsNumber > 0) acceptedRequestsNumber--
    }

    fun clear() {
        acceptedRequestsNumber = 0
    }
}
