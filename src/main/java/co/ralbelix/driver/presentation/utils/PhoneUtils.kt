/*
 * Device and install facts for the rest of the app: mock-location apps, the device id, locale,
 * device and OS names, and the app's version. Each is a string, blank when unknown, except the
 * device id, which becomes null instead.
 */
package co.ralbelix.driver.presentation.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import co.ralbelix.common.presentation.components.Taxibeat
import co.ralbelix.common.presentation.utils.PhoneUtils as CommonPhoneUtils

object PhoneUtils {

    /**
     * The label of the first installed app, other than this one, that asks to mock locations; blank
     * when there is none.
     */
    @JvmStatic
    fun getFirstMockLocationAppInstalled(): String {
        // The app's own instance serves as the Context here.
        val context = Taxibeat.getInstance()
        val packageManager = context.packageManager
        // GET_PERMISSIONS is what fills requestedPermissions; an app that requests none has null
        // there and is skipped.
        return packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS)
            .firstOrNull { info ->
                info.packageName != context.packageName &&
                    info.requestedPermissions?.contains(Manifest.permission.ACCESS_MOCK_LOCATION) == true
            }
            ?.let { info -> info.applicationInfo?.loadLabel(packageManager)?.toString() ?: info.packageName }
            ?: ""
    }

    /**
     * The device's id, or null on a device that has none (which the app doesn't support).
     */
    @JvmStatic
    fun getUDIDIMEI(context: Context): String? = CommonPhoneUtils.getUDIDIMEI(context).ifEmpty { null }

    @JvmStatic
    fun getLocale(): String = CommonPhoneUtils.getLocale()

    /**
     * The maker and the model, joined by a space.
     */
    @JvmStatic
    fun getDevice(): String = "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * This is blank when the system reports no release name.
     */
    @JvmStatic
    fun getOSVersion(): String = Build.VERSION.RELEASE ?: ""

    /**
     * This is blank when the package has no versionName.
     */
    @JvmStatic
    fun getApplicationVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
