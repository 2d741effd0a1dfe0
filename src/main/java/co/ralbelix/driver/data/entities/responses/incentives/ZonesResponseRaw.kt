/*
 * The zones answer: polygon zones in data, alongside the common meta and states.
 */
package co.ralbelix.driver.data.entities.responses.incentives

import co.ralbelix.driver.data.entities.responses.DriverResponse
import co.ralbelix.driver.domain.models.heatmaps.PolygonZone

class ZonesResponseRaw(val data: List<PolygonZone> = ArrayList()) : DriverResponse()
