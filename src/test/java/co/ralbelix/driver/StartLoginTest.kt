package co.ralbelix.driver

import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.driver.StartFlow.Companion.clickDialogButton
import co.ralbelix.driver.StartFlow.Companion.dialogButtons
import co.ralbelix.driver.StartFlow.Companion.dialogTitle
import co.ralbelix.driver.StartFlow.Companion.isMainScreen
import co.ralbelix.driver.StartFlow.Companion.visible
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.presentation.components.services.DriverAttributionService
import co.ralbelix.driver.presentation.navigation.Navigator
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.time.Duration

/**
 * The start screen's login against the backend, its errors, where the account sends the driver,
 * and what is reported after a login.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowLocationServices.Client::class, ShadowLocationServices.Fused::class,
    ShadowLocationServices.Settings::class, StartLoginTest.AdIds::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location", "com.google.android.gms.ads.identifier"])
class StartLoginTest {
    @get:Rule val backend = Backend()
    @get:Rule val flow = StartFlow()

    /**
     * Play Services' advertising id on this device.
     */
    @Implements(AdvertisingIdClient::class)
    class AdIds {
        companion object {
            @JvmStatic
            @Implementation
            fun getAdvertisingIdInfo(context: Context) = AdvertisingIdClient.Info("ad-1234", false)
        }
    }

    private val prefs get() = SharedPrefsRepository.getInstance()

    private fun logins() = backend.requests("POST", "/oauth/token")

    private fun storeCredentials() {
        prefs.writeToPreferences("USERNAME", "driver@example.com")
        prefs.writeToPreferences("PASSWORD", "secret")
    }

    private fun answerAccount(status: String) = backend.answer("GET", "/driver/account",
        """{"status":"$status","account":{"name_formatted":"Maria P.","reject_status":{"reason":"car"}}}""")

    private fun loginError(name: String, status: Int) =
        backend.answer("POST", "/oauth/token", """{"error":{"name":"$name","message":"Wrong username or password"}}""", status)

    @Before
    fun lastFix() {
        ShadowLocationServices.fix = ShadowLocationServices.fix(37.98, 23.72)
    }

    private fun answerToken() = backend.answer("POST", "/oauth/token", """{"access_token":"t1"}""")

    @Test
    fun withStoredCredentialsThePasswordGrantCarriesThePositionOfTheLastFix() {
        answerToken()
        storeCredentials()
        flow.launch()
        backend.waitUntil { logins().isNotEmpty() }
        val login = logins()[0]
        assertEquals("settings,resource/heatmap_zones", login.query["embed"])
        assertEquals(mapOf("grant_type" to "password", "username" to "driver@example.com", "password" to "secret", "region" to "gr",
            "udid" to "a1b2c3d4e5f60718", "platform" to "android", "lat" to "37.98", "lng" to "23.72"), login.form.filterKeys {
            it in setOf("grant_type", "username", "password", "region", "udid", "platform", "lat", "lng") })
        assertEquals(listOf(37.98, 23.72), listOf(prefs.readDouble("latitude"), prefs.readDouble("longtitude")))
        backend.waitUntil { backend.requests("GET", "/driver/account").isNotEmpty() }
        assertEquals("Bearer t1", backend.requests("GET", "/driver/account")[0].headers["Authorization"])
    }

    @Test
    fun withoutCredentialsTheAppLogsInAloneAnimatesTheLogoAndAsksForTheConnectScreen() {
        answerToken()
        val activity = flow.launch().get()
        backend.waitUntil { logins().isNotEmpty() }
        assertEquals("client_credentials", logins()[0].form["grant_type"])
        assertEquals("settings,resource/cities", logins()[0].query["embed"])
        backend.waitUntil { activity.isFinishing }
        assertTrue("the logo moved", activity.findViewById<View>(R.id.layoutLogo).translationY != 0f)
        assertEquals(Navigator.ACTION_PREFIX + "ConnectScreen", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun invalidCredentialsClearThePrefsAndTheDialogsOkLogsInAgain() {
        storeCredentials()
        loginError("_INVALID_CREDENTIALS_", 400)
        val activity = flow.launch().get()
        backend.waitUntil { dialogTitle() == "Wrong username or password" }
        assertNull(prefs.readString("USERNAME"))

        // Cleared with the rest: the setting that points the app at the stand-in is set again.
        prefs.writeToPreferences(RestClient.BASE_URL_KEY, backend.url)
        clickDialogButton(activity.getString(R.string.OK))
        backend.waitUntil { logins().size == 2 }
        assertEquals("client_credentials", logins()[1].form["grant_type"])
    }

    @Test
    fun anotherDeviceLoggedInOffersRetryAndCancel() {
        storeCredentials()
        loginError("_DRIVER_LOGGED_IN_ANOTHER_DEVICE_", 403)
        val activity = flow.launch().get()
        backend.waitUntil { dialogTitle() == activity.getString(R.string.otherDeviceConnectedMessageKey) }
        assertEquals(listOf("Retry", "Cancel"), dialogButtons().map { (it as TextView).text.toString() })

        clickDialogButton("Retry")
        backend.waitUntil { logins().size == 2 }
        assertEquals("password", logins()[1].form["grant_type"])
        backend.waitUntil { dialogTitle() == activity.getString(R.string.otherDeviceConnectedMessageKey) }
        clickDialogButton("Cancel")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anyOtherLoginFailureCountsDownFromSixAndRetriesByItself() {
        storeCredentials()
        loginError("_SERVER_ERROR_", 500)
        val activity = flow.launch().get()
        val retry = activity.findViewById<TextView>(R.id.retryMessage)
        val shown = mutableListOf(retry.text.toString())
        retry.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) { shown += text.toString() }
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(text: Editable) {}
        })
        backend.waitUntil { visible(activity.findViewById(R.id.error_connection)) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals((6 downTo 1).map { activity.getString(R.string.retryingInternetConnectionKey, "$it") }, shown.filter { it.isNotEmpty() }.take(6))
        backend.waitUntil { logins().size == 2 }
    }

    @Test
    fun aNormalAccountFetchesTheStatisticsAndOpensTheMainScreen() {
        answerToken()
        storeCredentials()
        answerAccount("ACTIVE")
        backend.answer("GET", "/driver/statistics", """{"rides_total":0}""")
        val activity = flow.launch().get()
        backend.waitUntil { activity.isFinishing }
        assertEquals("pictures,vehicles,documents,screensaver,driver_menu", backend.requests("GET", "/driver/statistics").single().query["embed"])
        assertTrue(isMainScreen(shadowOf(activity).nextStartedActivity))
        assertTrue(prefs.readBoolean("is_new_driver"))
    }

    @Test
    fun eachOtherAccountStatusGoesWhereTheStartScreenSendsIt() {
        answerToken()
        storeCredentials()
        backend.answer("GET", "/driver/statistics", """{"rides_total":3}""")
        mapOf("REJECTED_CAR_INSPECTION" to "FinalRegistrationScreenRejected", "REJECTED_GENERAL_REASON" to "RegistrationRejected",
            "REGISTRATION_INCOMPLETE" to "ActRegistration", "BLOCKED_CRIMINAL_RECORDS_MISSING" to "UploadCriminalRecords",
            "BLOCKED_CRIMINAL_RECORDS_UPDATE" to "Status"
        ).forEach { (status, screen) ->
            answerAccount(status)
            val controller = flow.launch()
            backend.waitUntil { controller.get().isFinishing }
            val next = shadowOf(controller.get()).nextStartedActivity
            if (screen == "Status") assertTrue(status, isMainScreen(next)) else assertEquals(status, Navigator.ACTION_PREFIX + screen, next.action)
            controller.pause().stop().destroy()
        }

        answerAccount("BLOCKED_WRONG_VERSION")
        val activity = flow.launch().get()
        backend.waitUntil { dialogTitle() == activity.getString(R.string.updateAppTitleKey) }
        clickDialogButton(activity.getString(R.string.updateKey))
        assertEquals(activity.getString(R.string.MARKET_LINK), shadowOf(activity).nextStartedActivity.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun afterALoginTheAttributionIsSentOncePerInstallAndTheCompetitorAppsAreSent() {
        answerToken()
        storeCredentials()
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.cabify.driver" })
        backend.answer("POST", "/analytics/attribution", "{}")
        flow.launch()
        backend.waitUntil { backend.requests("POST", "/driver/competitor_apps").isNotEmpty() }
        assertEquals(mapOf("udid" to "a1b2c3d4e5f60718", "apps" to "com.cabify.driver"), backend.requests("POST", "/driver/competitor_apps")[0].form)

        runAttributionJob()
        backend.waitUntil { prefs.readBoolean("has_sent_singular_attribution") }
        assertEquals(mapOf("udid" to "a1b2c3d4e5f60718", "ad_id" to "ad-1234"), backend.requests("POST", "/analytics/attribution").single().form)
        runAttributionJob()
        assertEquals(1, backend.requests("POST", "/analytics/attribution").size)
    }

    /**
     * Plays the job scheduler: runs the work the app enqueued for the attribution service.
     */
    private fun runAttributionJob() {
        val app = RuntimeEnvironment.getApplication()
        val job = app.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        assertEquals(DriverAttributionService::class.java.name, job.service.className)
        val service = Robolectric.buildService(DriverAttributionService::class.java).create().get()
        DriverAttributionService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(service, Intent(app, DriverAttributionService::class.java))
    }
}
