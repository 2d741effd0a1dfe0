/*
 * Returns the target it receives, unchanged and typed as the caller's own event class.
 */
package co.ralbelix.common.data.entities.mappers

import retrofit.client.Response

/**
 * Turns a successful answer into its event. The answer carries nothing the event keeps, so the
 * event goes out as it is.
 */
class SuccessMapper {
    @Suppress("UNUSED_PARAMETER")
    fun <T> transform(target: T, response: Response): T = target
}
