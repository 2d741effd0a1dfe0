/*
 * Tests the avatar upload screen from end to end. It is opened from the main screen's update
 * dialog or by Navigator, shows the avatar and car pictures the backend serves, and takes a photo
 * from the app camera or the gallery. The photo is sent to crop, and the cropped file is uploaded
 * as multipart, after which the screen shows the new avatar or an error dialog. The tests tell the
 * pictures apart only by the pixel sizes of the PNGs served. Camera, gallery and crop results are
 * fed back with receiveResult in the order the screen asks for them.
 */
package co.ralbelix.driver

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.widget.TextView
import co.ralbelix.driver.presentation.components.activities.ActUploadPhoto
import co.ralbelix.driver.presentation.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowMaps::class, ShadowLocationServices.Client::class,
    ShadowLocationServices.Fused::class, ShadowLocationServices.Settings::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location", "com.google.android.gms.maps"])
class UploadPhotoTest {
    private val backend = Backend()
    private val main = MainScreen(backend)
    private val screens = Screens()

    /**
     * RuleChain fixes the order: the backend starts first and closes last, around the main-screen
     * and screens rules that use it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(main).around(screens)

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Starts with a comma so it can be appended inside an account JSON object; a getter, so the
     * urls are built from backend.url each time.
     */
    private val pictures get() = ""","pictures": {"avatar": "${backend.url}/avatars/old.png", "car": "${backend.url}/cars/car.png"}"""

    @Before
    fun servePictures() {
        // Each picture has its own size: old avatar 10x10, car 40x20, new avatar 12x12.
        backend.answer("GET", "/avatars/old.png", png(10, 10, 0x1B2845))
        backend.answer("GET", "/cars/car.png", png(40, 20, 0xD93025))
        backend.answer("GET", "/avatars/new.png", png(12, 12, 0x1FA463))
    }

    /**
     * The car picture having a bitmap is the sign that the screen has loaded its pictures.
     */
    private fun shown(screen: ActUploadPhoto) = screen.also {
        backend.waitUntil { it.findViewById<android.view.View>(R.id.carAvatar).bitmap() != null }
    }

    private fun avatarSize(screen: Activity) = screen.findViewById<android.view.View>(R.id.driverAvatar).bitmap()?.let { it.width to it.height }

    /**
     * Opens the avatar dialog and clicks the button at that index, 0 for the camera and 1 for the
     * gallery, then returns the intent the screen started for a result.
     */
    private fun pick(screen: Activity, button: Int): Intent {
        screen.findViewById<android.view.View>(R.id.uploadAvatar).performClick()
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.dialogButtons).getChildAt(button).performClick()
        return shadowOf(screen).nextStartedActivityForResult.intent
    }

    private fun cropAndUpload(screen: Activity, picked: Intent, photo: Uri) {
        // Hands back the picked photo; the screen then starts the crop for it.
        shadowOf(screen).receiveResult(picked, Activity.RESULT_OK, Intent().setData(photo))
        val crop = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Navigator.ACTION_CROP, crop.action)
        // The file sent to crop has the picked photo's byte length, so the screen wrote the photo
        // to a local file first.
        assertEquals(png(30, 30, 0xFFFFFF).size.toLong(), File(crop.data!!.path!!).length())
        val cropped = folder.newFile("cropped.png").apply { writeBytes(png(30, 30, 0xFFFFFF)) }
        // The crop answers with code 222 and the cropped file in result_file, which starts the
        // upload.
        shadowOf(screen).receiveResult(crop, 222, Intent().putExtra("result_file", cropped))
    }

    @Test
    fun theMainScreensAvatarUpdateShowsTheAvatarAndCarAndAPhotoFromTheAppsCameraOrItsRetakeIsCroppedUploadedAndShown() {
        backend.answer("GET", "/driver/account", main.account(""","update_avatar_obligation":true""", pictures))
        backend.answer("POST", "/driver/account/avatar", """{"pictures": {"avatar": "${backend.url}/avatars/new.png"}}""")
        val home = main.open().get()
        MainScreen.clickDialog("Update")
        val screen = shown(screens.open(ActUploadPhoto::class.java, home.started(ActUploadPhoto::class.java)))
        assertEquals(10 to 10, avatarSize(screen))

        var camera = pick(screen, 0)
        assertEquals(Navigator.ACTION_PREFIX + "TaxibeatCamera", camera.action)
        // A camera result with code 333 and no data makes the screen start the camera again.
        shadowOf(screen).receiveResult(camera, 333, null)
        camera = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Navigator.ACTION_PREFIX + "TaxibeatCamera", camera.action)
        val photo = folder.newFile("photo.png").apply { writeBytes(png(30, 30, 0xFFFFFF)) }
        cropAndUpload(screen, camera, Uri.fromFile(photo))

        // 12x12 means the avatar url from the upload answer was loaded.
        backend.waitUntil { avatarSize(screen) == 12 to 12 }
        val upload = backend.requests("POST", "/driver/account/avatar").single()
        assertTrue(upload.headers.getValue("Content-type").startsWith("multipart/form-data"))
        assertTrue(upload.body.contains("name=\"avatar\""))
    }

    @Test
    fun aGalleryPhotoWhoseUploadFailsShowsTheErrorAndKeepsTheAvatar() {
        // An account answer whose account part is null still shows the pictures.
        backend.answer("GET", "/driver/account", """{"account": null$pictures}""")
        // The 422 answer is expected to end in the no-internet dialog, not in the server's
        // message.
        backend.answer("POST", "/driver/account/avatar", """{"error": {"name": "too_small", "message": "Too small"}}""", 422)
        val host = screens.open(Activity::class.java)
        // Opened by Navigator with a page url instead of through the main screen's dialog.
        Navigator.getInstance().navigateToChangeAvatar(host, false, "https://pages/avatar?a=1&token=t")
        val screen = shown(screens.open(ActUploadPhoto::class.java, shadowOf(host).nextStartedActivity))

        val gallery = pick(screen, 1)
        assertEquals(Intent.ACTION_PICK, gallery.action)
        val photo = Uri.parse("content://media/external/images/media/5")
        // A gallery photo is a content uri, so its bytes are registered with the content resolver
        // for the screen to read.
        shadowOf(screen.contentResolver).registerInputStream(photo, png(30, 30, 0xFFFFFF).inputStream())
        cropAndUpload(screen, gallery, photo)

        backend.waitUntil { ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialogTitle)?.text == screen.getString(R.string.nointernet_label) }
        assertEquals(1, backend.requests("POST", "/driver/account/avatar").size)
        // After the failed upload the avatar is still the old 10x10 picture.
        assertEquals(10 to 10, avatarSize(screen))
    }
}
