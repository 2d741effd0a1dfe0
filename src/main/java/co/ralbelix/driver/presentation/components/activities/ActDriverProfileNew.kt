/*
 * Shows the driver's profile as three sections that the presenter fills by calling the add
 * methods. Each of these inflates a row, or a rating view for ratings, and appends it to its
 * section. Each row carries a tap handler supplied by the presenter, and those handlers lead to
 * the navigate methods, which open the matching screens. The reset methods clear the sections
 * before they are refilled. Only the e-mail change is started for a result, and an accepted change
 * makes the presenter read the account again.
 */
package co.ralbelix.driver.presentation.components.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.common.presentation.components.navigation.Navigator as CommonNavigator
import co.ralbelix.common.presentation.utils.ImageDownloadUtils
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.components.custom.DriverRatingView
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.presenters.DriverProfilePresenterNew
import co.ralbelix.driver.presentation.screens.DriverProfileScreenNew
import co.ralbelix.driver.presentation.utils.bind

/**
 * The driver's profile in sections: the profile, the vehicle and the statistics. The presenter
 * fills the sections; the items' taps come back here to open their screens.
 */
class ActDriverProfileNew : TBActivity(), DriverProfileScreenNew {

    private val avatar: ImageView by bind(R.id.avatar)
    private val name: TextView by bind(R.id.driverName)
    private val profileSection: ViewGroup by bind(R.id.profileSection)
    private val vehicleSection: ViewGroup by bind(R.id.vehicleSection)
    private val statisticsSection: ViewGroup by bind(R.id.statisticsSection)
    private val rotateLoading: RotateLoading by bind(R.id.rotateLoading)

    /**
     * Created by the initialize call in onCreate, with this activity as the screen it calls back.
     */
    private val presenter by lazy { DriverProfilePresenterNew(this) }
    /**
     * Fetched when the activity is constructed, before any view exists.
     */
    private val navigator = Navigator.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actdriverprofilenew)
        presenter.initialize()
    }

    /**
     * A changed e-mail is read again with the account.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code, or a cancelled e-mail change, is ignored.
        if (requestCode == REQUEST_CHANGE_EMAIL && resultCode == Activity.RESULT_OK) presenter.getAccount()
    }

    /**
     * Only the close button is wired here, and every other tap belongs to a row added by the
     * section methods.
     */
    override fun initializeViews() = findViewById<View>(R.id.close).setOnClickListener { presenter.onCloseClicked() }

    /**
     * Clearing first keeps a refill from stacking duplicate rows. Statistics are cleared on their
     * own, so they can be reloaded without rebuilding the other two sections.
     */
    override fun resetProfileAndVehicleSections() {
        profileSection.removeAllViews()
        vehicleSection.removeAllViews()
    }

    override fun resetStatisticsSection() = statisticsSection.removeAllViews()

    override fun fillAvatar(url: String?) {
        // A null URL leaves the avatar as it is and starts no download.
        url ?: return
        ImageDownloadUtils.get(this).downloadImage(url, url, R.drawable.avatar_placeholder, object : ImageDownloadUtils.ImageDownloadListener {
            override fun onImageDownloadCompleted(bitmap: Bitmap) = avatar.setImageBitmap(bitmap)

            override fun onImageDownloadFailed(errorDrawable: Drawable?) = avatar.setImageDrawable(errorDrawable)
        })
    }

    override fun fillName(name: String?) {
        // A null name empties the text view.
        this.name.text = name
    }

    /**
     * The row is inflated against the section for its layout params but not attached, then added
     * last, so rows appear in the order the add methods are called. A null value hides the value
     * text, and any string shows it.
     */
    private fun addItem(section: ViewGroup, title: String, value: String?, onClick: () -> Unit) {
        val item = layoutInflater.inflate(R.layout.row_profile_item, section, false)
        item.findViewById<TextView>(R.id.itemTitle).text = title
        item.findViewById<TextView>(R.id.itemValue).apply {
            text = value
            visibility = if (value == null) View.GONE else View.VISIBLE
        }
        item.setOnClickListener { onClick() }
        section.addView(item)
    }

    override fun addUpdateAvatarSectionItem(onClick: () -> Unit) = addItem(profileSection, getString(R.string.editAvatarButtonKey), null, onClick)

    override fun addEmailSectionItem(email: String?, onClick: () -> Unit) =
            addItem(profileSection, getString(R.string.profileEmailKey), email ?: getString(R.string.profileNoEmailKey), onClick)

    override fun addPhoneSectionItem(phone: String?, onClick: () -> Unit) = addItem(profileSection, getString(R.string.profilePhoneKey), phone, onClick)

    override fun addChangePinSectionItem(onClick: () -> Unit) = addItem(profileSection, getString(R.string.profileChangePinKey), null, onClick)

    override fun addServiceInfoSectionItem(label: String, url: String, onClick: () -> Unit) = addItem(vehicleSection, label, null, onClick)

    override fun addUpdateSoatSectionItem(onClick: () -> Unit) = addItem(vehicleSection, getString(R.string.profileUpdateSoatKey), null, onClick)

    override fun addUpdatePenalRecordSectionItem(onClick: () -> Unit) =
            addItem(vehicleSection, getString(R.string.profileUpdatePenalRecordKey), null, onClick)

    override fun addUpdateTagSectionItem(onClick: () -> Unit) = addItem(vehicleSection, getString(R.string.profileUpdateTagKey), null, onClick)

    override fun addInvoicingDetailsSectionItem(onClick: () -> Unit) =
            addItem(vehicleSection, getString(R.string.profileInvoicingDetailsKey), null, onClick)

    /**
     * Ratings go in as a DriverRatingView rather than a row, and they take no tap handler.
     */
    override fun addRatingDetailsSectionItem(ratingDetails: DriverRatingView.RatingDetails) =
            statisticsSection.addView(DriverRatingView(this).apply { setRatingDetails(ratingDetails) })

    override fun navigateToChangeAvatar(url: String) = navigator.navigateToChangeAvatar(this, false, url)

    /**
     * This is the only navigation that expects a result, and its request code is the one checked
     * in onActivityResult.
     */
    override fun navigateToChangeEmail(email: String?) = navigator.navigateToChangeEmail(this, email, REQUEST_CHANGE_EMAIL)

    override fun navigateToChangePhone() = navigator.navigateToChangeNumber(this)

    override fun navigateToChangePin() = navigator.navigateToChangePin(this)

    /**
     * Service info opens in the common in-app web view instead of through the driver navigator.
     */
    override fun navigateToServiceInfo(url: String) = CommonNavigator.navigateToInternalWebView(this, url, " ")

    override fun navigateToUpdateSoat() = navigator.navigateToChangeSoat(this)

    override fun navigateToUpdatePenalRecord() = navigator.navigateToUploadCriminalRecordsSkippable(this)

    override fun navigateToUpdateTag() = navigator.navigateToUploadTag(this, true)

    override fun navigateToUpdateInvoicingDetails() = navigator.navigateToInvoicingDetails(this, true)

    /**
     * Finishes without setting a result, so a caller waiting on one receives RESULT_CANCELED.
     */
    override fun close() = finish()

    override fun getScreenContext(): Context = this

    override fun getAppContext(): Context = applicationContext

    override fun showLoading() = rotateLoading.start()

    override fun hideLoading() = rotateLoading.stop()

    override fun showSimpleError(error: Error) = Dialogs.showErrorDialog(this, error.message)

    override fun showNoInternetError() = Dialogs.simpleNoInternet(this)

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the superclass teardown.
        presenter.destroy()
    }

    override fun getCurrentPresenter() = presenter

    companion object {
        private const val REQUEST_CHANGE_EMAIL = 1
    }
}
