/*
 * Each upload passes a file or bitmap to the Retrofit client with the callback helper. The helper
 * is given a success mapping and an error factory, so listeners tell the three uploads apart by
 * event type. Bitmaps are compressed to JPEG in memory on the calling thread before the request is
 * queued.
 */
package co.ralbelix.driver.data.repository.Account

import android.graphics.Bitmap
import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.driver.data.clients.UploadFileClient
import co.ralbelix.driver.data.entities.responses.DriverResponse
import co.ralbelix.driver.data.repository.callback
import co.ralbelix.driver.domain.models.Account.UploadAvatarResponse
import co.ralbelix.driver.domain.models.Account.UploadDocResponse
import co.ralbelix.driver.domain.models.Account.UploadDocumentResponse
import co.ralbelix.driver.domain.models.errors.UploadAvatarError
import co.ralbelix.driver.domain.models.errors.UploadDocError
import co.ralbelix.driver.domain.models.errors.UploadDocumentError
import retrofit.mime.TypedByteArray
import retrofit.mime.TypedFile
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * Sends the driver's pictures as files; the outcome goes on the rest bus.
 */
object UploadFileRepository {

    private val client by lazy { RestClient.getInstance().create(UploadFileClient::class.java) }

    /**
     * Lets Java callers reach the singleton through a getInstance call, as with the other
     * repositories.
     */
    @JvmStatic
    fun getInstance() = this

    /**
     * The avatar answer is passed on as it is. The content type is fixed as JPEG whatever the file
     * holds.
     */
    fun uploadAvatar(file: File) =
        client.uploadAvatar(TypedFile("image/jpeg", file), callback<UploadAvatarResponse>({ it }) { UploadAvatarError() })

    /**
     * The common response is dropped, and listeners receive an empty UploadDocumentResponse.
     */
    fun uploadDocument(slot: String, slotName: String, image: Bitmap) =
        client.uploadDocument(slot, slotName, jpeg(image), callback<DriverResponse>({ UploadDocumentResponse() }) { UploadDocumentError() })

    /**
     * As with uploadDocument, listeners receive an empty UploadDocResponse, while docPart selects
     * the path segment.
     */
    fun uploadDoc(slotName: String, image: Bitmap, docPart: Int) =
        client.uploadDoc(slotName, docPart, jpeg(image), callback<DriverResponse>({ UploadDocResponse() }) { UploadDocError() })

    /**
     * Compresses at quality 80 of 100. The compressed bytes stay in memory until the request sends
     * them.
     */
    private fun jpeg(image: Bitmap) = TypedByteArray("image/jpeg",
        ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray())
}
