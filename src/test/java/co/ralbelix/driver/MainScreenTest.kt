/*
 * Robolectric tests for the main screen's own behaviour once the account is fetched. They cover
 * which tabs appear and which one an input selects, the switch between available and unavailable
 * and its refusals, and the map marker and camera. They also cover mock locations, the GPS and
 * network panels, surge zone polling and the surge web view. Each test sets preferences and
 * backend answers, opens the screen with MainScreen.open, then drives it through clicks, bus
 * events, location fixes, map listener calls and advances of the main looper clock. Work off the
 * main thread is awaited with backend.waitUntil, not just by idling the looper.
 */
package co.ralbelix.driver

import android.location.LocationManager
import android.os.Looper
import co.ralbelix.common.domain.models.Location.LatLng
import co.ralbelix.driver.MainScreen.Companion.clickDialog
import co.ralbelix.driver.MainScreen.Companion.dialogTitle
import co.ralbelix.driver.MainScreen.Companion.lastCamera
import co.ralbelix.driver.MainScreen.Companion.post
import co.ralbelix.driver.MainScreen.Companion.tab
import co.ralbelix.driver.MainScreen.Companion.tabs
import co.ralbelix.driver.MainScreen.Companion.text
import co.ralbelix.driver.MainScreen.Companion.visible
import co.ralbelix.driver.domain.models.badges.GetBadgesResponse
import co.ralbelix.driver.presentation.components.services.DriverService
import co.ralbelix.driver.presentation.components.services.SocketService
import co.ralbelix.driver.presentation.presenters.DefaultPresenter
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import com.google.android.gms.maps.model.LatLng as MapsLatLng

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowMaps::class, ShadowLocationServices.Client::class,
    ShadowLocationServices.Fused::class, ShadowLocationServices.Settings::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location", "com.google.android.gms.maps"])
class MainScreenTest {
    private val backend = Backend()
    private val screen = MainScreen(backend)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(screen)

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun theTabsFollowTheSettingsTheInputPicksOneAndTheReferralsBadgeShowsOffItsTab() {
        // stats_enabled adds Earnings, bonuses_screen_enabled adds Bonuses, and an enabled
        // referral campaign adds a tab named after its amount, all after Status and in that order.
        screen.prefs.savePref("stats_enabled", true)
        backend.answer("GET", "/driver/account", screen.account(extra = ""","bonuses_screen":{"bonuses_screen_enabled":true},
            "driver_referrals":{"enabled":true,"active_campaign_exists":true,"amount":"10 EUR"}"""))
        val activity = screen.open(DefaultPresenter.Input.createForEarnings()).get()

        assertEquals(listOf("Status", "Earnings", "Bonuses", "Get 10 EUR"), tabs(activity).map { it.text.toString() })
        assertEquals(DefaultPresenter.TAB_EARNINGS, activity.activeTab)
        assertTrue(visible(activity, R.id.earningsContainer))
        tab(activity, "Bonuses").performClick()
        assertTrue(visible(activity, R.id.bonusesContainer))
        assertFalse(visible(activity, R.id.earningsContainer))

        // A badge response puts a right-hand drawable on the referrals tab while another tab is
        // selected; opening the referrals tab removes it.
        post(GetBadgesResponse(true))
        assertTrue(tab(activity, "Get 10 EUR").compoundDrawables[2] != null)
        tab(activity, "Get 10 EUR").performClick()
        assertTrue(visible(activity, R.id.referralsContainer))
        assertNull(tab(activity, "Get 10 EUR").compoundDrawables[2])
        tab(activity, "Status").performClick()
        assertTrue(visible(activity, R.id.statusContent))
    }

    @Test
    fun withoutTheSettingsOnlyStatusShowsAndAnInputForAMissingTabStaysOnStatus() {
        // Without its setting, the Bonuses tab that createForBonuses asks for does not exist, so
        // the screen stays on Status.
        val activity = screen.open(DefaultPresenter.Input.createForBonuses()).get()
        assertEquals(listOf("Status"), tabs(activity).map { it.text.toString() })
        assertEquals(DefaultPresenter.TAB_STATUS, activity.activeTab)
        assertTrue(visible(activity, R.id.statusContent))
    }

    @Test
    fun goingAvailableSendsThePositionStartsTheServicesAndStoresTheMinFareThenUnavailableStopsThem() {
        // The fix that the status change sends as lat and lng.
        ShadowLocationServices.fix = ShadowLocationServices.fix(37.9, 23.7)
        backend.answer("PUT", "/driver/status", """{"available":true,"min_fare":3.5}""")
        val activity = screen.open().get()
        assertEquals("You are unavailable", text(activity, R.id.statusText))

        // The tap sends PUT with available true and the fix; the label changes only after the
        // answer, so the test waits for it.
        activity.findViewById<android.view.View>(R.id.statusButton).performClick()
        backend.waitUntil { text(activity, R.id.statusText) == "You are available" }
        assertEquals(mapOf("available" to "true", "lat" to "37.9", "lng" to "23.7"), backend.requests("PUT", "/driver/status")[0].form)
        val started = generateSequence { shadowOf(app).nextStartedService }.toList()
        // Both services start, DriverService first, with a 6000 ms interval extra.
        assertEquals(listOf(DriverService::class.java.name, SocketService::class.java.name), started.map { it.component!!.className })
        assertEquals(6000, started[0].getIntExtra("interval", 0))
        assertTrue(screen.prefs.getBooleanPref("available"))
        // The answer's min_fare of 3.5 is saved as a double.
        assertEquals(3.5, co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository.getInstance().readDouble("min_fare"), 0.0)

        // A second tap sends available false, stops both services and saves available as false.
        backend.answer("PUT", "/driver/status", """{"available":false,"min_fare":0}""")
        activity.findViewById<android.view.View>(R.id.statusButton).performClick()
        backend.waitUntil { text(activity, R.id.statusText) == "You are unavailable" }
        assertEquals("false", backend.requests("PUT", "/driver/status")[1].form["available"])
        val stopped = generateSequence { shadowOf(app).nextStoppedService }.map { it.component!!.className }.toSet()
        assertEquals(setOf(DriverService::class.java.name, SocketService::class.java.name), stopped)
        assertFalse(screen.prefs.getBooleanPref("available"))
    }

    @Test
    fun eachRefusedStatusChangeShowsWhatThePresenterAsks() {
        ShadowLocationServices.fix = ShadowLocationServices.fix(37.9, 23.7)
        val activity = screen.open().get()
        val button = activity.findViewById<android.view.View>(R.id.statusButton)
        // Answers the next status PUT with a 400 error of the given name, taps, and waits for a
        // new request and a showing dialog. It returns the title and dismisses the dialog, so the
        // next call starts clean.
        fun tapAnswered(name: String): String? {
            backend.answer("PUT", "/driver/status", """{"error":{"name":"$name","message":"Not now"}}""", 400)
            val sent = backend.requests("PUT", "/driver/status").size
            button.performClick()
            backend.waitUntil { backend.requests("PUT", "/driver/status").size > sent && !ShadowDialog.getShownDialogs().isEmpty() &&
                ShadowDialog.getLatestDialog().isShowing }
            return dialogTitle().also { ShadowDialog.getLatestDialog().dismiss() }
        }
        // _WRONG_VERSION_ERROR_ has its own title; any other error name shows the server's
        // message.
        assertEquals("A new version is available", tapAnswered("_WRONG_VERSION_ERROR_"))
        assertEquals("Not now", tapAnswered("_SOME_ERROR_"))
        // A refused change leaves the tabs enabled.
        assertTrue(tabs(activity)[0].isEnabled)
        // The block view comes from the account, so the account answer carries the block before
        // the blocked error is returned.
        backend.answer("GET", "/driver/account", screen.account(""","block_status":{"type":"_DRIVER_BLOCKED_ERROR_","reason":"Blocked","description":"Why"}"""))
        backend.answer("PUT", "/driver/status", """{"error":{"name":"_DRIVER_BLOCKED_ERROR_"}}""", 400)
        button.performClick()
        backend.waitUntil { visible(activity, R.id.blockedContainer) }
        assertTrue(screen.prefs.getBooleanPref("blocked"))

        // With GPS off, the tap asks for high accuracy location before any request; Go opens the
        // location settings, and the PUT count stays the same.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val sent = backend.requests("PUT", "/driver/status").size
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Please turn on location in high accuracy mode", dialogTitle())
        clickDialog("Go")
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(sent, backend.requests("PUT", "/driver/status").size)
    }

    @Test
    fun aPositionWithoutCoordinatesShowsTheGpsProblemInsteadOfAsking() {
        // Latitude and longitude of 0 count as no coordinates: the tap shows the GPS problem and
        // sends nothing.
        screen.prefs.savePref("latitude", 0.0)
        screen.prefs.savePref("longtitude", 0.0)
        val activity = screen.open().get()
        activity.findViewById<android.view.View>(R.id.statusButton).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Your location has no coordinates yet. Please try again.", dialogTitle())
        assertTrue(backend.requests("PUT", "/driver/status").isEmpty())
    }

    @Test
    fun theMarkerAndCameraFollowTheDriverUntilPannedAndCenterBringsThemBack() {
        ShadowLocationServices.fix = ShadowLocationServices.fix(37.9, 23.7)
        val activity = screen.open().get()
        // The driver marker takes the vehicle's product type as its title, Taxi in the default
        // account.
        val marker = ShadowMaps.calls("addMarker").last().args[0] as MarkerOptions
        assertEquals("Taxi", marker.title)

        // Each fix moves both the marker and the camera, at zoom 16.
        ShadowLocationServices.deliver(ShadowLocationServices.fix(37.91, 23.71))
        assertEquals(MapsLatLng(37.91, 23.71), ShadowMaps.calls("addMarker.setPosition").last().args[0])
        assertEquals(MapsLatLng(37.91, 23.71), lastCamera().args[0])
        assertEquals(16f, lastCamera().args[1])

        // Firing the camera-move-started listener with 1, the gesture reason in the maps library,
        // acts like a pan; after it the marker still moves but the camera stays on the old fix.
        ShadowMaps.fire("setOnCameraMoveStartedListener", 1)
        ShadowLocationServices.deliver(ShadowLocationServices.fix(37.92, 23.72))
        assertEquals(MapsLatLng(37.92, 23.72), ShadowMaps.calls("addMarker.setPosition").last().args[0])
        assertEquals(MapsLatLng(37.91, 23.71), lastCamera().args[0])

        // Center brings the camera back to the latest fix.
        activity.findViewById<android.view.View>(R.id.centerButton).performClick()
        assertEquals(MapsLatLng(37.92, 23.72), lastCamera().args[0])
    }

    @Test
    fun aMockLocationMakesTheDriverUnavailableUnlessInDebug() {
        // A mock fix while the driver is available shows the dialog and stops DriverService; with
        // the debug preference on, a mock fix shows nothing.
        screen.prefs.savePref("available", true)
        screen.open()
        ShadowLocationServices.deliver(ShadowLocationServices.fix(37.9, 23.7).apply { isMock = true })
        assertEquals("Your location comes from a mock location app, so you are unavailable", dialogTitle())
        assertEquals(DriverService::class.java.name, generateSequence { shadowOf(app).nextStoppedService }.last().component!!.className)
        ShadowDialog.getLatestDialog().dismiss()

        screen.prefs.savePref("debug", true)
        ShadowLocationServices.deliver(ShadowLocationServices.fix(37.9, 23.7).apply { isMock = true })
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theGpsPanelClearsOnAFixAndTheNetworkPanelShowsAfterSixFailedPositions() {
        // While the driver is available and no fix has arrived, the GPS panel shows.
        screen.prefs.savePref("available", true)
        val activity = screen.open().get()
        assertTrue(visible(activity, R.id.gpsErrorPanel))

        ShadowLocationServices.deliver(ShadowLocationServices.fix(37.9, 23.7))
        backend.answer("POST", "/driver/position", "{}")
        // A DriverService built by Robolectric with the 6000 ms interval posts positions; its
        // first POST carries the fix's lat and lng, and the panel clears.
        val service = Robolectric.buildService(DriverService::class.java,
            android.content.Intent(app, DriverService::class.java).putExtra("interval", 6000)).create().startCommand(0, 1)
        backend.waitUntil { !visible(activity, R.id.gpsErrorPanel) }
        assertEquals(mapOf("lat" to "37.9", "lng" to "23.7"), backend.requests("POST", "/driver/position")[0].form.filterKeys { it == "lat" || it == "lng" })

        // A port that is bound and then closed at once, so connections to it are refused and every
        // position post fails.
        val dead = java.net.ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress()).apply { close() }
        screen.prefs.savePref("base_url", "http://127.0.0.1:${dead.localPort}")
        // One interval: move the clock 6000 ms, give the failing request time on its worker
        // thread, then run whatever it posted back to the main thread.
        fun failOnce() {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000))
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Five failures leave the network panel hidden; the sixth shows it.
        repeat(5) { failOnce() }
        assertFalse(visible(activity, R.id.networkErrorPanel))
        failOnce()
        backend.waitUntil { visible(activity, R.id.networkErrorPanel) }
        service.destroy()
    }

    @Test
    fun surgeZonesAreRefreshedOnAWrongDatabaseDrawnPolledEvery20sAndStoppedOnDestroy() {
        // With heatmaps on and saved version v1, the first surges poll gets a 409 wrong-database
        // error. The screen then fetches the heatmap resources with v1. That answer gives v2, so
        // surges are polled again with v2 and v2 is saved.
        screen.prefs.savePref("heatmaps_enabled", true)
        screen.prefs.savePref("last_heatmap_zones_version_datetime", "v1")
        backend.answer("GET", "/driver/surges", """{"error":{"name":"_WRONG_HEATMAPS_DATABASE_ERROR_"}}""", 409)
        backend.answer("GET", "/driver/resources/heatmaps", """{"last_version_code":"v2","heatmaps_switch_on":true}""")
        val controller = screen.open()
        backend.waitUntil { backend.requests("GET", "/driver/resources/heatmaps").isNotEmpty() }
        assertEquals("v1", backend.requests("GET", "/driver/resources/heatmaps")[0].query["last_heatmap_version_datetime"])
        // The three points become one polygon, plus a marker titled with the zone's surge.
        backend.answer("GET", "/driver/surges", """{"zones":[{"id":"z1","surge":"x1.5","polygon":[
            {"latitude":37.9,"longitude":23.7},{"latitude":38.0,"longitude":23.7},{"latitude":38.0,"longitude":23.8}]}]}""")
        backend.waitUntil { ShadowMaps.calls("addPolygon").isNotEmpty() }
        assertEquals(listOf(MapsLatLng(37.9, 23.7), MapsLatLng(38.0, 23.7), MapsLatLng(38.0, 23.8)),
            (ShadowMaps.calls("addPolygon").last().args[0] as PolygonOptions).points)
        assertEquals("x1.5", (ShadowMaps.calls("addMarker").last().args[0] as MarkerOptions).title)
        assertEquals("v2", backend.requests("GET", "/driver/surges").last().query["last_heatmap_version_datetime"])
        assertEquals("v2", screen.prefs.getStringPref("last_heatmap_zones_version_datetime"))

        // Moving the clock 20 seconds brings exactly one more poll, and drawing the zones again
        // removes the old polygon.
        val polls = backend.requests("GET", "/driver/surges").size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        backend.waitUntil { backend.requests("GET", "/driver/surges").size == polls + 1 }
        backend.waitUntil { ShadowMaps.calls("addPolygon.remove").isNotEmpty() }

        // After the screen is destroyed, another 60 seconds of clock bring no poll, so polling
        // ended with the screen.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        Thread.sleep(300)
        assertEquals(polls + 1, backend.requests("GET", "/driver/surges").size)
    }

    @Test
    fun theSurgeButtonOpensItsWebView() {
        val activity = screen.open().get()
        // The surge button starts a web view for a result with REQUEST_CODE_SURGE, loading the
        // driver_dynamic_pricing_url of the default account.
        assertTrue(visible(activity, R.id.surgeButton))
        activity.findViewById<android.view.View>(R.id.surgeButton).performClick()
        val webView = shadowOf(activity).nextStartedActivityForResult
        assertEquals(DefaultPresenter.REQUEST_CODE_SURGE, webView.requestCode)
        assertTrue(webView.intent.toUri(0).contains("surge.html"))
    }
}
