/*
 * Zone outline that IncentiveZonesDataSource hands back through ZoneResponseCallbacks;
 * toTaxibeatPolygon wraps the same point list with the caller's stroke width and colours.
 */
package co.ralbelix.driver.domain.models.heatmaps

import co.ralbelix.common.domain.models.Location.LatLng
import co.ralbelix.common.domain.models.Location.TaxibeatPolygon

/**
 * A zone of the city and the outline it covers.
 */
class PolygonZone(val id: String, val name: String, val polygon: List<LatLng>) {

    fun toTaxibeatPolygon(strokeWidth: Int, strokeColor: Int, fillColor: Int) =
        TaxibeatPolygon(polygon, strokeWidth, strokeColor, fillColor)
}
