/*
 * Retrofit interface whose single call form-posts a booking id as id_booking to the emergency
 * endpoint. It delivers an EmergencyCallRaw asynchronously through the callback.
 */
package co.ralbelix.driver.data.clients.safety_kit

import co.ralbelix.driver.data.entities.responses.safety_kit.EmergencyCallRaw
import retrofit.Callback
import retrofit.http.Field
import retrofit.http.FormUrlEncoded
import retrofit.http.POST

interface EmergencyClient {
    @FormUrlEncoded
    @POST("/service/emergency")
    fun emergencyPhoneCall(@Field("id_booking") idBooking: String, callback: Callback<EmergencyCallRaw>)
}
