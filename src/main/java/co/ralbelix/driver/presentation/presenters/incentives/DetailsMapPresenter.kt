/*
 * Drives the map of an incentive's zones. initialize stores the incentive, sets up the screen's
 * views and map, titles the screen with the start zone names and logs a view event. Once the
 * screen reports the map ready, the start zones are loaded through GetZonesForIncentiveUseCase
 * with this presenter as callback, and onZonesReceived draws them as styled polygons. initialize
 * must run before onMapReady or saveState, because both read the lateinit incentive.
 */
package co.ralbelix.driver.presentation.presenters.incentives

import android.os.Bundle
import androidx.annotation.VisibleForTesting
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.common.presentation.utils.ColorUtil
import co.ralbelix.common.presentation.utils.ViewUtils
import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.driver.R
import co.ralbelix.driver.data.repository.Analytics.FirebaseAnalyticsRepository
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.data.repository.incentives.provideZoneRepository
import co.ralbelix.driver.domain.interactors.Analytics.FirebaseAnalyticsUseCase
import co.ralbelix.driver.domain.interactors.incentives.GetZonesForIncentiveUseCase
import co.ralbelix.driver.domain.interactors.incentives.ZonesCallback
import co.ralbelix.driver.domain.models.FirebaseAnalyticsEvents
import co.ralbelix.driver.domain.models.heatmaps.PolygonZone
import co.ralbelix.driver.presentation.presenters.BasePresenter
import co.ralbelix.driver.presentation.screens.incentives.DetailsMapScreen

class DetailsMapPresenter constructor(private val screen: DetailsMapScreen,
                                      private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase = FirebaseAnalyticsUseCase(FirebaseAnalyticsRepository, !SharedPrefsUseCase(SharedPrefsRepository.getInstance()).getBooleanPref("debug")))
    : BasePresenter(), Presenter, ZonesCallback {

    @VisibleForTesting
    lateinit var incentive: Incentive

    fun initialize(incentive: Incentive) {
        this.incentive = incentive

        screen.initializeViews()
        screen.initializeMap()

        fillTitle(incentive)

        firebaseAnalyticsUseCase.sendEvent(FirebaseAnalyticsEvents.BONUSES_ZONE_SCREEN_VIEWED, incentive.getAnalyticsParameters())
    }

    /**
     * The title joins the start zone names with a comma and space, so zones named North and Port
     * give "North, Port".
     */
    private fun fillTitle(incentive: Incentive) {
        val title = incentive.startZone.joinToString(", ") {
            it.name
        }

        screen.setTitle(title)
    }

    fun onMapReady() {
        // The presenter itself is the ZonesCallback, so the loaded zones come back through
        // onZonesReceived.
        GetZonesForIncentiveUseCase(incentive.startZone, provideZoneRepository(screen.appContext), this).execute()
    }

    /**
     * Each zone becomes one polygon with a stroke 1 dp wide converted to pixels. Its stroke and
     * fill colors are read from theme attributes, with the navy color resources passed in as
     * defaults.
     */
    override fun onZonesReceived(polygonZones: List<PolygonZone>) {
        val strokeWidth = ViewUtils.dpToPx(screen.screenContext.resources, 1f)
        val strokeColor = ColorUtil.getStyleAttributeColorValue(screen.screenContext, R.attr.zone_stroke_color, R.color.navy100)
        val fillColor = ColorUtil.getStyleAttributeColorValue(screen.screenContext, R.attr.zone_fill_color, R.color.navy50_op50)

        screen.drawPolygons(polygonZones.map {
            it.toTaxibeatPolygon(strokeWidth, strokeColor, fillColor)
        })
    }

    /**
     * Nothing is saved when outState is null; otherwise the incentive is stored as a Serializable
     * under the caller's key.
     */
    fun saveState(outState: Bundle?, key: String) {
        outState?.putSerializable(key, incentive)
    }

    override fun getAnalyticsScreenName(): String? {
        return null
    }

    override fun onReloginError() {}

    override fun resume() {}

    override fun pause() {}

    override fun start() {}

    override fun stop() {}

    override fun destroy() {
        unregisterStateListener()
    }

    override fun getScreen(): BaseScreen {
        return screen
    }

}
