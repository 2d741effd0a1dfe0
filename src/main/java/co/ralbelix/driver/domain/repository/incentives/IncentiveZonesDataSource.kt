/*
 * Outlines come back as PolygonZone lists through onZonesResult; failures reach onZoneError
 * without any detail.
 */
package co.ralbelix.driver.domain.repository.incentives

/**
 * Fetches the outlines of zones, districts and cities by their ids; answers through the callbacks.
 */
interface IncentiveZonesDataSource {
    fun getZones(zones: List<String>, districts: List<String>, cities: List<String>, callbacks: ZoneResponseCallbacks)
}
