/*
 * Puts the simulated device in the state the start screen expects and launches that screen as the
 * launcher would. before clears the location shadow, the UI and REST buses and JobIntentService's
 * enqueuers. It then grants the permissions and sets a device id, the network provider and the
 * location mode. launch sets up the SIM before building the activity, and after destroys every
 * start screen still alive. The companion helpers read the latest showing dialog through the app's
 * dialog view ids.
 */
package co.ralbelix.driver

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.app.JobIntentService
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.driver.presentation.components.activities.ActDefault
import co.ralbelix.driver.presentation.components.activities.ActStart
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

/**
 * Starts the app as the launcher does, on a device that has granted every permission the start
 * screen asks for, has a device id and location on in high-accuracy mode (set before each test, so
 * a test may change them before it launches). Each test starts with empty buses, as a new process
 * would, and every screen it started is destroyed after it. Use with [ShadowLocationServices]' @Config.
 */
class StartFlow : ExternalResource() {
    /**
     * Every start screen launched in this test; after destroys those not already destroyed.
     */
    private val started = mutableListOf<ActivityController<ActStart>>()
    /**
     * Read on every use, since Robolectric gives each test a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    override fun before() {
        ShadowLocationServices.reset()
        // A new process: nothing of an earlier test is left on the buses, and no job goes to its scheduler.
        listOf(BusProvider.getUIBusInstance(), BusProvider.getRestBusInstance()).forEach { bus ->
            listOf("handlersByType", "producersByType").forEach { ReflectionHelpers.getField<MutableMap<*, *>>(bus, it).clear() }
        }
        // This static map outlives each test's application, so clearing it makes enqueuers be
        // created afresh for this test.
        ReflectionHelpers.getStaticField<MutableMap<*, *>>(JobIntentService::class.java, "sClassWorkEnqueuer").clear()
        // Grants every permission the start screen asks for, so no permission prompt appears.
        shadowOf(app).grantPermissions(*PERMISSIONS)
        // A non-null device id; a test that sets it to null gets the not-supported dialog.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        // Only the network provider is switched on here; a test may change the GPS provider itself
        // before it launches.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        Settings.Secure.putInt(app.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY)
    }

    override fun after() {
        // Runs the full pause, stop and destroy lifecycle, skipping screens a test already
        // destroyed.
        started.filterNot { it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    /**
     * With a SIM whose network is in [simCountry], or none when it is null.
     */
    fun launch(simCountry: String? = "gr"): ActivityController<ActStart> {
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // Null means an absent SIM with an empty operator and country. As StartFlowTest shows, the
        // start screen then reverse-geocodes the location fix.
        telephony.setSimState(if (simCountry == null) TelephonyManager.SIM_STATE_ABSENT else TelephonyManager.SIM_STATE_READY)
        telephony.setNetworkOperator(if (simCountry == null) "" else "20201")
        // A null country is set as an empty string.
        telephony.setNetworkCountryIso(simCountry.orEmpty())
        // The same intent the launcher sends: the main action, the launcher category and the start
        // screen's class.
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, ActStart::class.java)
        // Recorded before setup, so a screen whose setup throws is still torn down. setup takes
        // the screen through create, start and resume.
        return Robolectric.buildActivity(ActStart::class.java, intent).also { started += it }.setup()
    }

    companion object {
        /**
         * The permissions before grants.
         */
        val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.RECORD_AUDIO)

        /**
         * Whether [intent] opens the main screen, as the start screen does once the driver is in.
         */
        fun isMainScreen(intent: Intent?) = intent?.component?.className == ActDefault::class.java.name

        /**
         * Robolectric's most recent dialog, or null once that dialog is no longer showing.
         */
        fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

        /**
         * Null when no dialog shows or when the dialog has no dialogTitle view.
         */
        fun dialogTitle() = dialog()?.findViewById<TextView>(R.id.dialogTitle)?.text?.toString()

        /**
         * Throws when no dialog shows; otherwise returns the children of the dialog's
         * dialogButtons group, in layout order.
         */
        fun dialogButtons() = dialog()!!.findViewById<ViewGroup>(R.id.dialogButtons).let { buttons ->
            (0 until buttons.childCount).map { buttons.getChildAt(it) }
        }

        /**
         * Clicks the first button whose label equals text exactly, and throws
         * NoSuchElementException when none does.
         */
        fun clickDialogButton(text: String) = dialogButtons().first { (it as TextView).text.toString() == text }.performClick()

        /**
         * Checks the view's own visibility only, not whether its parents are shown.
         */
        fun visible(view: View) = view.visibility == View.VISIBLE
    }
}
