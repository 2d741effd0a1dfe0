/*
 * Every call builds one Intent and starts it from the context it is given. The Navigator holds no
 * state, and its one instance comes from getInstance(). Extras travel under the companion's EXTRA_
 * keys, which the receiving screens read back. Calls that expect an answer go through
 * startForResult, so a caller that wants the answer must pass its Activity.
 */
package co.ralbelix.driver.presentation.navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.driver.domain.models.DriverVoiceCallState
import co.ralbelix.driver.domain.models.Vehicle
import co.ralbelix.driver.domain.models.driver_earnings.instant_payment.InstantPaymentConfirmationResponse
import co.ralbelix.driver.domain.models.driver_earnings.past_weeks.PastWeekEarnings
import co.ralbelix.driver.domain.models.driver_earnings.rides.RidesBreakdownWeek
import co.ralbelix.driver.presentation.components.activities.ActDefault
import co.ralbelix.driver.presentation.components.activities.ActDriverProfile
import co.ralbelix.driver.presentation.components.activities.ActDriverProfileNew
import co.ralbelix.driver.presentation.components.activities.ActRegistration
import co.ralbelix.driver.presentation.components.activities.ActStart
import co.ralbelix.driver.presentation.components.activities.ActUploadPhoto
import co.ralbelix.driver.presentation.components.activities.ActVehicleColorPicker
import co.ralbelix.driver.presentation.components.activities.ActVoiceCall
import co.ralbelix.driver.presentation.components.activities.earnings.EarningsBalanceActivity
import co.ralbelix.driver.presentation.components.activities.earnings.InstantPaymentConfirmationActivity
import co.ralbelix.driver.presentation.components.activities.earnings.InvoicingDetailsActivity
import co.ralbelix.driver.presentation.components.activities.earnings.PastWeeksEarningsActivity
import co.ralbelix.driver.presentation.components.activities.earnings.RidesBreakdownActivity
import co.ralbelix.driver.presentation.components.activities.incentives.DetailsActivity
import co.ralbelix.driver.presentation.components.activities.incentives.DetailsMapActivity
import co.ralbelix.driver.presentation.presenters.DefaultPresenter
import co.ralbelix.driver.presentation.utils.DocumentUploadDetails
import java.io.Serializable

/**
 * Opens the driver app's screens. A screen this app holds is started by its class; Android's and
 * other apps' screens by their system intent; a screen of the wider app that is not part of this
 * build by an intent whose action is named after it ([ACTION_PREFIX] + the screen's name).
 */
class Navigator private constructor() {

    //region Screens of the wider app
    fun navigateToFinalRegistrationScreenRejected(context: Context, rejectStatus: Serializable?) =
        context.startActivity(action("FinalRegistrationScreenRejected").putExtra(EXTRA_REJECT_STATUS, rejectStatus))

    /**
     * rejectStatus may be null; it is put under EXTRA_REJECT_STATUS as a Serializable extra either
     * way.
     */
    fun navigateToRegistrationRejected(context: Context, rejectStatus: Serializable?) =
        context.startActivity(action("RegistrationRejected").putExtra(EXTRA_REJECT_STATUS, rejectStatus))

    fun navigateToUploadCriminalRecords(context: Context) = context.startActivity(action("UploadCriminalRecords"))

    /**
     * Opens the same screen as navigateToUploadCriminalRecords; only EXTRA_SKIPPABLE set to true
     * tells the two apart.
     */
    fun navigateToUploadCriminalRecordsSkippable(context: Context) =
        context.startActivity(action("UploadCriminalRecords").putExtra(EXTRA_SKIPPABLE, true))

    fun navigateToConnectScreen(context: Context) = context.startActivity(action("ConnectScreen"))

    fun navigateToChangeNumber(context: Context) = context.startActivity(action("ChangeNumber"))

    fun navigateToChangePin(context: Context) = context.startActivity(action("ChangePin"))

    fun navigateToChangeSoat(context: Context) = context.startActivity(action("ChangeSoat"))

    /**
     * Uses the same ChangeSoat action, with EXTRA_FORCE_QUIT set to true.
     */
    fun navigateToChangeSoatForceQuit(context: Context) =
        context.startActivity(action("ChangeSoat").putExtra(EXTRA_FORCE_QUIT, true))

    /**
     * The caller picks the request code and must look for the same code when its result comes
     * back.
     */
    fun navigateToChangeEmail(context: Context, email: String?, requestCode: Int) =
        startForResult(context, action("ChangeEmail").putExtra(EXTRA_EMAIL, email), requestCode)

    fun navigateToUploadTag(context: Context, showBackArrow: Boolean) =
        context.startActivity(action("UploadTag").putExtra(EXTRA_SHOW_BACK_ARROW, showBackArrow))

    fun navigateToAccountHistoryWebView(context: Context) = context.startActivity(action("AccountHistoryWebView"))

    fun navigateToPasswordTerms(context: Context) = context.startActivity(action("PasswordTerms"))

    fun navigateToFinalRegistrationScreen(context: Context) = context.startActivity(action("FinalRegistrationScreen"))

    /**
     * Sends the action co.ralbelix.driver.action.DocumentsUpload and expects the answer under
     * REQUEST_CODE_NEW_DOCUMENT.
     */
    fun navigateToDocumentsUpload(context: Context, details: DocumentUploadDetails) = startForResult(context,
        action("DocumentsUpload").putExtra(EXTRA_DOCUMENT_UPLOAD_DETAILS, details), REQUEST_CODE_NEW_DOCUMENT)
    //endregion

    //region Screens of this app
    fun navigateToStart(context: Context) = context.startActivity(ActStart.getCallingIntent(context))

    fun navigateToActRegistration(context: Context) = context.startActivity(Intent(context, ActRegistration::class.java))

    /**
     * Started by class, but answers under REQUEST_CODE_PHOTO_UPLOAD, which keeps its result apart
     * from the document upload's.
     */
    fun navigateToAvatarUpload(context: Context, details: DocumentUploadDetails) = startForResult(context,
        Intent(context, ActUploadPhoto::class.java).putExtra(EXTRA_DOCUMENT_UPLOAD_DETAILS, details), REQUEST_CODE_PHOTO_UPLOAD)

    fun navigateToDriverProfile(context: Context) = context.startActivity(Intent(context, ActDriverProfile::class.java))

    fun navigateToDriverProfileNew(context: Context) = context.startActivity(Intent(context, ActDriverProfileNew::class.java))

    fun navigateToVehicleColorPicker(context: Context, vehicle: Vehicle) = context.startActivity(
        Intent(context, ActVehicleColorPicker::class.java).putExtra(EXTRA_VEHICLE, vehicle))

    /**
     * The avatar upload screen fetches the account itself, so the change-avatar page's url and
     * whether the change is forced are not needed there.
     */
    @Suppress("UNUSED_PARAMETER")
    fun navigateToChangeAvatar(context: Context, forced: Boolean, url: String) =
        context.startActivity(Intent(context, ActUploadPhoto::class.java))

    /**
     * The incentive screens build their own intents through getCallingIntent, so the extras they
     * need are defined by those activities.
     */
    fun navigateToIncentiveDetails(context: Context, incentive: Incentive) =
        context.startActivity(DetailsActivity.getCallingIntent(context, incentive))

    fun navigateToIncentiveMapDetails(context: Context, incentive: Incentive) =
        context.startActivity(DetailsMapActivity.getCallingIntent(context, incentive))

    fun navigateToMyBalance(context: Context) = context.startActivity(Intent(context, EarningsBalanceActivity::class.java))

    /**
     * Both week screens share the EXTRA_WEEKS key, and each reads back its own type: an ArrayList
     * of PastWeekEarnings here and an array of RidesBreakdownWeek below.
     */
    fun navigateToPastWeeksEarnings(context: Context, weeks: ArrayList<PastWeekEarnings>) =
        context.startActivity(Intent(context, PastWeeksEarningsActivity::class.java).putExtra(EXTRA_WEEKS, weeks))

    fun navigateToRidesBreakdown(context: Context, weeks: Array<RidesBreakdownWeek>) =
        context.startActivity(Intent(context, RidesBreakdownActivity::class.java).putExtra(EXTRA_WEEKS, weeks))

    /**
     * Here the request code comes first, unlike the other result calls, which take the context
     * first.
     */
    fun navigateToInstantPaymentConfirmation(requestCode: Int, context: Context, response: InstantPaymentConfirmationResponse) = startForResult(
        context, Intent(context, InstantPaymentConfirmationActivity::class.java).putExtra(EXTRA_INSTANT_PAYMENT, response), requestCode)

    /**
     * showBackArrow travels under the same EXTRA_SHOW_BACK_ARROW key that navigateToUploadTag
     * uses.
     */
    fun navigateToInvoicingDetails(context: Context, showBackArrow: Boolean) = context.startActivity(
        Intent(context, InvoicingDetailsActivity::class.java).putExtra(EXTRA_SHOW_BACK_ARROW, showBackArrow))

    /**
     * Opens the main screen on [input]'s tab; a main screen already open gets it as a new input.
     */
    @JvmOverloads
    fun navigateToStatus(context: Context, input: DefaultPresenter.Input = DefaultPresenter.Input.createForStatus()) =
        context.startActivity(ActDefault.getCallingIntent(context, input))

    /**
     * Also opened from outside a screen, for an incoming call, so it starts in the app's task.
     */
    fun navigateToVoiceCall(context: Context, state: DriverVoiceCallState) = context.startActivity(
        ActVoiceCall.getCallingIntent(context, state).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    //endregion

    //region Android's and other apps' screens
    fun navigateToApplicationDetailsSettings(context: Context) = context.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))

    /**
     * Opens the system location settings; nothing comes back.
     */
    fun navigateToAndroidGPSSettings(context: Context) =
        context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))

    /**
     * The url opens in whatever app handles ACTION_VIEW for it, not only the store.
     */
    fun navigateToPlayStoreExteral(context: Context, url: String) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /**
     * Goes through action() like the wider app's screens, giving
     * co.ralbelix.driver.action.TaxibeatCamera.
     */
    fun navigateToTaxibeatCamera(context: Context, requestCode: Int) = startForResult(context, action("TaxibeatCamera"), requestCode)

    /**
     * With EXTRA_OUTPUT the camera writes the full picture to output rather than returning a small
     * bitmap in the result.
     */
    fun navigateToAndroidCamera(context: Context, requestCode: Int, output: Uri) = startForResult(context,
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output), requestCode)

    /**
     * Asks the crop activity for a square crop of image, with aspectX and aspectY both 1.
     */
    fun navigateToCropImage(context: Context, requestCode: Int, image: Uri) = startForResult(context,
        Intent(ACTION_CROP).setDataAndType(image, "image/*").putExtra("crop", "true")
            .putExtra("aspectX", 1).putExtra("aspectY", 1).putExtra("return-data", false), requestCode)

    /**
     * Picks from the external image store, narrowed to image types.
     */
    fun navigateToLibrary(context: Context, requestCode: Int) = startForResult(context,
        Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).setType("image/*"), requestCode)
    //endregion

    private fun action(screen: String) = Intent(ACTION_PREFIX + screen)

    /**
     * A result can only come back to an Activity; any other context just starts the screen, with
     * no result to receive.
     */
    private fun startForResult(context: Context, intent: Intent, requestCode: Int) {
        if (context is Activity) context.startActivityForResult(intent, requestCode) else context.startActivity(intent)
    }

    companion object {
        /**
         * action() appends a screen name to this prefix; for example, "ChangePin" gives
         * co.ralbelix.driver.action.ChangePin.
         */
        const val ACTION_PREFIX = "co.ralbelix.driver.action."
        const val ACTION_CROP = "com.android.camera.action.CROP"
        const val EXTRA_REJECT_STATUS = "reject_status"
        const val EXTRA_SKIPPABLE = "skippable"
        const val EXTRA_FORCE_QUIT = "force_quit"
        const val EXTRA_EMAIL = "email"
        const val EXTRA_SHOW_BACK_ARROW = "show_back_arrow"
        const val EXTRA_DOCUMENT_UPLOAD_DETAILS = "document_upload_details"
        // The registration screen hears back from the document and avatar upload screens under these.
        const val REQUEST_CODE_NEW_DOCUMENT = 400
        const val REQUEST_CODE_PHOTO_UPLOAD = 500
        const val EXTRA_INSTANT_PAYMENT = "instant_payment"
        const val EXTRA_BALANCE = "balance"
        const val EXTRA_WEEKS = "weeks"
        const val EXTRA_VEHICLE = "extra_vehicle"

        /**
         * Made when the companion loads, and the private constructor keeps it the only Navigator.
         */
        private val instance = Navigator()

        @JvmStatic
        fun getInstance() = instance
    }
}
