/*
 * Fetches incentive zones filtered by lists of zones, districts and cities. It hands the data
 * directly to the caller's callbacks rather than to the bus. Each list is sent as a single
 * comma-joined value.
 */
package co.ralbelix.driver.data.repository.incentives

import android.content.Context
import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.driver.data.clients.incentives.ZonesClient
import co.ralbelix.driver.data.entities.responses.incentives.ZonesResponseRaw
import co.ralbelix.driver.domain.repository.incentives.IncentiveZonesDataSource
import co.ralbelix.driver.domain.repository.incentives.ZoneResponseCallbacks
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * The context is not used; every caller gets the same object.
 */
fun provideZoneRepository(context: Context): IncentiveZonesDataSource = ZoneRepository

object ZoneRepository : IncentiveZonesDataSource {

    private val client by lazy { RestClient.getInstance().create(ZonesClient::class.java) }

    override fun getZones(zones: List<String>, districts: List<String>, cities: List<String>, callbacks: ZoneResponseCallbacks) {
        client.getZones(zones.joined(), districts.joined(), cities.joined(), object : Callback<ZonesResponseRaw> {
            override fun success(raw: ZonesResponseRaw, response: Response) = callbacks.onZonesResult(raw.data)

            // Only the fact of failure is reported; the RetrofitError's details are not passed on.
            override fun failure(error: RetrofitError) = callbacks.onZoneError()
        })
    }

    /**
     * For example, ["a","b"] gives "a,b", while an empty list joins to "" and becomes null, so an
     * empty filter is passed as null rather than as an empty string.
     */
    private fun List<String>.joined() = joinToString(",").ifEmpty { null }
}
