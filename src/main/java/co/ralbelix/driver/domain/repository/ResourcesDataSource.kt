package co.ralbelix.driver.domain.repository

/**
 * Answers go on the rest bus: ResourceVehicleColors or ResourcesError.
 */
interface ResourcesDataSource {
    fun getVehicleColors()
}
