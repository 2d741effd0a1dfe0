/*
 * Multipart uploads of the driver's pictures. The avatar is sent from a file, and registration
 * documents are sent from in-memory bytes, either to a whole slot or to one numbered part of a
 * slot. Path segments are filled from the arguments.
 */
package co.ralbelix.driver.data.clients

import co.ralbelix.driver.data.entities.responses.DriverResponse
import co.ralbelix.driver.domain.models.Account.UploadAvatarResponse
import retrofit.Callback
import retrofit.http.Multipart
import retrofit.http.POST
import retrofit.http.Part
import retrofit.http.Path
import retrofit.mime.TypedByteArray
import retrofit.mime.TypedFile

/**
 * Retrofit implements these calls. UploadFileRepository creates the client from RestClient and
 * turns each answer into an event.
 */
interface UploadFileClient {
    /**
     * The picture goes as the multipart part "avatar"; the answer carries the account's pictures.
     */
    @Multipart
    @POST("/driver/account/avatar")
    fun uploadAvatar(@Part("avatar") avatar: TypedFile, callback: Callback<UploadAvatarResponse>)

    /**
     * A registration document's picture, for its slot ("slot_" + number), with the slot's name.
     */
    @Multipart
    @POST("/driver/account/documents/{slot}")
    fun uploadDocument(@Path("slot") slot: String, @Part("slot_name") slotName: String, @Part("file") file: TypedByteArray,
                       callback: Callback<DriverResponse>)

    /**
     * One part of a multi-part document.
     */
    @Multipart
    @POST("/driver/account/documents/{slot_name}/{part}")
    fun uploadDoc(@Path("slot_name") slotName: String, @Path("part") docPart: Int, @Part("file") file: TypedByteArray,
                  callback: Callback<DriverResponse>)
}
