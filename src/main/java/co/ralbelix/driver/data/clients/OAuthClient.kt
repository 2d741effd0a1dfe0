/*
 * Logs the driver in with a POST. embed goes in the query string, while the credentials travel
 * form-encoded in the body. The answer arrives through the callback as an OAuthRaw.
 */
package co.ralbelix.driver.data.clients

import co.ralbelix.driver.data.entities.responses.OAuth.OAuthRaw
import retrofit.Callback
import retrofit.http.FieldMap
import retrofit.http.FormUrlEncoded
import retrofit.http.POST
import retrofit.http.Query

interface OAuthClient {
    /**
     * embed names the resources the answer carries besides the token, such as the settings.
     */
    @FormUrlEncoded
    @POST("/oauth/token")
    fun login(@Query("embed") embed: String, @FieldMap fields: Map<String, String?>, callback: Callback<OAuthRaw>)
}
