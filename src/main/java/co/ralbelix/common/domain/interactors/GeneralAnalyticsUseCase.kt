/*
 * Running it passes the attribution values to the repository and returns at once; it posts nothing
 * itself.
 */
package co.ralbelix.common.domain.interactors

import co.ralbelix.driver.data.repository.Analytics.GeneralAnalyticsRepository

/**
 * Its presenter listens for the outcome on the rest bus itself.
 */
class GeneralAnalyticsUseCase(private val values: Map<String, String>,
                              private val repository: GeneralAnalyticsRepository) : UseCase {
    override fun execute() = repository.sendAttribution(values)
}
