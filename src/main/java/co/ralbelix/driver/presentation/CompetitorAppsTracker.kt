/*
 * Probes each package name in the competitor_apps array through PackageManager and sends the ones
 * found, with the device udid, to CompetitorAppsUseCase.
 */
package co.ralbelix.driver.presentation

import android.content.pm.PackageManager
import co.ralbelix.common.presentation.components.Taxibeat
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.interactors.CompetitorAppsUseCase

/**
 * Sends which of the known competitor apps (the competitor_apps resource) are installed.
 */
class CompetitorAppsTracker(private val udid: String,
                            private val packageManager: PackageManager,
                            private val useCase: CompetitorAppsUseCase) {

    fun sendCompetitorApps() {
        // The list comes from the application singleton's resources, and the filtered list is sent
        // even when it is empty.
        val installed = Taxibeat.getInstance().resources.getStringArray(R.array.competitor_apps).filter { isInstalled(it) }
        useCase.sendCompetitorApps(udid, installed)
    }

    private fun isInstalled(packageName: String) = try {
        // Flags 0 asks for no extra info; only whether the lookup throws matters.
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        // NameNotFoundException means the app is not installed; any other exception propagates.
        false
    }
}
