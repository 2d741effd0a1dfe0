/*
 * Passes a device udid and a list of package names straight to CompetitorAppsRepository; it keeps
 * no state, registers no subscriber and returns whatever the repository call returns.
 */
package co.ralbelix.driver.domain.interactors

import co.ralbelix.driver.data.repository.CompetitorAppsRepository

class CompetitorAppsUseCase(private val repository: CompetitorAppsRepository) {
    fun sendCompetitorApps(udid: String, packageNames: List<String>) = repository.sendCompetitorApps(udid, packageNames)
}
