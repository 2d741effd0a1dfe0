/*
 * Drives the start screen through its country lookup, device checks and location settings, with
 * Play Services and location shadowed. Each test arranges the device through StartFlow and
 * ShadowLocationServices and queues answers on the backend rule, then launches. It then waits on
 * the backend until a POST to /oauth/token appears or the screen reaches the state under test.
 * Requests are read back from the backend rule to check what the app sent and what it never sent.
 */
package co.ralbelix.driver

import android.Manifest
import android.app.Activity
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.LocationManager
import android.provider.Settings
import android.widget.TextView
import co.ralbelix.driver.StartFlow.Companion.clickDialogButton
import co.ralbelix.driver.StartFlow.Companion.dialogTitle
import co.ralbelix.driver.StartFlow.Companion.visible
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.presentation.components.activities.ActStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The start screen's way to a login: the country, the device checks and the location settings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowLocationServices.Client::class, ShadowLocationServices.Fused::class,
    ShadowLocationServices.Settings::class], instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location"])
class StartFlowTest {
    @get:Rule val backend = Backend()
    @get:Rule val flow = StartFlow()

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPrefsRepository.getInstance()

    /**
     * Logins are the POST requests to /oauth/token, in the order the backend received them.
     */
    private fun logins() = backend.requests("POST", "/oauth/token")

    private fun retryText(activity: ActStart) = activity.findViewById<TextView>(R.id.retryMessage).text.toString()

    /**
     * Queues a reverse-geocode answer whose country has the given upper-case ISO code; the tests
     * expect the app to use it lower-cased.
     */
    private fun answerGeocode(iso: String) = backend.answer("GET", "/geocode/reverse",
        """{"address_details":{"country":{"name":"Country","iso_code":"$iso","phone_code":51}}}""")

    @Test
    fun theSimCountryIsUsedAsIsAndSavedWithTheAppKey() {
        // A SIM country is used as the login region with no geocode needed.
        flow.launch("pe")
        backend.waitUntil { logins().isNotEmpty() }
        assertEquals("pe", logins()[0].form["region"])
        // The same country is saved under three keys, together with the sandbox app key.
        assertEquals(listOf("pe", "pe", "pe", "driver-android"),
            listOf("networkCountry", "country", "countryLogin", "sandboxAppKey").map { prefs.readString(it) })
        // A known SIM country means the app never reverse-geocodes.
        assertTrue(backend.requests("GET", "/geocode/reverse").isEmpty())
    }

    @Test
    fun withoutACarrierTheLocationFixIsReverseGeocodedAndAnUnknownCountryIsGreece() {
        ShadowLocationServices.fix = ShadowLocationServices.fix(-12.05, -77.04)
        answerGeocode("PE")
        // Without a SIM, the country can only come from reverse-geocoding the fix.
        val first = flow.launch(null)
        backend.waitUntil { logins().isNotEmpty() }
        val geocode = backend.requests("GET", "/geocode/reverse").single().query
        // The fix's coordinates are sent as the lat and lng query values, written as plain
        // doubles.
        assertEquals(listOf("-12.05", "-77.04"), listOf(geocode["lat"], geocode["lng"]))
        assertEquals("pe", prefs.readString("countryLogin"))
        assertTrue("location updates stop once the country is known", ShadowLocationServices.callbacks.isEmpty())
        // The first screen is torn down before the relaunch, so the second launch runs alone.
        first.pause().stop().destroy()

        // A geocoded DE still ends as region gr in the second login, which is the name's
        // unknown-country case.
        answerGeocode("DE")
        flow.launch(null)
        // Logins pile up across launches, so the second login is at index 1.
        backend.waitUntil { logins().size == 2 }
        assertEquals("gr", logins()[1].form["region"])
    }

    @Test
    fun aFailedReverseGeocodeShowsTheNoInternetCountdown() {
        ShadowLocationServices.fix = ShadowLocationServices.fix(-12.05, -77.04)
        // A 500 answer with an error body makes the geocode fail.
        backend.answer("GET", "/geocode/reverse", """{"error":{"name":"_FAILED_","message":"No address"}}""", 500)
        val activity = flow.launch(null).get()
        backend.waitUntil { visible(activity.findViewById(R.id.error_connection)) }
        assertTrue(visible(activity.findViewById(R.id.errorMessage)))
        // The retry countdown starts at 6, formatted into the app's retry string.
        assertEquals(activity.getString(R.string.retryingInternetConnectionKey, "6"), retryText(activity))
        // No login is attempted while the connection error shows.
        assertTrue(logins().isEmpty())
    }

    @Test
    fun withoutADeviceIdTheNotSupportedDialogClosesTheApp() {
        // A null device id makes the device unsupported.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, null)
        val activity = flow.launch().get()
        assertEquals(activity.getString(R.string.no_support), dialogTitle())
        clickDialogButton(activity.getString(R.string.OK))
        // OK on that dialog finishes the start screen.
        assertTrue(activity.isFinishing)
        assertTrue(logins().isEmpty())
    }

    @Test
    fun withGpsOffThePromptOpensTheGpsSettingsAndComingBackRetries() {
        val locationManager = shadowOf(app.getSystemService(LocationManager::class.java))
        // GPS is off while the network provider StartFlow turned on stays on.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val controller = flow.launch()
        val activity = controller.get()
        assertEquals(activity.getString(R.string.opengpslollipop), dialogTitle())
        clickDialogButton(activity.getString(R.string.go))
        // The go button opens the system's location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertTrue(logins().isEmpty())

        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // Pausing and resuming plays the return from settings; with GPS now on, the checks pass
        // and the login follows.
        controller.pause().resume()
        backend.waitUntil { logins().isNotEmpty() }
    }

    @Test
    fun aMockLocationAppShowsItsDialogWhoseRetryChecksAgain() {
        val packageManager = shadowOf(app.packageManager)
        // Any installed package that requests the mock-location permission triggers the dialog,
        // and its label appears in brackets in the title.
        packageManager.installPackage(PackageInfo().apply {
            packageName = "com.example.fakegps"
            requestedPermissions = arrayOf(Manifest.permission.ACCESS_MOCK_LOCATION)
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.fakegps"; nonLocalizedLabel = "Fake GPS" }
        })
        val activity = flow.launch().get()
        assertEquals(activity.getString(R.string.disableFakeGPSAppsTitleKey) + " (Fake GPS)", dialogTitle())
        assertTrue(logins().isEmpty())

        // Removing the package before retry lets the new check pass.
        packageManager.removePackage("com.example.fakegps")
        clickDialogButton(activity.getString(R.string.retryKey))
        backend.waitUntil { logins().isNotEmpty() }
    }

    @Test
    fun theLocationSettingsDialogsAnswerComesBackToTheStartScreenAndTheFlowGoesOn() {
        ShadowLocationServices.fix = ShadowLocationServices.fix(-12.05, -77.04)
        // The settings check fails with a resolvable error, so the start screen asks the system
        // for its location dialog through an intent sender.
        ShadowLocationServices.settingsFailure = ShadowLocationServices.resolutionRequired()
        answerGeocode("PE")
        val controller = flow.launch(null)
        val activity = controller.get()
        // Waits for that intent sender request, which follows the failed settings check.
        backend.waitUntil { shadowOf(activity).lastIntentSenderRequest != null }

        // Refused: only the settings screen can turn location on.
        val refused = shadowOf(activity).lastIntentSenderRequest
        // Cancelling the system dialog falls back to the GPS prompt.
        shadowOf(activity).callOnActivityResult(refused.requestCode, Activity.RESULT_CANCELED, null)
        assertEquals(activity.getString(R.string.opengpslollipop), dialogTitle())
        clickDialogButton(activity.getString(R.string.go))
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        // Back from the settings with location still off, the dialog comes again; now the user says yes.
        controller.pause().resume()
        // An identity check: the resume must start a new intent sender request, not leave the
        // refused one in place.
        backend.waitUntil { shadowOf(activity).lastIntentSenderRequest !== refused }
        // Cleared before answering OK, so the next settings check passes.
        ShadowLocationServices.settingsFailure = null
        shadowOf(activity).callOnActivityResult(shadowOf(activity).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, null)
        backend.waitUntil { logins().isNotEmpty() }
        // The flow goes on to reverse-geocoding and logs in with the geocoded country.
        assertEquals("pe", logins()[0].form["region"])
    }
}
