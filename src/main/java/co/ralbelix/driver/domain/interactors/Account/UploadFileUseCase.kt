/*
 * Uploads the Bitmap for one registration document slot. It listens on the rest bus for the answer
 * and re-posts the UploadDocumentResponse or UploadDocumentError on the UI bus, unregistering
 * after either one.
 */
package co.ralbelix.driver.domain.interactors.Account

import android.graphics.Bitmap
import co.ralbelix.driver.data.repository.Account.UploadFileRepository
import co.ralbelix.driver.domain.interactors.BaseUseCase
import co.ralbelix.driver.domain.models.Account.UploadDocumentResponse
import co.ralbelix.driver.domain.models.errors.UploadDocumentError
import com.squareup.otto.Subscribe

/**
 * Sends the picture of a registration document slot ("slot_" + its number) named slotName.
 */
class UploadFileUseCase(private val slot: String, private val slotName: String, private val image: Bitmap,
                        private val repository: UploadFileRepository) : BaseUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(response: UploadDocumentResponse) {
            post(response)
            unregister()
        }

        @Subscribe
        fun onError(error: UploadDocumentError) {
            post(error)
            unregister()
        }
    }

    override fun onExecute() {
        // The subscriber is registered before the upload starts, so the answer cannot arrive
        // before anyone listens.
        registerUseCaseSubscriber()
        repository.uploadDocument(slot, slotName, image)
    }
}
