/*
 * Heatmaps settings, whose param values may be null, and vehicle colours, both answered
 * asynchronously.
 */
package co.ralbelix.driver.domain.repository

/**
 * The app's server-side resources. Answers go on the rest bus: HeatmapsSettings or HeatmapsError,
 * ResourceVehicleColors or ResourcesError.
 */
interface ResourcesDataSource {
    fun getHeatmapsSettings(params: Map<String, String?>)

    fun getVehicleColors()
}
