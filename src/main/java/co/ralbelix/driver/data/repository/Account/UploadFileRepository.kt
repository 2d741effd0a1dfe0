package co.ralbelix.driver.data.repository.Account

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.driver.data.clients.UploadFileClient
import co.ralbelix.driver.data.repository.callback
import co.ralbelix.driver.domain.models.Account.UploadAvatarResponse
import co.ralbelix.driver.domain.models.errors.UploadAvatarError
import retrofit.mime.TypedFile
import java.io.File

/**
 * Sends the driver's pictures as files; the outcome goes on the rest bus.
 */
object UploadFileRepository {

    private val client by lazy { RestClient.getInstance().create(UploadFileClient::class.java) }

    @JvmStatic
    fun getInstance() = this

    fun uploadAvatar(file: File) =
        client.uploadAvatar(TypedFile("image/jpeg", file), callback<UploadAvatarResponse>({ it }) { UploadAvatarError() })
}
