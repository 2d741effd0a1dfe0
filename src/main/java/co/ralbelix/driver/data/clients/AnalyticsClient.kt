/*
 * Form-encoded POSTs for attribution values and the competitor-app report. Both answer with only
 * the common driver response.
 */
package co.ralbelix.driver.data.clients

import co.ralbelix.driver.data.entities.responses.DriverResponse
import retrofit.Callback
import retrofit.http.Field
import retrofit.http.FieldMap
import retrofit.http.FormUrlEncoded
import retrofit.http.POST

interface AnalyticsClient {
    @FormUrlEncoded
    @POST("/analytics/attribution")
    fun sendAttribution(@FieldMap values: Map<String, String>, callback: Callback<DriverResponse>)

    /**
     * apps is a single form field; CompetitorAppsRepository fills it with package names joined by
     * commas.
     */
    @FormUrlEncoded
    @POST("/driver/competitor_apps")
    fun sendCompetitorApps(@Field("udid") udid: String, @Field("apps") apps: String, callback: Callback<DriverResponse>)
}
