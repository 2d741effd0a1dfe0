/*
 * Login failure with checks for bad credentials or another logged-in device; the second name is
 * the same string as DriverError.ANOTHER_DEVICE.
 */
package co.ralbelix.driver.domain.models.errors.OAuth

import co.ralbelix.common.domain.models.errors.Error

class AuthorizationLoginError : Error() {
    fun areCredentialsInvalid() = name == INVALID_CREDENTIALS

    fun isAnotherDeviceLoggedIn() = name == ANOTHER_DEVICE_LOGGED_IN

    companion object {
        const val INVALID_CREDENTIALS = "_INVALID_CREDENTIALS_"
        const val ANOTHER_DEVICE_LOGGED_IN = "_DRIVER_LOGGED_IN_ANOTHER_DEVICE_"
    }
}
