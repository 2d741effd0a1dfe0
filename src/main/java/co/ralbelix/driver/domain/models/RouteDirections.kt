/*
 * Holds a route's points as a list that starts empty, plus a tolls flag that is false until set.
 */
package co.ralbelix.driver.domain.models

import co.ralbelix.common.domain.models.Location.LatLng

/**
 * A route's points, and whether any step of it goes through a toll.
 */
class RouteDirections {
    var tolls = false
    var route: ArrayList<LatLng> = ArrayList()
}
