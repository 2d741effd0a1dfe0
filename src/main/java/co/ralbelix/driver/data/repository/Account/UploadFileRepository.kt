package co.ralbelix.driver.data.repository.Account

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.driver.data.clients.UploadFileClient
import co.ralbelix.driver.domain.models.Account.UploadAvatarResponse
import co.ralbelix.driver.domain.models.errors.UploadAvatarError
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response
import retrofit.mime.TypedFile
import java.io.File

/**
 * Sends the driver's pictures as files; the outcome goes on the rest bus.
 */
class UploadFileRepository private constructor() {

    private val client by lazy { RestClient.getInstance().create(UploadFileClient::class.java) }

    fun uploadAvatar(file: File) {
        client.uploadAvatar(TypedFile("image/jpeg", file), object : Callback<UploadAvatarResponse> {
            override fun success(avatar: UploadAvatarResponse, response: Response) {
                BusProvider.getRestBusInstance().post(avatar)
            }

            override fun failure(error: RetrofitError) {
                BusProvider.getRestBusInstance().post(ErrorMapper().transform(UploadAvatarError(), error))
            }
        })
    }

    companion object {
        private val instance = UploadFileRepository()

        @JvmStatic
        fun getInstance() = instance
    }
}
