/*
 * Every call answers asynchronously through its callback. Status and position send form fields,
 * and the surge and heatmap reads send query maps. The withdrawal, blog and avatar-dialog calls
 * carry no body at all.
 */
package co.ralbelix.driver.data.clients

import co.ralbelix.common.domain.models.HeatmapsSettings
import co.ralbelix.driver.data.entities.responses.DriverResponse
import co.ralbelix.driver.domain.models.ChangeStatusResponse
import co.ralbelix.driver.domain.models.surges.SurgesWithZones
import retrofit.Callback
import retrofit.http.DELETE
import retrofit.http.FieldMap
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.POST
import retrofit.http.PUT
import retrofit.http.QueryMap

/**
 * The main screen's calls: availability, position, accepted requests and the surge map.
 */
interface StatusClient {
    @FormUrlEncoded
    @PUT("/driver/status")
    fun changeStatus(@FieldMap fields: Map<String, String>, callback: Callback<ChangeStatusResponse>)

    /**
     * Answers with the common response, so the caller can also read the driver's ride states from
     * it.
     */
    @FormUrlEncoded
    @POST("/driver/position")
    fun updatePosition(@FieldMap fields: Map<String, String>, callback: Callback<DriverResponse>)

    /**
     * Withdraws every accepted request in one call, since no request id is sent.
     */
    @DELETE("/driver/requests/accepted")
    fun withdrawAcceptedRequests(callback: Callback<DriverResponse>)

    @GET("/driver/surges")
    fun getSurges(@QueryMap params: Map<String, String?>, callback: Callback<SurgesWithZones>)

    @GET("/driver/resources/heatmaps")
    fun getHeatmapsSettings(@QueryMap params: Map<String, String?>, callback: Callback<HeatmapsSettings>)

    /**
     * This call and skipAvatarDialog only record an event; their answers carry nothing beyond the
     * common response.
     */
    @POST("/driver/blog/read")
    fun readBlog(callback: Callback<DriverResponse>)

    @POST("/driver/avatar/dialog_skip")
    fun skipAvatarDialog(callback: Callback<DriverResponse>)
}
