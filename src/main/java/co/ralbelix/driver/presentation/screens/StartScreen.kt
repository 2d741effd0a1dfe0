/*
 * Display contract for the start view. It covers runtime permission and location-services requests
 * that carry a request code, a countdown and logo animation, and a set of blocking dialogs for
 * version, device, mock app, credential and Play Services problems. Callers close the view through
 * finishScreen.
 */
package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.common.presentation.utils.location.LocationClientError

interface StartScreen : BaseScreen {
    fun requestPermissions(requestCode: Int, permissions: Array<String>)
    fun showLocationServicesDialog(requestCode: Int, clientError: LocationClientError)
    fun changeCounter(countDownSeconds: Int)
    fun animateLogo()
    fun showRationale()
    fun hideErrorConnection()
    fun showWrongVersionDialog()
    fun showAnotherDeviceLoggedIn(error: Error)
    fun showNoGooglePlayServicesAvailableDialog()
    fun showOpenGPSPrompt()
    fun showMockAppInstalledDialog(fakeApp: String)
    fun hidePermissionRationale()
    fun finishScreen()
    fun showInvalidCredentialsError(message: String)
    fun showNotSupportedDeviceDialog()
}
