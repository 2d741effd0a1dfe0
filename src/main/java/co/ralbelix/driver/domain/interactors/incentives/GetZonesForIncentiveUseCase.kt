/*
 * Turns incentive start zones into map polygons. execute sorts each StartZone id into a zone,
 * district or city list by its type and passes all three lists to the repository, with this object
 * as the callback. The repository's result goes on to ZonesCallback. A repository error and an
 * empty input both reach the caller as an empty list.
 */
package co.ralbelix.driver.domain.interactors.incentives

import co.ralbelix.domain.driver.models.incentives.StartZone
import co.ralbelix.domain.driver.models.incentives.ZoneType
import co.ralbelix.driver.domain.models.heatmaps.PolygonZone
import co.ralbelix.driver.domain.repository.incentives.IncentiveZonesDataSource
import co.ralbelix.driver.domain.repository.incentives.ZoneResponseCallbacks

class GetZonesForIncentiveUseCase(
        val startZones: List<StartZone>,
        val repository: IncentiveZonesDataSource,
        val callback: ZonesCallback
) : ZoneResponseCallbacks {

    fun execute() {
        // The repository is skipped here, and the callback fires at once, before execute returns.
        if (startZones.isEmpty()) {
            callback.onZonesReceived(emptyList())
            return
        }
        val zones = mutableListOf<String>()
        val districts = mutableListOf<String>()
        val cities = mutableListOf<String>()
        for (startZone in startZones) {
            // Takes the first and third components of StartZone, ignoring the second.
            val (id, _, type) = startZone
            when (type) {
                ZoneType.ZONE -> zones.add(id)
                ZoneType.DISTRICT -> districts.add(id)
                ZoneType.CITY -> cities.add(id)
                // UNKNOWN ids go to the zones list, together with ZONE ids.
                ZoneType.UNKNOWN -> zones.add(id)
            }
        }
        repository.getZones(zones, districts, cities, this)
    }

    override fun onZonesResult(polygonZone: List<PolygonZone>) {
        callback.onZonesReceived(polygonZone)
    }

    override fun onZoneError() {
        callback.onZonesReceived(emptyList())
    }

}
