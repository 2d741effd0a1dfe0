package co.ralbelix.driver.domain.repository

/**
 * The app's server-side resources.
 */
interface ResourcesDataSource {
    fun getHeatmapsSettings(params: Map<String, String?>)
}
