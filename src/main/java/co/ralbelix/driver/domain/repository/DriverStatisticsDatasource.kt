/*
 * Statistics fetch with optional params, answered on the bus, returning nothing.
 */
package co.ralbelix.driver.domain.repository

/**
 * Answers go on the rest bus: DriverStatistics or DriverStatisticsError.
 */
interface DriverStatisticsDatasource {
    fun getDriverStatistics(params: HashMap<String, String>?)
}
