/*
 * Robolectric tests of the start activity's launch: a repeated launcher start, missing Play
 * services, the permission request with its rationale and settings exit, and back ending the
 * process. Each test builds ActStart from a launcher intent. Play services' availability is set
 * through ShadowPlayServices.status, which reset puts back after every test because it outlives a
 * single test.
 */
package co.ralbelix.driver

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.driver.presentation.components.activities.ActStart
import com.google.android.gms.common.ConnectionResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess

/**
 * instrumentedPackages makes Robolectric instrument that library's classes, so the shadow can
 * apply to them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlayServices::class], instrumentedPackages = ["com.google.android.gms.common"])
class ActStartTest {

    /**
     * These are the permissions the start screen must request. They are compared as sets, so their
     * order does not matter.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.GET_ACCOUNTS,
        Manifest.permission.RECORD_AUDIO)

    /**
     * An intent like the one the home screen sends when the app's icon is tapped.
     */
    private fun launcherIntent() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(RuntimeEnvironment.getApplication(), ActStart::class.java)

    /**
     * This reads the title of the dialog shown most recently.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogTitle).let { (it as TextView).text.toString() }

    @After
    fun reset() {
        // The status is static, so a test that sets SERVICE_MISSING would otherwise leak into the
        // tests after it.
        ShadowPlayServices.status = ConnectionResult.SUCCESS
    }

    @Test
    fun aSecondLauncherStartFinishesItself() {
        val controller = Robolectric.buildActivity(ActStart::class.java, launcherIntent())
        // A launcher start that is not the task's root stands in for a second launch onto a
        // running task.
        shadowOf(controller.get()).setIsTaskRoot(false)
        controller.create()
        assertTrue(controller.get().isFinishing)
        // No main layout is inflated, so the activity finishes inside create.
        assertNull(controller.get().findViewById<View>(R.id.mainContainer))
    }

    @Test
    fun withoutPlayServicesOnlyItsErrorDialogShowsAndItsResultOffersAnExit() {
        ShadowPlayServices.status = ConnectionResult.SERVICE_MISSING
        // setup runs the activity through create, start, resume and becoming visible.
        val activity = Robolectric.buildActivity(ActStart::class.java, launcherIntent()).setup().get()
        assertNull(activity.findViewById<View>(R.id.mainContainer))
        val errorDialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(errorDialog.isShowing)

        // The positive button starts a resolution activity for a result; the test then feeds back
        // RESULT_CANCELED.
        errorDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work the click posted before the result arrives.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()
        // A cancelled resolution leads to the no-support dialog.
        assertEquals(activity.getString(R.string.no_support), dialogTexts())
        // That dialog's first button ends the activity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogButtons).let { (it as android.view.ViewGroup).getChildAt(0) }.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withPlayServicesTheStartScreenShowsItsLogoAndAsksForThePermissions() {
        val activity = Robolectric.buildActivity(ActStart::class.java, launcherIntent()).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutLogo).visibility)
        assertNotNull(activity.findViewById<RotateLoading>(R.id.rotateLoading))
        // lastRequestedPermission records the activity's call to requestPermissions.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(permissions.toSet(), request.requestedPermissions.toSet())
    }

    @Test
    fun aRefusedPermissionShowsTheRationaleWhoseOkOpensTheSettingsAndAllGrantedGoesOn() {
        val controller = Robolectric.buildActivity(ActStart::class.java, launcherIntent()).setup()
        val activity = controller.get()
        val request = shadowOf(activity).lastRequestedPermission
        // Every permission is denied, so the rationale dialog must appear.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        assertEquals(activity.getString(R.string.permissionsNeededKey),
            (ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialogMessage) as TextView).text.toString())

        // The rationale's first button opens the app's own settings page, and the dialog closes.
        ShadowDialog.getLatestDialog().findViewById<android.view.ViewGroup>(R.id.dialogButtons).getChildAt(0).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings intent names the package as a package: URI.
        assertEquals("package:" + activity.packageName, settings.dataString)
        assertTrue(!ShadowDialog.getLatestDialog().isShowing)

        // Granting everything and then passing through pause and resume makes the activity check
        // again, and it starts the loading spinner.
        shadowOf(activity.application).grantPermissions(*permissions)
        controller.pause().resume()
        assertTrue(activity.findViewById<RotateLoading>(R.id.rotateLoading).isStarted)
    }

    @Test
    fun backOnTheStartScreenEndsTheApp() {
        // The killed-process record is global, so it is cleared first to keep an earlier test from
        // satisfying the check.
        ShadowProcess.clearKilledProcesses()
        val activity = Robolectric.buildActivity(ActStart::class.java, launcherIntent()).setup().get()
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
        // Back on the start screen both finishes the activity and kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
