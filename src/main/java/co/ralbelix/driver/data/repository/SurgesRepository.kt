/*
 * Fetches surges with their zones through StatusRepository's client and posts the SurgesWithZones
 * response, or a filled GetSurgesError, on the rest bus.
 */
package co.ralbelix.driver.data.repository

import co.ralbelix.driver.domain.models.errors.GetSurgesError
import co.ralbelix.driver.domain.models.surges.SurgesWithZones

object SurgesRepository {
    @JvmStatic
    fun getInstance() = this

    fun getSurges(params: Map<String, String?>) =
        StatusRepository.client.getSurges(params, callback<SurgesWithZones>({ it }) { GetSurgesError() })
}
