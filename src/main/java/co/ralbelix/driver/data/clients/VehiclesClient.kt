/*
 * Retrofit declarations for vehicles, each answering through its callback. The colours are a plain
 * read, the coloured car is queried with a parameter map, and the update is a form-encoded PUT on
 * the vehicle's id.
 */
package co.ralbelix.driver.data.clients

import co.ralbelix.driver.domain.models.GetCarWithSelectedColorResponse
import co.ralbelix.driver.domain.models.Resources.ResourceVehicleColors
import retrofit.Callback
import retrofit.client.Response
import retrofit.http.FieldMap
import retrofit.http.FormUrlEncoded
import retrofit.http.GET
import retrofit.http.PUT
import retrofit.http.Path
import retrofit.http.QueryMap

/**
 * The vehicle colours the server offers, the picture of the driver's car in one of them, and the
 * vehicle's update.
 */
interface VehiclesClient {
    @GET("/resources/vehicle_colors")
    fun getVehicleColors(callback: Callback<ResourceVehicleColors>)

    @GET("/driver/vehicle/colored_car")
    fun getCarWithSelectedColor(@QueryMap params: Map<String, String>, callback: Callback<GetCarWithSelectedColorResponse>)

    /**
     * The callback receives the raw Retrofit Response, so the caller must read the status and body
     * itself.
     */
    @FormUrlEncoded
    @PUT("/driver/vehicles/{id}")
    fun updateVehicle(@Path("id") id: String, @FieldMap params: Map<String, String>, callback: Callback<Response>)
}
