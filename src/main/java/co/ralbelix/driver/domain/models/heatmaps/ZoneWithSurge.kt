package co.ralbelix.driver.domain.models.heatmaps

import co.ralbelix.common.domain.models.Location.LatLng

/**
 * A zone of the surge map: its outline and the surge label shown on it.
 */
class ZoneWithSurge(val id: String, val surge: String, val polygon: List<LatLng>)
