/*
 * Polls surge data on a RepeatableTask and draws the returned zones on a screen. Each tick starts
 * GetSurgesUseCase with the stored heatmap version. Results come back as Otto events on the UI bus
 * rather than as return values, so the delegate subscribes to the bus in initTask and unsubscribes
 * in stopTask. Success draws polygons and schedules the next tick. A wrong-database error stops
 * polling, refetches heatmap zones, saves the new version and switch state, then restarts. The
 * next tick is scheduled only from these handlers.
 */
package co.ralbelix.driver.presentation.utils

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.executors.SafeBus
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.domain.models.HeatmapsSettings
import co.ralbelix.common.presentation.utils.RepeatableTask
import co.ralbelix.driver.data.repository.Resources.ResourcesRepository
import co.ralbelix.driver.data.repository.SurgesRepository
import co.ralbelix.driver.domain.interactors.GetSurgesUseCase
import co.ralbelix.driver.domain.interactors.Resources.HeatmapsZonesUseCase
import co.ralbelix.driver.domain.models.errors.GetSurgesError
import co.ralbelix.driver.domain.models.errors.HeatmapsError
import co.ralbelix.driver.domain.models.surges.SurgesWithZones
import co.ralbelix.driver.presentation.screens.DefaultScreen
import com.squareup.otto.Subscribe

class SurgeTaskDelegate @JvmOverloads constructor(private val screen: DefaultScreen,
                        private val sharedPrefsUseCase: SharedPrefsUseCase = SharedPrefsUseCase(),
                        private val uiBus: SafeBus = SafeBus(BusProvider.getUIBusInstance()),
                        private val surgeTask: RepeatableTask = RepeatableTask(INTERVAL_SURGE_TASK)) {

    fun isTaskRunning(): Boolean {
        return surgeTask.isRunning
    }

    fun initAndStartTask() {
        // The listener and bus subscription must exist before the first tick, or the first
        // response would reach no subscriber.
        initTask()
        surgeTask.startNow()
    }

    private fun initTask() {
        surgeTask.setSmartPolling(true)
        surgeTask.setListener(object : RepeatableTask.TaskListenerAdapter() {
            override fun onTaskUpdate() {
                super.onTaskUpdate()
                executeSurgeUseCase()
            }
        })
        registerSurgesTaskSubscribers()
    }

    fun stopTask() {
        surgeTask.cancel()
        unRegisterSurgesTaskSubscribers()
    }

    private fun executeSurgeUseCase() {
        // The stored version string is sent under the LAST_HEATMAP_VERSION_DATETIME key; an
        // unsaved preference passes whatever getStringPref returns.
        GetSurgesUseCase(mapOf(LAST_HEATMAP_VERSION_DATETIME to sharedPrefsUseCase.getStringPref(
                "last_heatmap_zones_version_datetime")), SurgesRepository.getInstance()).execute()
    }

    private fun registerSurgesTaskSubscribers() {
        // Bus exceptions are printed and swallowed so that a failed registration does not stop
        // polling from starting.
        try {
            uiBus.register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun unRegisterSurgesTaskSubscribers() {
        try {
            uiBus.unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe
    fun onGetSurgesResponse(surgesWithZones: SurgesWithZones) {
        screen.drawPolygons(surgesWithZones.surgesWithZones)
        // The task does not repeat by itself here; interval() schedules the next run after each
        // handled response.
        surgeTask.interval()
    }

    @Subscribe
    fun onGetSurgesError(error: GetSurgesError) {
        // On a wrong-database error polling is cancelled and restarts only from one of the two
        // heatmap handlers below.
        val wrongDatabaseError = error.hasWrongDatabaseError()
        if (wrongDatabaseError) {
            surgeTask.cancel()
            executeHeatmapsUsecase()
            return
        }
        if (!wrongDatabaseError) {
            // Every other error keeps the regular polling interval.
            surgeTask.interval()
        }
    }

    private fun executeHeatmapsUsecase() {
        HeatmapsZonesUseCase(
                mapOf(LAST_HEATMAP_VERSION_DATETIME to sharedPrefsUseCase.getStringPref(
                        "last_heatmap_zones_version_datetime")), ResourcesRepository.getInstance()).execute()
    }

    @Subscribe
    fun onHeatmapsZonesResponse(heatmapsSettings: HeatmapsSettings) {
        // The new version is saved before restarting, so the next surge request carries it.
        sharedPrefsUseCase.savePref("last_heatmap_zones_version_datetime", heatmapsSettings.lastVersionCode)
        sharedPrefsUseCase.savePref("heatmaps_enabled", heatmapsSettings.isHeatmapsSwitchOn)
        // Polling restarts immediately instead of waiting a full interval.
        surgeTask.startNow()
    }

    @Subscribe
    fun onHeatmapsZonesError(error: HeatmapsError) {
        // A failed heatmap fetch restarts surge polling after a delay rather than at once.
        surgeTask.startWithDelay()
    }

    companion object {

        /**
         * Used only for the default task; an injected RepeatableTask keeps its own interval.
         */
        private const val INTERVAL_SURGE_TASK = 20_000L
        private const val LAST_HEATMAP_VERSION_DATETIME = "last_heatmap_version_datetime"
    }
}
