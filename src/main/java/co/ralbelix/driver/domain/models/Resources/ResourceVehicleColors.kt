/*
 * Wraps the colour list, which starts empty rather than null.
 */
package co.ralbelix.driver.domain.models.Resources

class ResourceVehicleColors {
    var colors: ArrayList<VehicleColor> = ArrayList()
}
