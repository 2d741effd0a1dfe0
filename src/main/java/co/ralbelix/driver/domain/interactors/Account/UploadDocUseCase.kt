/*
 * Uploads one part of a named document from a Bitmap. It listens on the rest bus for the answer
 * and re-posts the UploadDocResponse or UploadDocError on the UI bus, unregistering after either
 * one.
 */
package co.ralbelix.driver.domain.interactors.Account

import android.graphics.Bitmap
import co.ralbelix.driver.data.repository.Account.UploadFileRepository
import co.ralbelix.driver.domain.interactors.BaseUseCase
import co.ralbelix.driver.domain.models.Account.UploadDocResponse
import co.ralbelix.driver.domain.models.errors.UploadDocError
import com.squareup.otto.Subscribe

/**
 * Sends part docPart of the document named slotName.
 */
class UploadDocUseCase(private val slotName: String, private val image: Bitmap, private val docPart: Int,
                       private val repository: UploadFileRepository) : BaseUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(response: UploadDocResponse) {
            post(response)
            unregister()
        }

        @Subscribe
        fun onError(error: UploadDocError) {
            post(error)
            unregister()
        }
    }

    override fun onExecute() {
        // The subscriber is registered before the upload starts, so the answer cannot arrive
        // before anyone listens.
        registerUseCaseSubscriber()
        repository.uploadDoc(slotName, image, docPart)
    }
}
