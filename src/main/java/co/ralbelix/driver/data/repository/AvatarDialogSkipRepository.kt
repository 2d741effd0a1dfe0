/*
 * Reuses StatusRepository's client. The callback passes the answer through unchanged and maps any
 * failure to a plain Error.
 */
package co.ralbelix.driver.data.repository

import co.ralbelix.common.domain.models.errors.Error

/**
 * Records that the driver skipped the update-avatar dialog; nothing waits for the answer.
 */
object AvatarDialogSkipRepository {
    @JvmStatic
    fun getInstance() = this

    fun skipAvatarDialog() = StatusRepository.client.skipAvatarDialog(callback({ it }) { Error() })
}
