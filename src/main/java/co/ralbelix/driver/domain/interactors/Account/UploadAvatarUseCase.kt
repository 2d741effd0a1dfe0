/*
 * Uploads the avatar file given at construction. It listens on the rest bus for the answer and
 * re-posts the UploadAvatarResponse or UploadAvatarError on the UI bus, unregistering after either
 * one.
 */
package co.ralbelix.driver.domain.interactors.Account

import co.ralbelix.driver.data.repository.Account.UploadFileRepository
import co.ralbelix.driver.domain.interactors.BaseUseCase
import co.ralbelix.driver.domain.models.Account.UploadAvatarResponse
import co.ralbelix.driver.domain.models.errors.UploadAvatarError
import com.squareup.otto.Subscribe
import java.io.File

class UploadAvatarUseCase(private val file: File, private val repository: UploadFileRepository) : BaseUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(response: UploadAvatarResponse) {
            post(response)
            unregister()
        }

        @Subscribe
        fun onError(error: UploadAvatarError) {
            post(error)
            unregister()
        }
    }

    override fun onExecute() {
        // The subscriber is registered before the upload starts, so the answer cannot arrive
        // before anyone listens.
        registerUseCaseSubscriber()
        repository.uploadAvatar(file)
    }
}
