/*
 * Runs the driver app's start screen from permission checks through country detection, location
 * and login to the next screen. initialize must run first: it registers this presenter on the UI
 * bus and builds the CountryRetriever that setCountry depends on. From there the flow is
 * checkPermissions, then setCountry, then connectToCountry, then the last known location, then a
 * credential or plain login. Login, account and statistics results come back as UI-bus events to
 * the @Subscribe handlers, which navigate onward. Network-style failures start a five-step
 * countdown that reruns connectToCountry. The pausedForPermission and pausedForGps flags let
 * resume pick the flow back up after the user returns from a settings screen.
 */
package co.ralbelix.driver.presentation.presenters

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager

import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat

import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.executors.SafeBus
import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.domain.interactors.searchAddress.ReverseGeocodeUtils
import co.ralbelix.common.domain.models.Location.LatLng
import co.ralbelix.common.domain.models.Location.Location
import co.ralbelix.common.domain.models.TelephonyInfo
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.utils.CountryRetriever
import co.ralbelix.common.presentation.utils.RepeatableTask
import co.ralbelix.common.presentation.utils.ViewUtils
import co.ralbelix.common.presentation.utils.location.LastLocationProvider
import co.ralbelix.common.presentation.utils.location.LocationClientError
import co.ralbelix.common.presentation.utils.location.LocationSettingsError
import co.ralbelix.common.presentation.utils.location.LocationUpdater
import co.ralbelix.common.presentation.utils.location.LocationUtilities
import co.ralbelix.common.presentation.utils.location.NoPlayServicesError
import co.ralbelix.common.presentation.utils.location.UserDeniedGpsError
import co.ralbelix.driver.R
import co.ralbelix.driver.data.repository.Account.AccountRepository
import co.ralbelix.driver.data.repository.DriverStatisticsRepository
import co.ralbelix.driver.data.repository.OAuth.OAuthRepository
import co.ralbelix.driver.domain.interactors.Account.AccountUseCase
import co.ralbelix.driver.domain.interactors.Account.AuthorizationLoginUseCase
import co.ralbelix.driver.domain.interactors.Account.PlainLoginUseCase
import co.ralbelix.driver.domain.interactors.GetDriverStatisticsUseCase
import co.ralbelix.driver.domain.models.Account.AccountResponse
import co.ralbelix.driver.domain.models.DriverStatistics
import co.ralbelix.driver.domain.models.OAuth.AuthorizationLogin
import co.ralbelix.driver.domain.models.OAuth.PlainLogin
import co.ralbelix.driver.domain.models.errors.DriverStatisticsError
import co.ralbelix.driver.domain.models.errors.GetAccountError
import co.ralbelix.driver.domain.models.errors.OAuth.AuthorizationLoginError
import co.ralbelix.driver.domain.models.errors.OAuth.PlainLoginError
import co.ralbelix.driver.presentation.CompetitorAppsTracker
import co.ralbelix.driver.presentation.components.DriverApplication
import co.ralbelix.driver.presentation.components.services.DriverAttributionService
import co.ralbelix.driver.presentation.components.services.DriverService
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.screens.StartScreen
import co.ralbelix.driver.presentation.utils.CountryUtils
import co.ralbelix.driver.presentation.utils.PhoneUtils

import com.crashlytics.android.Crashlytics
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.squareup.otto.Subscribe

/**
 * Any collaborator with a default can be swapped by passing another instance. countryRetriever is
 * nullable and stays null until initialize builds it, so setCountry does nothing before then.
 */
class StartPresenter(
        private val screen: StartScreen,
        private val driverApplication: DriverApplication = DriverApplication.getInstance() as DriverApplication,
        private val telephonyInfo: TelephonyInfo,
        private val retryTask: RepeatableTask = RepeatableTask(1000),
        private val competitorAppsTracker: CompetitorAppsTracker,
        private var countryRetriever: CountryRetriever? = null,
        private val accountUseCase: AccountUseCase = AccountUseCase(AccountRepository),
        private val authorizationLoginUseCase: AuthorizationLoginUseCase = AuthorizationLoginUseCase(OAuthRepository),
        private val plainLoginUseCase: PlainLoginUseCase = PlainLoginUseCase(OAuthRepository),
        private val getDriverStatisticsUseCase: GetDriverStatisticsUseCase = GetDriverStatisticsUseCase(DriverStatisticsRepository),
        private val sharedPrefsUseCase: SharedPrefsUseCase = SharedPrefsUseCase(),
        private val beatNavigator: Navigator = Navigator.getInstance(),
        private val uiBus: SafeBus = SafeBus(BusProvider.getUIBusInstance())
) : BasePresenter(), Presenter {

    /**
     * Set by openGPSSettings. resume clears it and runs setCountry again.
     */
    private var pausedForGps = false
    /**
     * Set by rationaleClicked. While it is true, every resume re-reads all six grants. It is
     * cleared only when decideAfterPermissionResult finds all six granted.
     */
    private var pausedForPermission = false

    /**
     * Handed to LastLocationProvider. The position is saved to prefs before logging in, so the
     * stored values match the position sent with the login request.
     */
    private val lastLocationCallback: (Location) -> Unit = { location ->
        storePositionParameters(location)
        connectToBeat(location.position)
    }

    /**
     * Any last-location error ends in the no-internet error. No retry countdown is started here,
     * unlike onLocationServicesError.
     */
    private val locationErrorCallback: (LocationClientError) -> Unit = {
        screen.showNoInternetError()
    }

    /**
     * With the return type Nothing?, null is the only value this can return.
     */
    override fun getAnalyticsScreenName(): Nothing? {
        return null
    }

    /**
     * Rebuilt on each read from the live grant state, listing only the missing permissions in a
     * fixed order. If only camera and audio are missing, it is [CAMERA, RECORD_AUDIO]. An empty
     * array means all six are granted.
     */
    private val permissionsArray: Array<String>
        get() {
            val list = ArrayList<String>()
            if (!hasLocationPermission()) {
                list.add(Manifest.permission.ACCESS_FINE_LOCATION)
            }
            if (!hasTelephonyPermission()) {
                list.add(Manifest.permission.READ_PHONE_STATE)
            }
            if (!hasWriteExternalPermission()) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            if (!hasCameraPermission()) {
                list.add(Manifest.permission.CAMERA)
            }
            if (!hasContactsPermission()) {
                list.add(Manifest.permission.GET_ACCOUNTS)
            }
            if (!hasRecordAudioPermission()) {
                list.add(Manifest.permission.RECORD_AUDIO)
            }
            return list.toTypedArray()
        }

    /**
     * Start-up is driven by initialize and resume instead; start and stop have no work.
     */
    override fun start() {

    }

    override fun stop() {

    }

    fun initialize() {
        setOrientation()
        uiBus.register(this)
        DriverService.stop(screen.screenContext)
        setRepeatableTask()
        clearPref()
        setupCountryRetriever()
    }

    override fun pause() {
    }

    /**
     * A pending permission check takes priority over the GPS flag. In that case the grants come
     * from the system, not from a permission-result callback.
     */
    override fun resume() {
        if (pausedForPermission) {
            decideAfterPermissionResult(
                    hasLocationPermission(),
                    hasTelephonyPermission(),
                    hasWriteExternalPermission(),
                    hasCameraPermission(),
                    hasContactsPermission(),
                    hasRecordAudioPermission()
            )
        } else if (pausedForGps) {
            // The flag is cleared before setCountry, so a later resume does not repeat the lookup.
            pausedForGps = false
            setCountry()
        }
    }

    /**
     * The checks run in order, and the first one that fails shows its dialog and stops the flow.
     * The mock-location app name is fetched before any check, even when an earlier check fails.
     */
    fun connectToCountry() {
        val mockAppInstalled = PhoneUtils.getFirstMockLocationAppInstalled()

        if (PhoneUtils.getUDIDIMEI(screen.screenContext) == null) {
            screen.showNotSupportedDeviceDialog()
        } else if (!LocationUtilities.isGpsEnabled(screen.screenContext, true)) {
            screen.showOpenGPSPrompt()
        } else if (!mockAppInstalled.isBlank()) {
            // A non-blank app name from PhoneUtils is shown in the dialog, and login is not
            // attempted.
            screen.showMockAppInstalledDialog(mockAppInstalled)
        } else {
            initLocationClientAndConnectToBeat()
        }
    }

    /**
     * Missing permissions are requested under REQUEST_PERMISSIONS, which lets
     * handlePermissionResult recognise the answer. With nothing missing, loading is shown and the
     * country lookup starts at once.
     */
    fun checkPermissions() {
        val permissions = permissionsArray
        if (permissions.isNotEmpty()) {
            screen.requestPermissions(REQUEST_PERMISSIONS, permissions)
        } else {
            screen.showLoading()
            setCountry()
        }
    }

    private fun setupCountryRetriever() {
        // The location lambda reads countryRetriever through the field. That field is assigned by
        // this statement before the updater can deliver anything. Location errors go to
        // handleLocationError.
        countryRetriever = CountryRetriever(
                telephonyInfo,
                ReverseGeocodeUtils.get(),
                LocationUpdater(screen.screenContext,
                        { location -> countryRetriever?.onLocationResponse(location) },
                        { handleLocationError(it) },
                        null),
                {
                    // On success, the country is normalised by CountryUtils, stored in prefs and
                    // Crashlytics, and then device, GPS and mock-app checks run through
                    // connectToCountry.
                    val countryISO = CountryUtils.getCorrectCountry(it).isoCode
                    saveEnvironment(sharedPrefsUseCase, countryISO)
                    // A null code goes to Crashlytics as an empty string, while saveEnvironment
                    // stores the nullable value as it is.
                    saveCrashlyticsAnalytics(countryISO ?: "")

                    connectToCountry()
                },
                {
                    // A failed lookup shows the no-internet error without starting the retry
                    // countdown.
                    screen.showNoInternetError()
                })
    }

    /**
     * networkCountry is written only when it differs ignoring case, so a stored "gr" stays when
     * the new code is "GR". country and countryLogin are always overwritten, and countryLogin is
     * sent as region by both login calls.
     */
    private fun saveEnvironment(sharedPrefsUseCase: SharedPrefsUseCase, correctCountryISO: String?) {
        if (!sharedPrefsUseCase.getStringPref("networkCountry").equals(correctCountryISO, true)) {
            sharedPrefsUseCase.savePref("networkCountry", correctCountryISO)
        }

        sharedPrefsUseCase.savePref("country", correctCountryISO)
        sharedPrefsUseCase.savePref("countryLogin", correctCountryISO)
        sharedPrefsUseCase.savePref("sandboxAppKey", screen.screenContext.resources.getString(R.string.DEFAULT_APP_KEY))
    }

    private fun saveCrashlyticsAnalytics(correctCountryISO: String) {
        Crashlytics.setString("country", correctCountryISO)
        Crashlytics.setString("country_login", correctCountryISO)
    }

    /**
     * Any other error type is ignored and leaves the screen as it is.
     */
    private fun handleLocationError(clientError: LocationClientError) {
        when (clientError) {
            is NoPlayServicesError -> screen.showNoGooglePlayServicesAvailableDialog()
            is LocationSettingsError -> handleErrorInLocationSettings(clientError)
            is UserDeniedGpsError -> onLocationServicesUserDeniedDialog()
            else -> {
            }
        }
    }

    private fun handleErrorInLocationSettings(locationSettingsError: LocationSettingsError) {
        // RESOLUTION_REQUIRED opens the system dialog under REQUEST_LOCATION_SERVICES_DIALOG,
        // whose answer returns through onLocationServicesDialogResult. SETTINGS_CHANGE_UNAVAILABLE
        // goes to the error-and-retry path. Other codes do nothing.
        when (locationSettingsError.exception.statusCode) {
            LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> screen.showLocationServicesDialog(REQUEST_LOCATION_SERVICES_DIALOG, locationSettingsError)
            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> onLocationServicesError()
            else -> {
            }
        }
    }

    /**
     * Once its five repeats finish, the retry task hides the error and calls connectToCountry.
     */
    private fun onLocationServicesError() {
        screen.showNoInternetError()
        startRepeatableTask()
    }

    /**
     * From this prompt the user reaches openGPSSettings, which sets pausedForGps so resume can
     * continue.
     */
    private fun onLocationServicesUserDeniedDialog() {
        screen.showOpenGPSPrompt()
    }

    /**
     * The location-settings dialog's answer: location turned on runs the country lookup again.
     */
    fun onLocationServicesDialogResult(resolved: Boolean) {
        if (resolved) {
            setCountry()
        } else {
            // A refused dialog is treated like a user denial and leads back to the open-GPS
            // prompt.
            handleLocationError(UserDeniedGpsError())
        }
    }

    private fun setCountry() {
        // With the debug pref set, the country lookup is skipped and the country prefs already
        // stored are used as they are. Before initialize, countryRetriever is null and the else
        // branch does nothing.
        if (sharedPrefsUseCase.getBooleanPref("debug")) {
            connectToCountry()
        } else {
            countryRetriever?.findCountry()
        }
    }

    private fun clearPref() {
        // Reset on every start of this screen.
        sharedPrefsUseCase.savePref("seen_payable_notification", false)
    }

    private fun initLocationClientAndConnectToBeat() {
        // A new provider is built on each call, with the application context. Its result or error
        // comes back through the two callback fields above.
        LastLocationProvider(screen.appContext, lastLocationCallback, locationErrorCallback).initialize()
    }

    //region Events

    @Subscribe
    fun onGetAccountResponse(account: AccountResponse) {
        // Arrives after accountUseCase.getAccount in the credential-login success handler. The
        // blocked pref mirrors whether a block type exists, and a blocked account is also marked
        // unavailable.
        sharedPrefsUseCase.savePref("blocked", account.account.propertyBlockStatus.hasType())
        if (account.account.propertyBlockStatus.hasType()) {
            sharedPrefsUseCase.savePref("available", false)
        }
        // The rejection, incomplete-registration and missing-records statuses leave for their own
        // screens and finish this one. A records update goes straight to statistics without the
        // driverApplication call below. Wrong version shows a dialog and stays here. Any other
        // status falls through.
        when (account.type) {
            AccountResponse.AccountStatus.REJECTED_CAR_INSPECTION -> {
                beatNavigator.navigateToFinalRegistrationScreenRejected(screen.screenContext, account.account.propertyRejectStatus)
                screen.finishScreen()
                return
            }
            AccountResponse.AccountStatus.REJECTED_GENERAL_REASON -> {
                beatNavigator.navigateToRegistrationRejected(screen.screenContext, account.account.propertyRejectStatus)
                screen.finishScreen()
                return
            }
            AccountResponse.AccountStatus.BLOCKED_CRIMINAL_RECORDS_UPDATE -> {
                sharedPrefsUseCase.savePref("referral_code", "")
                getIfNewDriverFromStats()
                return
            }
            AccountResponse.AccountStatus.REGISTRATION_INCOMPLETE -> {
                // Unregistering before navigating stops later bus events from reaching this
                // presenter.
                destroy()
                beatNavigator.navigateToActRegistration(screen.screenContext)
                screen.finishScreen()
                return
            }
            AccountResponse.AccountStatus.BLOCKED_CRIMINAL_RECORDS_MISSING -> {
                destroy()
                beatNavigator.navigateToUploadCriminalRecords(screen.screenContext)
                screen.finishScreen()
                return
            }
            AccountResponse.AccountStatus.BLOCKED_WRONG_VERSION -> {
                screen.showWrongVersionDialog()
                return
            }
            else -> {
            }
        }
        // Both the normal path and the records-update path end in getIfNewDriverFromStats, whose
        // result continues to the status screen.
        driverApplication.startSinchIntegration()
        sharedPrefsUseCase.savePref("referral_code", "")
        getIfNewDriverFromStats()
    }

    @Subscribe
    fun onGetAccountError(getAccountError: GetAccountError) {
        // The countdown then reruns the flow from connectToCountry, not from permissions or the
        // country lookup.
        screen.showNoInternetError()
        startRepeatableTask()
    }

    @Subscribe
    fun onDriverStatisticsResponse(response: DriverStatistics) {
        screen.hideLoading()
        // Any positive ridesTotal marks a returning driver: 3 rides gives false. Zero gives true.
        if (response.ridesTotal > 0) {
            sharedPrefsUseCase.savePref("is_new_driver", false)
        } else {
            sharedPrefsUseCase.savePref("is_new_driver", true)
        }
        continueToAccountSetup()
    }

    /**
     * Both statistics outcomes end here: unregister from the bus, open the status screen, then
     * finish this screen.
     */
    private fun continueToAccountSetup() {
        destroy()
        beatNavigator.navigateToStatus(screen.screenContext)
        screen.finishScreen()
    }

    @Subscribe
    fun onDriverStatisticsError(error: DriverStatisticsError) {
        screen.hideLoading()
        // A statistics failure still continues and counts the driver as not new.
        sharedPrefsUseCase.savePref("is_new_driver", false)
        continueToAccountSetup()
    }

    //endregion

    fun finishScreen() {
        screen.finishScreen()
    }

    //region Helpers
    private fun setRepeatableTask() {
        // The counter shown is 5 minus currentRepeat, so after the second repeat it shows 3. The 5
        // here must stay equal to the setMaxRepeats value below, or the countdown will not reach
        // zero when the task ends.
        retryTask.setListener(object : RepeatableTask.TaskListenerAdapter() {
            override fun onTaskUpdate() {
                super.onTaskUpdate()
                val toGo = 5 - retryTask.currentRepeat
                screen.changeCounter(toGo)
            }

            override fun onTaskFinished() {
                super.onTaskFinished()
                screen.hideErrorConnection()
                // The retry skips the permission check and the country lookup, and re-enters at
                // the device, GPS and mock-app checks.
                connectToCountry()
            }
        })
        retryTask.setMaxRepeats(5)
    }

    /**
     * Called by every failure path that retries. cancel runs before startWithDelay each time.
     */
    private fun startRepeatableTask() {
        retryTask.cancel()
        retryTask.startWithDelay()
    }

    /**
     * This helper and the five below ask the system for the current grant each time they are
     * called, so results reflect changes made in the settings app.
     */
    private fun hasLocationPermission(): Boolean {
        val locationPermission = ContextCompat.checkSelfPermission(screen.screenContext,
                Manifest.permission.ACCESS_FINE_LOCATION)
        return locationPermission == PackageManager.PERMISSION_GRANTED
    }

    private fun hasTelephonyPermission(): Boolean {
        val phonePermission = ContextCompat.checkSelfPermission(screen.screenContext,
                Manifest.permission.READ_PHONE_STATE)
        return phonePermission == PackageManager.PERMISSION_GRANTED
    }

    private fun hasWriteExternalPermission(): Boolean {
        val storagePermission = ContextCompat.checkSelfPermission(screen.screenContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return storagePermission == PackageManager.PERMISSION_GRANTED
    }

    private fun hasCameraPermission(): Boolean {
        val cameraPermission = ContextCompat.checkSelfPermission(screen.screenContext,
                Manifest.permission.CAMERA)
        return cameraPermission == PackageManager.PERMISSION_GRANTED
    }

    private fun hasContactsPermission(): Boolean {
        val contactsPermission = ContextCompat.checkSelfPermission(screen.screenContext,
                Manifest.permission.GET_ACCOUNTS)
        return contactsPermission == PackageManager.PERMISSION_GRANTED
    }

    private fun hasRecordAudioPermission(): Boolean {
        val recordAudioPermission = ContextCompat.checkSelfPermission(screen.screenContext,
                Manifest.permission.RECORD_AUDIO)
        return recordAudioPermission == PackageManager.PERMISSION_GRANTED
    }

    fun handlePermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Results with any other request code are ignored.
        if (requestCode == REQUEST_PERMISSIONS) {
            var locationPermissionGranted = false
            var phonePermissionGranted = false
            var writeExternalPermissionGranted = false
            var cameraPermissionGranted = false
            var contactsPermissionGranted = false
            var recordAudioPermissionGranted = false
            val numOfPermissions = permissions.size

            // Each flag is set either by this result row or by a live system check. A permission
            // left out of the request because it was already granted still counts. If the user
            // grants CAMERA but refuses RECORD_AUDIO, only the audio flag stays false and the
            // rationale is shown. An empty permissions array skips the loop, leaves every flag
            // false and shows the rationale.
            for (i in 0 until numOfPermissions) {
                // && binds tighter than ||, so each test reads as (this row is the permission and
                // it was granted) or the system already grants it.
                if (permissions[i] == Manifest.permission.ACCESS_FINE_LOCATION && grantResults[i] == PackageManager.PERMISSION_GRANTED
                        || hasLocationPermission()) {
                    locationPermissionGranted = true
                }
                if (permissions[i] == Manifest.permission.READ_PHONE_STATE && grantResults[i] == PackageManager.PERMISSION_GRANTED
                        || hasTelephonyPermission()) {
                    phonePermissionGranted = true
                }
                if (permissions[i] == Manifest.permission.WRITE_EXTERNAL_STORAGE && grantResults[i] == PackageManager.PERMISSION_GRANTED
                        || hasWriteExternalPermission()) {
                    writeExternalPermissionGranted = true
                }
                if (permissions[i] == Manifest.permission.CAMERA && grantResults[i] == PackageManager.PERMISSION_GRANTED
                        || hasCameraPermission()) {
                    cameraPermissionGranted = true
                }
                if (permissions[i] == Manifest.permission.GET_ACCOUNTS && grantResults[i] == PackageManager.PERMISSION_GRANTED
                        || hasContactsPermission()) {
                    contactsPermissionGranted = true
                }
                if (permissions[i] == Manifest.permission.RECORD_AUDIO && grantResults[i] == PackageManager.PERMISSION_GRANTED
                        || hasRecordAudioPermission()) {
                    recordAudioPermissionGranted = true
                }
            }
            decideAfterPermissionResult(
                    locationPermissionGranted,
                    phonePermissionGranted,
                    writeExternalPermissionGranted,
                    cameraPermissionGranted,
                    contactsPermissionGranted,
                    recordAudioPermissionGranted
            )
        }
    }

    private fun decideAfterPermissionResult(locationPermissionGranted: Boolean,
                                            phonePermissionGranted: Boolean,
                                            writeExternalPermissionGranted: Boolean,
                                            cameraPermissionGranted: Boolean,
                                            contactsPermissionGranted: Boolean,
                                            recordAudioPermissionGranted: Boolean) {
        // All six grants are required; a single missing one shows the rationale and leaves
        // pausedForPermission as it was.
        if (locationPermissionGranted && phonePermissionGranted && writeExternalPermissionGranted &&
                cameraPermissionGranted && contactsPermissionGranted && recordAudioPermissionGranted) {
            pausedForPermission = false
            screen.hidePermissionRationale()
            screen.showLoading()
            setCountry()
        } else {
            screen.showRationale()
        }
    }

    /**
     * Opens the app's settings page. The flag makes the next resume re-check the grants.
     */
    fun rationaleClicked() {
        navigator.navigateToApplicationDetailsSettings(screen.screenContext)
        pausedForPermission = true
    }

    /**
     * resume then runs setCountry without testing GPS itself; connectToCountry tests it again
     * later in the flow.
     */
    fun openGPSSettings() {
        beatNavigator.navigateToAndroidGPSSettings(screen.screenContext)
        pausedForGps = true
    }

    private fun connectToBeat(locationLatLng: LatLng) {
        // Stored credentials select the password login; otherwise the client-credentials login is
        // used. Their replies arrive as different event types, AuthorizationLogin and PlainLogin,
        // each with its own handlers.
        if (userAlreadyLoggedIn()) {
            credentialsAuthorization(locationLatLng)
        } else {
            plainAuthorization(locationLatLng)
        }
    }

    private fun userAlreadyLoggedIn(): Boolean {
        // USERNAME and PASSWORD must both be non-null and non-empty.
        return (sharedPrefsUseCase.getStringPref("USERNAME") != null
                && sharedPrefsUseCase.getStringPref("USERNAME") != ""
                && sharedPrefsUseCase.getStringPref("PASSWORD") != null
                && sharedPrefsUseCase.getStringPref("PASSWORD") != "")
    }

    private fun storePositionParameters(location: Location) {
        // Nothing is stored when the location has no position. An accuracy of 10000 or more, such
        // as 12000, is not written, so the previous haccuracy value stays.
        if (location.hasPosition()) {
            sharedPrefsUseCase.savePref("latitude", location.position.latitude)
            sharedPrefsUseCase.savePref("longtitude", location.position.longitude)
            sharedPrefsUseCase.savePref("bearing", location.bearing)

            if (location.horizontalAccuracy < 10000) {
                sharedPrefsUseCase.savePref("haccuracy", location.horizontalAccuracy)
            }
            sharedPrefsUseCase.savePref("altitude", location.altitude)
            sharedPrefsUseCase.savePref("speed", location.speed)
        }
    }

    private fun credentialsAuthorization(lastKnownPosition: LatLng) {
        // The reply comes back on the bus as AuthorizationLogin or AuthorizationLoginError.
        // Coordinates go through getCorrectedPosition, so an axis that is exactly 0.0 is sent as
        // an empty string.
        authorizationLoginUseCase
                .loginUserWithLoggedInToken(
                        "settings,resource/heatmap_zones",
                        hashMapOf(
                                "grant_type" to "password",
                                "region" to sharedPrefsUseCase.getStringPref("countryLogin"),
                                "username" to sharedPrefsUseCase.getStringPref("USERNAME"),
                                "password" to sharedPrefsUseCase.getStringPref("PASSWORD"),
                                "udid" to PhoneUtils.getUDIDIMEI(screen.screenContext),
                                "locale" to PhoneUtils.getLocale(),
                                "platform" to "android",
                                "device" to PhoneUtils.getDevice(),
                                "os_version" to PhoneUtils.getOSVersion(),
                                "app_version" to PhoneUtils.getApplicationVersion(screen.screenContext),
                                "push_token" to sharedPrefsUseCase.getStringPref("pushToken"),
                                "last_heatmap_version_datetime" to sharedPrefsUseCase.getStringPref("last_heatmap_zones_version_datetime"),
                                "device_density" to "${ViewUtils.getIntDensity(screen.screenContext.resources)}",
                                LAT to getCorrectedPosition(lastKnownPosition, LAT),
                                LNG to getCorrectedPosition(lastKnownPosition, LNG)
                        )
                )
        // The driver key is set after the login call returns.
        Crashlytics.setString("driver", sharedPrefsUseCase.getStringPref("USERNAME"))
    }

    private fun getCorrectedPosition(lastKnownPosition: LatLng, geographicCoordinatesAxis: String): String {
        // The axis string picks the coordinate, and an exact 0.0 or an unknown axis gives "". For
        // a LatLng with latitude 37.9 and longitude 0.0, LAT gives latString and LNG gives "".
        return when {
            geographicCoordinatesAxis == LAT && lastKnownPosition.latitude != 0.0 -> lastKnownPosition.latString
            geographicCoordinatesAxis == LNG && lastKnownPosition.longitude != 0.0 -> lastKnownPosition.lonString
            else -> ""
        }
    }

    @Subscribe
    fun onAuthorizationResponse(login: AuthorizationLogin) {
        // The attribution service and competitor-app report start first, then getAccount, whose
        // reply goes to onGetAccountResponse or onGetAccountError.
        startAttributionService()
        competitorAppsTracker.sendCompetitorApps()
        accountUseCase.getAccount()
    }

    @Subscribe
    fun onAuthorizationError(error: AuthorizationLoginError) {
        screen.hideLoading()

        // Invalid credentials are tested before the another-device case. Loading is hidden in
        // every branch.
        when {
            error.areCredentialsInvalid() -> proceedWithCredentialsInvalidError(error)
            error.isAnotherDeviceLoggedIn() -> proceedWithAnotherDeviceError(error)
            else -> proceedWithGeneralError()
        }
    }

    private fun proceedWithCredentialsInvalidError(error: AuthorizationLoginError) {
        // clearAll also removes USERNAME and PASSWORD, so the next connectToBeat takes the plain
        // login.
        sharedPrefsUseCase.clearAll()
        screen.showInvalidCredentialsError(error.message)
    }

    private fun proceedWithAnotherDeviceError(error: AuthorizationLoginError) {
        // No retry is started here; the screen receives the whole error.
        screen.showAnotherDeviceLoggedIn(error)
    }

    private fun proceedWithGeneralError() {
        screen.showNoInternetError()
        startRepeatableTask()
    }

    private fun getIfNewDriverFromStats() {
        val scope = "pictures,vehicles,documents,screensaver,driver_menu"
        // The reply goes to onDriverStatisticsResponse or onDriverStatisticsError.
        getDriverStatisticsUseCase.getDriverStatistics(hashMapOf("embed" to scope))
    }

    private fun plainAuthorization(lastKnownPosition: LatLng) {
        // Sends only region, device id and position, with no stored credentials. The reply comes
        // as PlainLogin or PlainLoginError.
        plainLoginUseCase.loginUserWithLoggedOutToken("settings,resource/cities",
                hashMapOf("grant_type" to "client_credentials",
                        "region" to sharedPrefsUseCase.getStringPref("countryLogin"),
                        "udid" to PhoneUtils.getUDIDIMEI(screen.screenContext),
                        LAT to getCorrectedPosition(lastKnownPosition, LAT),
                        LNG to getCorrectedPosition(lastKnownPosition, LNG)))
    }

    @Subscribe
    fun onAuthorizationResponse(login: PlainLogin) {
        // The bus is unregistered before the logo animation. Navigation to the connect screen
        // happens only through continueToConnectScreen.
        screen.hideLoading()
        startAttributionService()
        destroy()
        screen.animateLogo()
    }

    @Subscribe
    fun onAuthorizationError(error: PlainLoginError) {
        // Unlike the credential error handler, loading is not hidden here, only the error and
        // countdown are shown.
        screen.showNoInternetError()
        startRepeatableTask()
    }

    fun continueToConnectScreen() {
        beatNavigator.navigateToConnectScreen(screen.screenContext)
        screen.finishScreen()
    }

    private fun startAttributionService() {
        // Skipped when the debug pref is set. Both login success handlers call this.
        if (!sharedPrefsUseCase.getBooleanPref("debug")) {
            DriverAttributionService.enqueue(screen.screenContext, Intent(screen.screenContext, DriverAttributionService::class.java))
        }
    }

    fun restartAfterWrongCredentials() {
        // Because the credentials were cleared, the flow runs the full country step again and then
        // ends in the plain login.
        screen.showLoading()
        setCountry()
    }

    fun goToPlayStore(playstoreLink: String) {
        // The link is passed through unchanged, and this screen is finished afterwards.
        beatNavigator.navigateToPlayStoreExteral(screen.screenContext, playstoreLink)
        screen.finishScreen()
    }

    fun noSupportedDeviceClicked() {
        screen.finishScreen()
    }

    override fun getScreen(): StartScreen {
        return screen
    }

    override fun destroy() {
        uiBus.unregister(this)
        uiBus.unregister(stateSubscriber)
        uiBus.unregister(inAppNotificationSubscriber)
    }

    override fun onReloginError() {

    }

    companion object {

        /**
         * The request code for the location-settings dialog. It is readable from tests, but only
         * this class can change it.
         */
        @VisibleForTesting
        var REQUEST_LOCATION_SERVICES_DIALOG = 1
            private set
        /**
         * Lets handlePermissionResult tell this screen's permission request from other results.
         */
        private val REQUEST_PERMISSIONS = 0
        /**
         * LAT and LNG serve both as request-map keys and as the axis selector in
         * getCorrectedPosition.
         */
        private val LAT = "lat"
        private val LNG = "lng"
    }
    //endregion

}
