/*
 * Reads polygon zones, filtered by zone, district or city id lists, and answers asynchronously
 * with the raw zones response.
 */
package co.ralbelix.driver.data.clients.incentives

import co.ralbelix.driver.data.entities.responses.incentives.ZonesResponseRaw
import retrofit.Callback
import retrofit.http.GET
import retrofit.http.Query

interface ZonesClient {
    /**
     * Each list is the ids joined with commas; a null list is left out.
     */
    @GET("/driver/zones")
    fun getZones(
        @Query("zones") zones: String?,
        @Query("districts") districts: String?,
        @Query("cities") cities: String?,
        callback: Callback<ZonesResponseRaw>
    )
}
