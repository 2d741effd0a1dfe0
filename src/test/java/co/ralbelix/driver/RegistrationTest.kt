/*
 * Runs the driver registration screen under Robolectric from login to finish, with a fake backend
 * that answers each call by method and path and records the requests. Each test starts in
 * driver(), which fixes the device position, stores the login details and a token answer, and
 * starts the Facebook SDK with event logging. launch() logs in through the start flow and returns
 * the registration intent, open() builds the screen from it, and register() does both and then
 * waits until a page URL is loaded. Tests call the page's script interface through page(), then
 * check three things: the last script the app evaluated, read through told(), the backend
 * requests, and the activities started. Every screen opened is kept in screens, so that close()
 * can tear it down after each test.
 */
package co.ralbelix.driver

import android.accounts.AccountManager
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.os.Bundle
import android.os.Environment
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.TextView
import co.ralbelix.common.presentation.components.custom.WebView.TaxibeatWebView
import co.ralbelix.driver.StartFlow.Companion.clickDialogButton
import co.ralbelix.driver.StartFlow.Companion.dialogTitle
import co.ralbelix.driver.StartFlow.Companion.visible
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.presentation.components.activities.ActRegistration
import co.ralbelix.driver.presentation.components.activities.ActUploadPhoto
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.utils.DocumentUploadDetails
import com.facebook.FacebookSdk
import com.facebook.LoggingBehavior
import com.singular.sdk.Singular
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * The registration page of a driver whose registration is incomplete, from the launcher on. The
 * test calls the page's script interface as the page would, and reads what the app tells the page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowLocationServices.Client::class, ShadowLocationServices.Fused::class,
    ShadowLocationServices.Settings::class], instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location"])
class RegistrationTest {
    /**
     * Answers the app's calls by method and path and records what was sent, so a test sets an
     * answer before the call it serves and reads or counts the requests afterwards.
     */
    @get:Rule val backend = Backend()
    /**
     * Starts the launcher flow; its companion helpers read the shown dialog's title and press its
     * buttons.
     */
    @get:Rule val flow = StartFlow()
    /**
     * Holds the avatar test's photo and cropped files, which the rule removes after each test.
     */
    @get:Rule val folder = TemporaryFolder()

    /**
     * Getters, so every use asks again for the running test's application and preferences
     * instance.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = SharedPrefsRepository.getInstance()
    /**
     * Every screen built by open(), kept so close() can destroy the ones still alive when a test
     * ends.
     */
    private val screens = mutableListOf<ActivityController<ActRegistration>>()
    /**
     * Already carries a query, so the token and referral are appended with &, giving for example
     * the URL asserted as registrationUrl plus &urlToken=t1&referral=NIKOS10.
     */
    private val registrationUrl = "https://signup.example/driver?step=documents"

    /**
     * The account answer of a driver whose registration is incomplete, pointing at
     * registrationUrl; the first test passes an empty email so the app falls back to the device's
     * Google account.
     */
    private fun account(email: String = "nikos@mail.example") =
        """{"status":"REGISTRATION_INCOMPLETE","account":{"email":"$email"},"driver_menu":{"registration_url":"$registrationUrl"}}"""

    /**
     * The fixed position 37.98, 23.72 returns later as reg_lat/reg_lng and as lat/lng in a silent
     * login, the stored credentials return in that login's form, and token t1 appears in the page
     * URL as urlToken.
     */
    @Before
    fun driver() {
        // Emptied so that the Singular events a test asserts are only those it caused.
        Singular.events.clear()
        ShadowLocationServices.fix = ShadowLocationServices.fix(37.98, 23.72)
        prefs.writeToPreferences("USERNAME", "6912345678")
        prefs.writeToPreferences("PASSWORD", "4321")
        backend.answer("POST", "/oauth/token", """{"access_token":"t1"}""")
        // Android starts the providers an app declares; the Facebook SDK's sets the SDK up.
        app.contentResolver.acquireContentProviderClient("co.ralbelix.driver.FacebookInitProvider")!!.close()
        // Debug mode plus APP_EVENTS logging makes the SDK log each app event it creates, which
        // facebookEvents() then reads back from ShadowLog.
        FacebookSdk.setIsDebugEnabled(true)
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS)
    }

    /**
     * Walks each tracked screen through pause, stop and destroy, skipping those already destroyed.
     */
    @After
    fun close() = screens.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }

    /**
     * Logs in from the launcher with the stored credentials; the start screen hands the incomplete
     * account over to the registration screen, whose intent comes back.
     */
    private fun launch(account: String = account()): Intent {
        // The start screen reads this account to choose where to go, and the registration screen's
        // own fetch gets the same answer unless a test replaces it in between.
        backend.answer("GET", "/driver/account", account)
        val start = flow.launch().get()
        // The start screen finishes once it has handed over, so after this wait its started
        // activity is recorded and can be read.
        backend.waitUntil { start.isFinishing }
        // Returns the intent instead of opening it, so a test can change a backend answer before
        // the registration screen runs.
        return shadowOf(start).nextStartedActivity.also { assertEquals(ActRegistration::class.java.name, it.component?.className) }
    }

    /**
     * Opens the registration screen as Android would, once its page has loaded.
     */
    private fun open(intent: Intent): ActRegistration =
        Robolectric.buildActivity(ActRegistration::class.java, intent).also { screens += it }.setup().get()

    /**
     * Waits for a loaded URL, since the page loads only after the screen's own account fetch has
     * answered.
     */
    private fun register(account: String = account()) = open(launch(account)).also { screen -> backend.waitUntil { screen.loaded() != null } }

    private fun ActRegistration.web() = findViewById<TaxibeatWebView>(R.id.webview)
    /**
     * The object the screen registered under PAGE_INTERFACE, called here just as the page's script
     * would call it.
     */
    private fun ActRegistration.page() = shadowOf(web()).getJavascriptInterface(ActRegistration.PAGE_INTERFACE) as ActRegistration.Page
    private fun ActRegistration.loaded() = shadowOf(web()).lastLoadedUrl
    /**
     * Only the latest evaluated script is kept, so a check right after an action sees its most
     * recent message, and waits poll until the expected one arrives.
     */
    private fun ActRegistration.told() = shadowOf(web()).lastEvaluatedJavascript
    private fun ActRegistration.toolbarAction() = findViewById<TextView>(R.id.toolbarLeftActionText)

    /**
     * Captures _eventName from each created-event log line, so the list holds one entry per event,
     * in log order.
     */
    private fun facebookEvents() = ShadowLog.getLogs().mapNotNull { Regex("Created app event '.*\"_eventName\":\"(\\w+)\"").find(it.msg)?.groupValues?.get(1) }

    @Test
    fun theRegistrationPageLoadsWithTheTokenAndReferralAndADriverWithoutEmailGetsTheDevicesGoogleOne() {
        // A stored referral code is appended to the page URL as &referral=NIKOS10.
        prefs.writeToPreferences("referral_code", "NIKOS10")
        shadowOf(AccountManager.get(app)).addAccount(android.accounts.Account("nikos@gmail.example", "com.google"))
        // An empty account email makes the app send the device's Google account address in a PUT.
        val screen = register(account(email = ""))

        assertEquals("$registrationUrl&urlToken=t1&referral=NIKOS10", screen.loaded())
        assertTrue(visible(screen.findViewById(R.id.webviewLoading)))
        // The loading view shows until the page reports progress 100, then hides.
        shadowOf(screen.web()).webChromeClient.onProgressChanged(screen.web(), 100)
        assertFalse(visible(screen.findViewById(R.id.webviewLoading)))
        // The email update runs in the background, so the test waits for the PUT before reading
        // its form.
        backend.waitUntil { backend.requests("PUT", "/driver/account").isNotEmpty() }
        assertEquals(mapOf("email" to "nikos@gmail.example"), backend.requests("PUT", "/driver/account").single().form)
    }

    @Test
    fun anAccountThatCantBeReadShowsNoInternetAndItsOkClosesTheScreen() {
        // Launches with a readable account, then swaps the answer so only the registration
        // screen's own fetch gets the unparseable HTML.
        val intent = launch()
        backend.answer("GET", "/driver/account", "<html>Bad gateway</html>")
        val screen = open(intent)
        backend.waitUntil { dialogTitle() == screen.getString(R.string.nointernet_label) }
        // Without a readable account no page URL is loaded, and pressing OK in the no-internet
        // dialog finishes the screen.
        assertEquals(null, screen.loaded())

        clickDialogButton(screen.getString(R.string.OK))
        assertTrue(screen.isFinishing)
    }

    /**
     * Plays Android's media provider, which makes a camera's file:// output a media item for an
     * app that targets an older Android: here the item is the file itself.
     */
    class MediaScanner : ContentProvider() {
        override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(File(arg!!))) }
        override fun onCreate() = true
        /**
         * The remaining operations return no data and report zero rows changed.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun aDocumentFromTheCameraIsUploadedToItsSlotAndThePageHearsHowItGoes() {
        // Puts MediaScanner under MediaStore's authority, and marks external storage mounted for
        // the camera path.
        Robolectric.setupContentProvider(MediaScanner::class.java, MediaStore.AUTHORITY)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        backend.answer("POST", "/driver/account/documents/slot_3", "{}")
        val screen = register()
        // The slot number 3 picks the upload path /documents/slot_3; the slot name returns in
        // status messages and in the slot_name form part.
        screen.page().clickedUploadDocument(3, "driving_license")
        assertEquals(screen.getString(R.string.photoPickKey), dialogTitle())
        clickDialogButton(screen.getString(R.string.photoCameraKey))

        // The camera intent carries the output Uri the photo must be written to.
        val camera = shadowOf(screen).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The document's photo stays in the app's own folder and goes once it is read.
        assertEquals(app.externalCacheDir, File(photo.path!!).parentFile)
        File(photo.path!!).writeBytes(png(40, 30, 0xFFFFFF))
        // LOADING is told at once, before the upload answers, and by then the photo file has
        // already been deleted.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null)
        assertEquals("showStatusDocumentUpload(\"driving_license\",\"LOADING\")", screen.told())
        assertFalse(File(photo.path!!).exists())

        // SUCCESS comes only after the backend answers the multipart POST with its file and
        // slot_name parts.
        backend.waitUntil { screen.told() == "showStatusDocumentUpload(\"driving_license\",\"SUCCESS\")" }
        val upload = backend.requests("POST", "/driver/account/documents/slot_3").single()
        assertTrue(upload.headers.getValue("Content-type").startsWith("multipart/form-data"))
        assertTrue(upload.body.contains("name=\"slot_name\"") && upload.body.contains("driving_license"))
        assertTrue(upload.body.contains("name=\"file\""))
    }

    @Test
    fun aGalleryDocumentTheServerRefusesIsReportedToThePageAsAnError() {
        // A 422 with an error body stands for the server refusing the document.
        backend.answer("POST", "/driver/account/documents/slot_1", """{"error":{"name":"blurry","message":"Blurry"}}""", 422)
        val screen = register()
        screen.page().clickedUploadDocument(1, "id_card")
        clickDialogButton(screen.getString(R.string.photoGalleryKey))

        val gallery = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, gallery.intent.action)
        // A gallery pick returns a content Uri; its bytes are registered with the content resolver
        // so the app can read the image.
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(app.contentResolver).registerInputStream(picked, png(40, 30, 0xFFFFFF).inputStream())
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(picked))

        backend.waitUntil { screen.told() == "showStatusDocumentUpload(\"id_card\",\"ERROR\")" }
        // Exactly one request: the refusal reaches the page as ERROR and is not retried.
        assertEquals(1, backend.requests("POST", "/driver/account/documents/slot_1").size)
    }

    @Test
    fun aMultiPartDocumentAndTheAvatarScreenOpenForTheirResultsAndTheAvatarsOkMarksThePhotoDone() {
        val screen = register()
        // For part 2 of vehicle_permit the upload details carry the name as both title and slot
        // name, plus the part number.
        screen.page().clickedUploadDoc("vehicle_permit", 2)
        val documents = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Navigator.ACTION_PREFIX + "DocumentsUpload", documents.intent.action)
        assertEquals(Navigator.REQUEST_CODE_NEW_DOCUMENT, documents.requestCode)
        val details = documents.intent.getSerializableExtra(Navigator.EXTRA_DOCUMENT_UPLOAD_DETAILS) as DocumentUploadDetails
        assertEquals(listOf("vehicle_permit", "vehicle_permit", 2), listOf(details.title, details.slotName, details.docPart))

        // The avatar screen gets its own request code, the avatar button's title and the slot name
        // avatar.
        screen.page().clickedUploadPhoto()
        val avatar = shadowOf(screen).nextStartedActivityForResult
        assertEquals(ActUploadPhoto::class.java.name, avatar.intent.component?.className)
        assertEquals(Navigator.REQUEST_CODE_PHOTO_UPLOAD, avatar.requestCode)
        val avatarDetails = avatar.intent.getSerializableExtra(Navigator.EXTRA_DOCUMENT_UPLOAD_DETAILS) as DocumentUploadDetails
        assertEquals(listOf(screen.getString(R.string.editAvatarButtonKey), "avatar"), listOf(avatarDetails.title, avatarDetails.slotName))
        // An OK from the avatar screen alone is told to the page as a successful photo upload.
        shadowOf(screen).receiveResult(avatar.intent, Activity.RESULT_OK, null)
        assertEquals("showStatusPhotoUpload(\"SUCCESS\")", screen.told())
    }

    @Test
    fun anAvatarFromTheCameraIsCroppedAndUploadedInPlace() {
        // The avatar answer points at an image on the fake backend's own URL.
        backend.answer("POST", "/driver/account/avatar", """{"pictures":{"avatar":"${backend.url}/avatars/new.png"}}""")
        val screen = register()
        screen.page().clickedUploadAvatar()
        clickDialogButton(screen.getString(R.string.photoCameraKey))

        val camera = shadowOf(screen).nextStartedActivityForResult
        // The camera result's data Uri is the photo file, which is then sent to the crop screen.
        assertEquals(Navigator.ACTION_PREFIX + "TaxibeatCamera", camera.intent.action)
        val photo = folder.newFile("photo.png").apply { writeBytes(png(30, 30, 0xFFFFFF)) }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Navigator.ACTION_CROP, crop.intent.action)
        val cropped = folder.newFile("cropped.png").apply { writeBytes(png(20, 20, 0xFFFFFF)) }
        // The crop result comes back with code 222 and the cropped file under result_file; that
        // file is what gets uploaded.
        shadowOf(screen).receiveResult(crop.intent, 222, Intent().putExtra("result_file", cropped))
        // The avatar status stays LOADING until the upload answers, after which the page hears a
        // photo status instead.
        assertEquals("showStatusAvatarUpload(\"LOADING\")", screen.told())

        backend.waitUntil { screen.told() == "showStatusPhotoUpload(\"SUCCESS\")" }
        assertTrue(backend.requests("POST", "/driver/account/avatar").single().body.contains("name=\"avatar\""))
    }

    @Test
    fun finishingSendsThePositionAndTheEventsAndAsksForTheFinalScreen() {
        val screen = register()
        // Answers the position update; without it the update would fail as in the next test.
        backend.answer("PUT", "/driver/account", account())
        screen.page().finishedRegistration()

        assertEquals(Navigator.ACTION_PREFIX + "FinalRegistrationScreen", shadowOf(screen).nextStartedActivity.action)
        assertTrue(screen.isFinishing)
        // One event each to Singular and Facebook for a finished registration.
        assertEquals(listOf("Docs_received"), Singular.events)
        assertEquals(listOf("fb_mobile_complete_registration"), facebookEvents())
        backend.waitUntil { backend.requests("PUT", "/driver/account").isNotEmpty() }
        // The position from driver() is sent as the strings reg_lat and reg_lng.
        assertEquals(mapOf("reg_lat" to "37.98", "reg_lng" to "23.72"), backend.requests("PUT", "/driver/account").single().form)
    }

    @Test
    fun aPositionTheServerRefusesIsKeptAndNeitherItNorTheEventsGoTwice() {
        // A 503 makes the position update fail.
        backend.answer("PUT", "/driver/account", """{"error":{"name":"_FAILED_","message":"Down"}}""", 503)
        val screen = register()
        screen.page().finishedRegistration()
        // The failed position is kept in preferences as "lat,lng", here "37.98,23.72".
        backend.waitUntil { prefs.readString("users_registration_position") == "37.98,23.72" }

        // The second finish sends neither the kept position nor the events again.
        screen.page().finishedRegistration()
        assertEquals(1, backend.requests("PUT", "/driver/account").size)
        assertEquals(listOf("Docs_received"), Singular.events)
        assertEquals(listOf("fb_mobile_complete_registration"), facebookEvents())
        // Both finishes still start an activity, two in all; the sequence ends at the first null.
        assertEquals(2, generateSequence { shadowOf(screen).nextStartedActivity }.count())
    }

    @Test
    fun anExpiredTokenLogsInAgainSilentlyThenReloadsTheAccountAndThePage() {
        val screen = register()
        val accountFetches = backend.requests("GET", "/driver/account").size
        // The silent login gets t2, which must appear in the reloaded URL.
        backend.answer("POST", "/oauth/token", """{"access_token":"t2"}""")
        screen.page().onTokenExpired()

        // No referral is stored here, so the reloaded URL carries only the new token.
        backend.waitUntil { screen.loaded() == "$registrationUrl&urlToken=t2" }
        val login = backend.requests("POST", "/oauth/token").last().form
        // The login is a password grant with the stored credentials and the fixed position from
        // driver().
        assertEquals(listOf("password", "6912345678", "4321", "37.98", "23.72"),
            listOf("grant_type", "username", "password", "lat", "lng").map { login[it] })
        // Exactly one extra account fetch comes before the reload.
        assertEquals(accountFetches + 1, backend.requests("GET", "/driver/account").size)
    }

    @Test
    fun backWalksThePagesHistoryOrClosesAsTheToolbarShowsAndTheDialerOpens() {
        val screen = register()
        // A rendered view with page history shows the back arrow, and back steps through the page
        // instead of closing.
        screen.page().viewRendered(true)
        shadowOf(screen.web()).setCanGoBack(true)
        assertEquals(screen.getString(R.string.iconBackArrow), screen.toolbarAction().text.toString())
        screen.onBackPressed()
        assertEquals(1, shadowOf(screen.web()).goBackInvocations)
        assertFalse(screen.isFinishing)

        // A tel: link from the page opens the dialer.
        screen.page().navigateToExternalDialer("tel:2101234567")
        assertEquals(Intent.ACTION_DIAL, shadowOf(screen).nextStartedActivity.action)

        screen.page().viewRendered(false)
        // Without a rendered view the toolbar shows the close icon, and a click finishes the
        // screen.
        assertEquals(screen.getString(R.string.iconClose), screen.toolbarAction().text.toString())
        screen.toolbarAction().performClick()
        assertTrue(screen.isFinishing)
    }
}
