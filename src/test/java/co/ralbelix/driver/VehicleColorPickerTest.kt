/*
 * Tests the vehicle colour picker. It lists colours from the resources endpoint, each row painted
 * in its hex and hex_text colours. A chosen colour is previewed in a dialog, as the server's
 * coloured-car picture or, when there is none, as a plain swatch. The colour is saved with a PUT
 * to the vehicle. The file also holds helpers the other tests share: png builds a one-colour image
 * for the backend to serve, bitmap reads an ImageView's picture, and started finds the last intent
 * an activity sent to a given screen type.
 */
package co.ralbelix.driver

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import co.ralbelix.common.presentation.utils.ViewUtils
import co.ralbelix.driver.data.repository_cached.account.AccountDataStatic
import co.ralbelix.driver.domain.models.Vehicle
import co.ralbelix.driver.presentation.components.activities.ActDefault
import co.ralbelix.driver.presentation.components.activities.ActVehicleColorPicker
import co.ralbelix.driver.presentation.navigation.Navigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * A PNG of one colour, as the backend stand-in serves pictures.
 */
fun png(width: Int, height: Int, rgb: Int): ByteArray = ByteArrayOutputStream().also { out ->
    val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
    // Every pixel is set, so any pixel read back has the given rgb.
    for (x in 0 until width) for (y in 0 until height) image.setRGB(x, y, rgb)
    // also returns the stream only after ImageIO has written the PNG, so toByteArray sees the
    // whole file.
    ImageIO.write(image, "png", out)
}.toByteArray()

/**
 * Null until the view holds a BitmapDrawable, which lets tests wait for a picture to load; the
 * cast fails for views that are not ImageViews.
 */
fun View.bitmap(): Bitmap? = ((this as ImageView).drawable as? BitmapDrawable)?.bitmap

/**
 * The intent of the last screen of [type] that this one started.
 */
fun Activity.started(type: Class<out Activity>) =
    generateSequence { shadowOf(this).nextStartedActivity }.last { it.component?.className == type.name }

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class, ShadowMaps::class, ShadowLocationServices.Client::class,
    ShadowLocationServices.Fused::class, ShadowLocationServices.Settings::class],
    instrumentedPackages = ["com.google.android.gms.common", "com.google.android.gms.location", "com.google.android.gms.maps"])
class VehicleColorPickerTest {
    private val backend = Backend()
    private val main = MainScreen(backend)
    private val screens = Screens()

    /**
     * RuleChain starts the backend first and stops it last, around the rules that use it.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(backend).around(main).around(screens)

    /**
     * Two colours; the tests expect Red as row 0 and Sand as row 1.
     */
    private fun colors() = backend.answer("GET", "/resources/vehicle_colors", """{"colors": [
        {"id": "7", "name": "Red", "hex": "D93025", "hex_text": "FFFFFF"},
        {"id": "8", "name": "Sand", "hex": "E8D9B0", "hex_text": "1B2845"}]}""")

    /**
     * The list fills asynchronously, so the picker is ready once both rows exist.
     */
    private fun listed(picker: ActVehicleColorPicker) = picker.also {
        backend.waitUntil { it.findViewById<ViewGroup>(R.id.colorList).childCount == 2 }
    }

    private fun colorRow(picker: Activity, index: Int) = picker.findViewById<ViewGroup>(R.id.colorList).getChildAt(index) as TextView

    private fun previewDialog() = ShadowDialog.getLatestDialog()

    @Test
    fun theMainScreenAsksForTheColourThePickerPreviewsItOnTheServersPictureAndSavesIt() {
        // With the car_color pref set, the main screen is expected to start the picker.
        main.prefs.savePref("car_color", true)
        // The account's vehicle supplies the model, year and plates shown, and id 31 used in the
        // save path.
        backend.answer("GET", "/driver/account", main.account("",
            ""","vehicle":{"id":"31","model_name":"Corolla","model_year":2018,"plates":"ABC123"}"""))
        colors()
        backend.answer("GET", "/driver/vehicle/colored_car", """{"has_car": true, "car": "${backend.url}/cars/red.png"}""")
        backend.answer("GET", "/cars/red.png", png(40, 20, 0xD93025))
        backend.answer("PUT", "/driver/vehicles/31", "{}")
        // started picks the last picker intent the main screen sent, and screens builds the picker
        // from it.
        val picker = listed(screens.open(ActVehicleColorPicker::class.java, main.open().get().started(ActVehicleColorPicker::class.java)))

        assertEquals("Corolla", picker.findViewById<TextView>(R.id.vehicleModel).text.toString())
        assertEquals("2018", picker.findViewById<TextView>(R.id.vehicleYear).text.toString())
        assertEquals("ABC123", picker.findViewById<TextView>(R.id.vehiclePlates).text.toString())
        val red = colorRow(picker, 0)
        assertEquals("Red", red.text.toString())
        // The row's background and text colours are hex and hex_text with full alpha added.
        assertEquals(0xFFD93025.toInt(), (red.background as ColorDrawable).color)
        assertEquals(0xFFFFFFFF.toInt(), red.currentTextColor)

        red.performClick()
        backend.waitUntil { previewDialog()?.isShowing == true }
        // The preview asks for the car picture by the chosen colour's id.
        assertEquals("7", backend.requests("GET", "/driver/vehicle/colored_car").single().query["id_color"])
        val picture = previewDialog().findViewById<View>(R.id.dialogImage).bitmap()!!
        assertEquals(40 to 20, picture.width to picture.height)
        // A pixel in the served picture's colour shows the dialog holds that picture and not a
        // swatch.
        assertEquals(0xFFD93025.toInt(), picture.getPixel(3, 3))

        // Button 0 of the preview dialog saves the colour.
        previewDialog().findViewById<ViewGroup>(R.id.dialogButtons).getChildAt(0).performClick()
        backend.waitUntil { picker.isFinishing }
        assertEquals(mapOf("id_color" to "7"), backend.requests("PUT", "/driver/vehicles/31").single().form)
        assertEquals(ActDefault::class.java.name, shadowOf(picker).nextStartedActivity.component!!.className)
        // After a save the cached account is cleared and ActDefault is started.
        assertTrue(!AccountDataStatic.getInstance().hasAccount())
    }

    @Test
    fun withoutAPictureThePreviewIsTheColoursSwatchAndAFailedSaveKeepsThePickerOpen() {
        colors()
        backend.answer("GET", "/driver/vehicle/colored_car", """{"has_car": false}""")
        backend.answer("PUT", "/driver/vehicles/31", """{"error": {"name": "bad_color", "message": "No"}}""", 422)
        val host = screens.open(Activity::class.java)
        // Opened by Navigator with only a vehicle id, without an account answer.
        Navigator.getInstance().navigateToVehicleColorPicker(host, Vehicle().apply { id = "31" })
        val picker = listed(screens.open(ActVehicleColorPicker::class.java, shadowOf(host).nextStartedActivity))

        colorRow(picker, 1).performClick()
        backend.waitUntil { previewDialog()?.isShowing == true }
        val swatch = previewDialog().findViewById<View>(R.id.dialogImage).bitmap()!!
        // Without a picture the preview is a 160 by 60 dp swatch, converted to pixels for the
        // screen's density.
        assertEquals(ViewUtils.dpToPx(picker.resources, 160f) to ViewUtils.dpToPx(picker.resources, 60f), swatch.width to swatch.height)

        previewDialog().findViewById<ViewGroup>(R.id.dialogButtons).getChildAt(0).performClick()
        // Waits for the PUT and for a dialog to show again, now the error dialog.
        backend.waitUntil { backend.requests("PUT", "/driver/vehicles/31").isNotEmpty() && previewDialog().isShowing }
        assertEquals(picker.getString(R.string.nointernet_label), previewDialog().findViewById<TextView>(R.id.dialogTitle).text.toString())
        assertTrue(!picker.isFinishing)
    }
}
