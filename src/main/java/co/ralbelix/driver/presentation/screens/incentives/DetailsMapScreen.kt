/*
 * The map of an incentive's zone: the views and the map are set up first, then the title and the
 * zone's polygons are drawn.
 */
package co.ralbelix.driver.presentation.screens.incentives

import co.ralbelix.common.domain.models.Location.TaxibeatPolygon
import co.ralbelix.common.presentation.screens.BaseScreen

interface DetailsMapScreen : BaseScreen {
    fun initializeViews()
    fun initializeMap()
    fun setTitle(zoneText: String)
    fun drawPolygons(polygons: List<TaxibeatPolygon>)
}
