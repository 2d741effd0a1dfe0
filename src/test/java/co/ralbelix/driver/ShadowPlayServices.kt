/*
 * Shadows GoogleApiAvailability so that its availability answer is the shared status, SUCCESS
 * unless a test sets another connection code. Its error dialog is a plain AlertDialog with one
 * button. That button starts a store intent for Play Services with the caller's request code, so a
 * test can check the started intent and its request code.
 */
package co.ralbelix.driver

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Plays the device's Play Services: present unless a test says otherwise.
 */
@Implements(GoogleApiAvailability::class)
class ShadowPlayServices {
    /**
     * Every context gets the same status, and it is never reset here, so a test that changes it
     * must restore it.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = status

    /**
     * Like Play Services' own: its button sends the user to the store for a result.
     */
    @Implementation
    fun getErrorDialog(activity: Activity, errorCode: Int, requestCode: Int): Dialog =
        AlertDialog.Builder(activity).setPositiveButton("Install") { _, _ ->
            activity.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")), requestCode)
        }.create()

    companion object {
        // Shared by every instance and every test in the process.
        @JvmStatic
        var status = ConnectionResult.SUCCESS
    }
}
