/*
 * Robolectric tests for how the main screen reacts to the fetched account and to the events around
 * it. They cover the gate screens that can come first, the avatar dialog and the registration
 * position, block screens and their timer, and the accepted-request ribbon with reject-all. They
 * also cover the incoming request view, the modals after a ride, exiting, re-login, deep links and
 * night mode. Each test answers backend endpoints, opens the screen through MainScreen.open, then
 * drives it by clicks, bus events, location fixes or clock advances. It checks views, dialogs,
 * started intents and services, and the requests the backend received.
 */
package co.ralbelix.driver

import android.accounts.Account
import android.accounts.AccountManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.models.Link
import co.ralbelix.common.presentation.utils.DeepLinkHandler
import co.ralbelix.driver.MainScreen.Companion.clickDialog
import co.ralbelix.driver.MainScreen.Companion.dialogTitle
import co.ralbelix.driver.MainScreen.Companion.lastCamera
import co.ralbelix.driver.MainScreen.Companion.post
import co.ralbelix.driver.MainScreen.Companion.text
import co.ralbelix.driver.MainScreen.Companion.visible
import co.ralbelix.driver.data.repository_cached.account.AccountDataStatic
import co.ralbelix.driver.domain.models.CustomEvent.CustomEventExitApp
import co.ralbelix.driver.domain.models.OAuth.SuccessReLoginEvent
import co.ralbelix.driver.domain.models.State.State
import co.ralbelix.driver.domain.models.errors.WithdrawAcceptedRequestsError
import co.ralbelix.driver.domain.models.request.RequestExpired
import co.ralbelix.driver.domain.models.request.RequestLost
import co.ralbelix.driver.domain.models.successes.Requests.AcceptedRequestsResponse
import co.ralbelix.driver.presentation.components.activities.ActStart
import co.ralbelix.driver.presentation.components.activities.ActUploadPhoto
import co.ralbelix.driver.presentation.components.activities.ActVehicleColorPicker
import co.ralbelix.driver.presentation.components.activities.earnings.InvoicingDetailsActivity
import co.ralbelix.driver.presentation.components.services.DriverService
import co.ralbelix.driver.presentation.components.services.SocketService
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.presenters.DefaultPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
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
import com.squareup.otto.Subscribe
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlin.concurrent.thread
import com.google.android.gms.maps.model.LatLng as MapsLatLng

/**
 * The Play services shadows replace maps, location and availability checks, and
 * instrumentedPackages lets Robolectric apply them to classes in those library packages.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowMaps::class, ShadowLocationServices.Client::class,
    ShadowLocationServices.Fused::class, ShadowLocationServices.Settings::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location", "com.google.android.gms.maps"])
class MainScreenAccountTest {
    private val backend = Backend()
    private val screen = MainScreen(backend)

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(screen)

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Navigator starts some screens by an action name rather than a class; this builds those
     * action strings.
     */
    private fun action(name: String) = Navigator.ACTION_PREFIX + name

    /**
     * Builds the previous state given to open(); failedReason matters only for failed rides.
     */
    private fun state(type: String, reason: String? = null) = State().apply {
        this.type = type
        failedReason = reason
    }

    @Test
    fun theFirstAccountGateThatAppliesActsInThePresentersOrder() {
        // car_color on, together with a vehicle that has no color_hex (the extra below replaces
        // the default vehicle), is what makes the colour picker one of the gates.
        screen.prefs.savePref("car_color", true)
        // Each pair holds the account fields and the one screen expected. With a SOAT update and
        // unaccepted terms, ChangeSoat wins. With unaccepted terms and an avatar obligation,
        // PasswordTerms wins. With only the avatar obligation, the colour picker wins over the
        // avatar dialog.
        val gates = listOf(
            ""","update_soat_obligation":true,"accepted_terms":false""" to action("ChangeSoat"),
            ""","accepted_terms":false,"update_avatar_obligation":true""" to action("PasswordTerms"),
            ""","update_avatar_obligation":true""" to ActVehicleColorPicker::class.java.name)
        gates.forEach { (fields, expected) ->
            backend.answer("GET", "/driver/account", screen.account(fields, ""","vehicle":{"id":"v1","product_type":"Taxi"}"""))
            val activity = screen.open().get()
            val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action ?: it.component?.className }.toList()
            // Only Navigator actions and the expected class are kept, so unrelated starts are
            // ignored; the set must be exactly the one expected screen, which proves no later gate
            // ran too. The fields string is the failure message.
            assertEquals(fields, setOf(expected), started.filter { it?.startsWith(Navigator.ACTION_PREFIX) == true || it == expected }.toSet())
            // No dialog is showing next to the gate that applied.
            assertNull(dialogTitle())
        }
    }

    @Test
    fun theAvatarDialogSkipsOrUpdatesAndTheRegistrationPositionIsSentOnce() {
        // Saved as one "lat,lng" text; because the account says reg_position_saved is false, the
        // PUT must split it into reg_lat 37.1 and reg_lng 23.2.
        screen.prefs.savePref("users_registration_position", "37.1,23.2")
        backend.answer("GET", "/driver/account", screen.account(""","update_avatar_obligation":true,"reg_position_saved":false"""))
        backend.answer("POST", "/driver/avatar/dialog_skip", "{}")
        backend.answer("PUT", "/driver/account", screen.account())
        screen.open()
        assertEquals("Please update your photo", dialogTitle())
        // Skip sends dialog_skip, and the registration position goes out as a PUT; both arrive
        // asynchronously, so the wait needs both.
        clickDialog("Skip")
        backend.waitUntil { backend.requests("PUT", "/driver/account").isNotEmpty() && backend.requests("POST", "/driver/avatar/dialog_skip").isNotEmpty() }
        assertEquals(mapOf("reg_lat" to "37.1", "reg_lng" to "23.2"), backend.requests("PUT", "/driver/account")[0].form)

        // The account still carries the obligation, so a second open shows the dialog again; this
        // time Update leads to the photo upload screen.
        val again = screen.open().get()
        clickDialog("Update")
        val avatar = shadowOf(again).nextStartedActivity
        assertEquals(ActUploadPhoto::class.java.name, avatar.component!!.className)
    }

    @Test
    fun eachBlockShowsItsScreenAndAnEndedTimerBringsTheNormalScreenBack() {
        // Each block kind with the invoicing button visibility it expects: only
        // invoicing_details_missing shows the button, while criminal_records_updated and a plain
        // block hide it.
        val kinds = listOf(
            ""","criminal_records_updated":true""" to View.GONE,
            ""","invoicing_details_missing":true""" to View.VISIBLE,
            "" to View.GONE)
        kinds.forEach { (kind, invoicingButton) ->
            backend.answer("GET", "/driver/account", screen.account(""","block_status":{"type":"_DRIVER_BLOCKED_ERROR_","reason":"Blocked","description":"Why"$kind}"""))
            val activity = screen.open().get()
            assertTrue(visible(activity, R.id.blockedContainer))
            assertEquals("Blocked", text(activity, R.id.blockedTitle))
            assertEquals("Why", text(activity, R.id.blockedMessage))
            assertEquals(invoicingButton, activity.findViewById<View>(R.id.blockedInvoicingButton).visibility)
            // A block without seconds has no timer.
            assertFalse(visible(activity, R.id.blockedTimer))
            // The block is also saved as the blocked preference.
            assertTrue(screen.prefs.getBooleanPref("blocked"))
            if (invoicingButton == View.VISIBLE) {
                activity.findViewById<View>(R.id.blockedInvoicingButton).performClick()
                assertEquals(InvoicingDetailsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
            }
        }

        // A block with seconds 2 shows a countdown as minutes and seconds, here 00:02.
        backend.answer("GET", "/driver/account", screen.account(""","block_status":{"type":"_DRIVER_BLOCKED_ERROR_","reason":"Blocked","description":"Wait","seconds":2}"""))
        val activity = screen.open().get()
        assertTrue(visible(activity, R.id.blockedTimer))
        assertEquals("00:02", text(activity, R.id.blockedTimer))
        // The next account fetch has no block; it is answered before the clock moves, so the
        // refetch already gets it.
        backend.answer("GET", "/driver/account", screen.account())
        // The GET count so far, so the wait can tell the refetch caused by the timer from earlier
        // fetches.
        val fetched = backend.requests("GET", "/driver/account").size
        // Moving the main looper 3 seconds runs out the 2-second timer, which fetches the account
        // again; the screen then leaves the block view, shows the tabs and clears the blocked
        // preference.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        backend.waitUntil { backend.requests("GET", "/driver/account").size > fetched && !visible(activity, R.id.blockedContainer) }
        assertTrue(visible(activity, R.id.tabBar))
        assertFalse(screen.prefs.getBooleanPref("blocked"))
    }

    @Test
    fun theRibbonCountsTheAcceptedRequestsAndRejectAllWithdrawsThem() {
        // stats_enabled turns on the Earnings tab that createForEarnings opens.
        screen.prefs.savePref("stats_enabled", true)
        backend.answer("DELETE", "/driver/requests/accepted", "{}")
        val activity = screen.open(DefaultPresenter.Input.createForEarnings()).get()
        // Two accepted requests show the ribbon with a count padded to two digits, 02, and the
        // surge button stays hidden while the ribbon shows.
        post(AcceptedRequestsResponse(2))
        assertTrue(visible(activity, R.id.acceptedRibbon))
        assertEquals("02 claimed rides", text(activity, R.id.acceptedLabel))
        assertFalse(visible(activity, R.id.surgeButton))
        // A lost request and then an expired one each take one off: 2 becomes 1 with the singular
        // label, then 0 hides the ribbon.
        post(RequestLost())
        assertEquals("01 accepted request", text(activity, R.id.acceptedLabel))
        post(RequestExpired())
        assertFalse(visible(activity, R.id.acceptedRibbon))

        // With one request back, reject all sends DELETE /driver/requests/accepted; after it
        // succeeds the presenter holds no requests and the surge button shows again.
        post(AcceptedRequestsResponse(1))
        activity.findViewById<View>(R.id.rejectAllButton).performClick()
        backend.waitUntil { backend.requests("DELETE", "/driver/requests/accepted").isNotEmpty() && visible(activity, R.id.surgeButton) }
        assertFalse(activity.getCurrentPresenter().hasAcceptedRequests())
    }

    @Test
    fun rejectAllTriesThreeTimesOnNetworkErrorsThenShowsTheError() {
        // A loopback server on a free port that accepts each connection and closes it at once, so
        // every request to it fails as a network error.
        val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) { runCatching { while (true) server.accept().close() } }
        // An anonymous subscriber that counts the errors posted on the UI bus; Otto finds its
        // @Subscribe method by reflection.
        val errors = object {
            var count = 0

            @Subscribe
            fun on(error: WithdrawAcceptedRequestsError) {
                count++
            }
        }
        BusProvider.getUIBusInstance().register(errors)
        val activity = screen.open().get()
        // base_url changes only after open, so the account fetch still reaches the backend and
        // only reject-all hits the failing server.
        screen.prefs.savePref("base_url", "http://127.0.0.1:${server.localPort}")
        post(AcceptedRequestsResponse(2))
        activity.findViewById<View>(R.id.rejectAllButton).performClick()
        // When the error dialog shows, exactly three errors have been posted, one for each try,
        // and the presenter still holds its requests.
        backend.waitUntil { dialogTitle() != null }
        assertEquals(3, errors.count)
        assertTrue(activity.getCurrentPresenter().hasAcceptedRequests())
        // Closing the socket makes accept throw, runCatching swallows it and the daemon thread
        // ends.
        BusProvider.getUIBusInstance().unregister(errors)
        server.close()
    }

    @Test
    fun anIncomingRequestShowsItsActionsAndTheCameraStopsFollowing() {
        // The driver starts available on the incoming request screen.
        screen.prefs.savePref("available", true)
        ShadowLocationServices.fix = ShadowLocationServices.fix(37.9, 23.7)
        val activity = screen.open(DefaultPresenter.Input.createForIncomingRequest()).get()
        assertTrue(visible(activity, R.id.requestActions))
        // While a request is shown, the marker moves to the new fix but the camera does not follow
        // it.
        ShadowLocationServices.deliver(ShadowLocationServices.fix(37.95, 23.75))
        assertEquals(MapsLatLng(37.95, 23.75), ShadowMaps.calls("addMarker.setPosition").last().args[0])
        assertFalse(lastCamera().args[0] == MapsLatLng(37.95, 23.75))
    }

    @Test
    fun afterAFareTheRatingModalShowsOnce() {
        // A previous state of type fare shows the rating modal.
        val controller = screen.open(previousState = state("fare"))
        assertTrue(visible(controller.get(), R.id.ratingModal))
        controller.get().findViewById<View>(R.id.ratingDone).performClick()
        assertFalse(visible(controller.get(), R.id.ratingModal))
        // Pausing and resuming runs the resume path again; the modal stays hidden because the
        // previous_state extra has been removed from the intent.
        controller.pause().resume()
        assertFalse(visible(controller.get(), R.id.ratingModal))
        assertNull(controller.get().intent.getSerializableExtra("previous_state"))
    }

    @Test
    fun aCancelledOrSwappedRideShowsItsModalUntilOk() {
        // Each failedReason of a failed ride gets its own title: canceled and driver_swap.
        listOf(state("failed", "canceled") to "The passenger cancelled the ride",
            state("failed", "driver_swap") to "The ride went to another driver").forEach { (state, title) ->
            val controller = screen.open(previousState = state)
            val activity = controller.get()
            assertTrue(visible(activity, R.id.cancelModal))
            assertEquals(title, text(activity, R.id.cancelTitle))
            // Back leaves the modal open; only OK closes it, and a later resume does not bring it
            // back.
            activity.onBackPressed()
            assertTrue(visible(activity, R.id.cancelModal))
            activity.findViewById<View>(R.id.cancelOk).performClick()
            assertFalse(visible(activity, R.id.cancelModal))
            controller.pause().resume()
            assertFalse(visible(activity, R.id.cancelModal))
        }
    }

    @Test
    fun exitWithdrawsTheRequestsGoesUnavailableClearsTheAccountAndCloses() {
        // Exiting should send DELETE for the accepted requests once, then a PUT for unavailable
        // status, then clear the account, stop both services and finish the screen.
        screen.prefs.savePref("available", true)
        backend.answer("DELETE", "/driver/requests/accepted", "{}")
        backend.answer("PUT", "/driver/status", """{"available":false,"min_fare":0}""")
        val activity = screen.open().get()
        post(AcceptedRequestsResponse(2))
        activity.findViewById<View>(R.id.menuButton).performClick()
        assertTrue(visible(activity, R.id.menu))
        activity.findViewById<View>(R.id.menuExit).performClick()
        backend.waitUntil { activity.isFinishing }
        assertEquals(1, backend.requests("DELETE", "/driver/requests/accepted").size)
        // lat and lng are the position MainScreen.before saved, and reason user_action marks a
        // status change the driver chose.
        assertEquals(mapOf("available" to "false", "lat" to "37.98", "lng" to "23.72", "reason" to "user_action"),
            backend.requests("PUT", "/driver/status")[0].form)
        assertFalse(AccountDataStatic.getInstance().hasAccount())
        // Reads every stopped service; DriverService and SocketService must both be among them.
        val stopped = generateSequence { shadowOf(app).nextStoppedService }.map { it.component!!.className }.toSet()
        assertEquals(setOf(DriverService::class.java.name, SocketService::class.java.name), stopped)
    }

    @Test
    fun aReLoginFetchesTheAccountAgainAndAnAccountWithoutEmailGetsTheDevicesGoogleEmail() {
        // A Google account on the device supplies the email when the fetched account has none.
        shadowOf(AccountManager.get(app)).addAccount(Account("driver@gmail.com", "com.google"))
        // Removing the email key together with its comma keeps the JSON valid.
        backend.answer("GET", "/driver/account", screen.account().replace("\"email\":\"d@ralbelix.co\",", ""))
        backend.answer("PUT", "/driver/account", screen.account())
        screen.open()
        backend.waitUntil { backend.requests("PUT", "/driver/account").isNotEmpty() }
        // The PUT form holds only the device's email.
        assertEquals(mapOf("email" to "driver@gmail.com"), backend.requests("PUT", "/driver/account")[0].form)

        // A SuccessReLoginEvent on the bus makes the screen fetch the account again, seen as the
        // GET count going up.
        val fetched = backend.requests("GET", "/driver/account").size
        post(SuccessReLoginEvent())
        backend.waitUntil { backend.requests("GET", "/driver/account").size > fetched }
    }

    @Test
    fun deepLinksFromTheLauncherOrAPushRunOnTheMainScreen() {
        // A VIEW intent with a balance link, passed through the start screen, leaves a deep link
        // that the next main screen opens as the AccountHistoryWebView action.
        Robolectric.buildActivity(ActStart::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("lpbeat://open?view=balance"))
            .setClass(app, ActStart::class.java)).create().destroy()
        assertEquals(action("AccountHistoryWebView"), shadowOf(screen.open().get()).nextStartedActivity.action)

        // change_email passes the account's email as EXTRA_EMAIL; with no email in the account,
        // the profileNoEmailKey string is passed instead.
        DeepLinkHandler.action = DeepLinkHandler.DeepLinkAction("change_email")
        val email = shadowOf(screen.open().get()).nextStartedActivity
        assertEquals(action("ChangeEmail"), email.action)
        assertEquals("d@ralbelix.co", email.getStringExtra(Navigator.EXTRA_EMAIL))
        backend.answer("GET", "/driver/account", screen.account().replace("\"email\":\"d@ralbelix.co\",", ""))
        DeepLinkHandler.action = DeepLinkHandler.DeepLinkAction("change_email")
        assertEquals(app.getString(R.string.profileNoEmailKey), shadowOf(screen.open().get()).nextStartedActivity.getStringExtra(Navigator.EXTRA_EMAIL))
        // Restores the default account for the opens that follow.
        backend.answer("GET", "/driver/account", screen.account())

        // With no blog_menu_url saved, the blog link shows the no-connection dialog; once the URL
        // is saved, the link opens that page and marks the blog read with POST /driver/blog/read.
        // The link is set again before each open.
        DeepLinkHandler.action = DeepLinkHandler.DeepLinkAction("blog")
        screen.open()
        assertEquals("No internet connection", dialogTitle())
        screen.prefs.savePref("blog_menu_url", "${backend.url}/blog.html")
        backend.answer("POST", "/driver/blog/read", "{}")
        DeepLinkHandler.action = DeepLinkHandler.DeepLinkAction("blog")
        assertTrue(shadowOf(screen.open().get()).nextStartedActivity.toUri(0).contains("blog.html"))
        backend.waitUntil { backend.requests("POST", "/driver/blog/read").isNotEmpty() }

        // A push link named surge ends the same way: the next screen starts the surge screen for a
        // result with REQUEST_CODE_SURGE.
        DeepLinkHandler.handleFromPush(Link("surge", "https://surge.example"))
        val activity = screen.open().get()
        assertEquals(DefaultPresenter.REQUEST_CODE_SURGE, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun theSavedNightModeIsAppliedOnCreateAndResetWhenTheFeatureIsOff() {
        // With night mode allowed, saved mode 0 applies MODE_NIGHT_YES at create and the tab bar
        // turns navy.
        screen.prefs.savePref("night_mode_allowed", true)
        screen.prefs.savePref("selected_night_mode", 0)
        var activity = screen.open().get()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals(activity.getColor(R.color.navy), (activity.findViewById<View>(R.id.tabBar).background as android.graphics.drawable.ColorDrawable).color)

        // Turning the feature off resets everything: MODE_NIGHT_NO, saved mode 1 and a white tab
        // bar. The default 2 given to getIntPref makes a missing value fail the check.
        screen.prefs.savePref("night_mode_allowed", false)
        activity = screen.open().get()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertEquals(1, screen.prefs.getIntPref("selected_night_mode", 2))
        assertEquals(activity.getColor(R.color.white), (activity.findViewById<View>(R.id.tabBar).background as android.graphics.drawable.ColorDrawable).color)
    }

    @Test
    fun theMenusNightModeRowSwitchesTheSavedModeAndTheScreensBothWays() {
        // Starting from saved mode 1, each tap on the menu row switches the mode.
        screen.prefs.savePref("night_mode_allowed", true)
        screen.prefs.savePref("selected_night_mode", 1)
        val controller = screen.open()
        // The first tap saves 0 with MODE_NIGHT_YES, and the second saves 1 with MODE_NIGHT_NO;
        // idling the looper lets each change apply.
        listOf(0 to AppCompatDelegate.MODE_NIGHT_YES, 1 to AppCompatDelegate.MODE_NIGHT_NO).forEach { (saved, mode) ->
            controller.get().findViewById<View>(R.id.menuButton).performClick()
            controller.get().findViewById<View>(R.id.menuNightMode).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(saved, screen.prefs.getIntPref("selected_night_mode", 2))
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
        }
    }

    @Test
    fun aTwilightChangeRecreatesTheScreen() {
        screen.prefs.savePref("night_mode_allowed", true)
        // Saved mode 2 follows twilight at the saved position.
        screen.prefs.savePref("selected_night_mode", 2)
        // At latitude 0, moving the longitude by 180 degrees puts the position on the opposite
        // side of the day and night line, so the next check must switch the mode whichever one it
        // was.
        screen.prefs.savePref("latitude", 0.0)
        val controller = screen.open()
        val before = controller.get()
        val night = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
        screen.prefs.savePref("longtitude", 23.72 - 180)
        // A time tick makes the screen check twilight again; a changed mode recreates the
        // activity, so the controller then holds a different instance.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(if (night) AppCompatDelegate.MODE_NIGHT_NO else AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertNotSame(before, controller.get())
    }
}
