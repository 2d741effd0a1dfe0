package co.ralbelix.driver.data.clients

import co.ralbelix.driver.domain.models.Account.UploadAvatarResponse
import retrofit.Callback
import retrofit.http.Multipart
import retrofit.http.POST
import retrofit.http.Part
import retrofit.mime.TypedFile

interface UploadFileClient {
    /**
     * The picture goes as the multipart part "avatar"; the answer carries the account's pictures.
     */
    @Multipart
    @POST("/driver/account/avatar")
    fun uploadAvatar(@Part("avatar") avatar: TypedFile, callback: Callback<UploadAvatarResponse>)
}
