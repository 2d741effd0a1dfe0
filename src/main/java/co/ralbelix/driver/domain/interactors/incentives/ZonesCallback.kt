/*
 * Callback through which a list of polygon zones is handed to whoever asked for them.
 */
package co.ralbelix.driver.domain.interactors.incentives

import co.ralbelix.driver.domain.models.heatmaps.PolygonZone

interface ZonesCallback {
    fun onZonesReceived(polygonZones: List<PolygonZone>)
}
