/*
 * Shows the driver's profile and hands every decision to the presenter. onCreate sets the layout,
 * attaches each tappable view to a presenter handler and then starts the presenter, which fills
 * the screen back through the setters. The setters only write text, turn hidden views visible or
 * fill rating bars, and they look each view up by id when called. Activity results, saved and
 * restored state, and destruction go straight on to the presenter, each after the superclass has
 * run.
 */
package co.ralbelix.driver.presentation.components.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialog
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialogButton
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.common.presentation.utils.ImageDownloadUtils
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.presenters.DriverProfilePresenter
import co.ralbelix.driver.presentation.screens.DriverProfileScreen
import co.ralbelix.driver.presentation.utils.bind

/**
 * The driver's profile: the account, the ratings and counters, and the vehicle panel whose rows the
 * feature settings turn on.
 */
class ActDriverProfile : TBActivity(), DriverProfileScreen {

    private val avatar: ImageView by bind(R.id.avatar)
    private val rotateLoading: RotateLoading by bind(R.id.rotateLoading)

    /**
     * Created on first use, which is while onCreate builds its click map, because each bound
     * reference such as presenter::onCancelClicked reads the presenter when the reference is made.
     */
    private val presenter by lazy { DriverProfilePresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actdriverprofile)
        // Pairs each view id with its presenter handler so that a single loop attaches them. Every
        // id must exist in the layout just set, or findViewById returns null and the loop throws.
        mapOf<Int, () -> Unit>(
                R.id.close to presenter::onCancelClicked,
                R.id.email to presenter::onEmailClicked,
                R.id.phone to presenter::onChangeNumberClicked,
                R.id.changePin to presenter::onChangePinClicked,
                R.id.changeAvatar to presenter::onChangeAvatarClicked,
                R.id.serviceInfo to presenter::onServiceInfoClicked,
                R.id.soatUpdate to presenter::onUpdateSoatClicked,
                R.id.penalRecordUpdate to presenter::onUpdatePenalRecordClicked,
                R.id.tagUpdate to presenter::onUpdateTagPanelClicked,
                R.id.taxIdOption to presenter::onTaxIdOptionClicked
        ).forEach { (id, onClick) -> findViewById<View>(id).setOnClickListener { onClick() } }
        // Started only after all listeners are attached, so any row the presenter reveals already
        // answers taps.
        presenter.initialize()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the two codes go on, and the returned Intent is not passed to the presenter.
        presenter.handleResult(requestCode, resultCode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter writes its own state after the superclass has saved the views' state into
        // the same bundle.
        presenter.onSaveInstance(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        presenter.onRestoreInstance(savedInstanceState)
    }

    /**
     * The id must name a TextView, and the view is looked up on each call rather than kept in a
     * field.
     */
    private fun setText(id: Int, text: String) {
        findViewById<TextView>(id).text = text
    }

    /**
     * Views are only ever made visible here, and nothing in this screen hides them again, so a
     * revealed row stays shown.
     */
    private fun show(id: Int) {
        findViewById<View>(id).visibility = View.VISIBLE
    }

    /**
     * The bar's max is the total and its progress is the count, so each bar fills by its share of
     * the votes: 30 five-star votes out of 120 fill a quarter. Max is set first so that the
     * progress is clamped against the new total, not the previous one.
     */
    private fun setStars(id: Int, count: Int, total: Int) = findViewById<ProgressBar>(id).run {
        max = total
        progress = count
    }

    override fun setDriverName(name: String) = setText(R.id.driverName, name)

    override fun setEmailPreview(email: String) = setText(R.id.email, email)

    override fun setPhonePreview(phone: String) = setText(R.id.phone, phone)

    /**
     * Either outcome ends on the avatar view: the downloaded bitmap, or whatever drawable the
     * failure supplies, and a null drawable clears the image.
     */
    override fun setAvatar(url: String) = ImageDownloadUtils.get(this).downloadImage(url, url, R.drawable.avatar_placeholder,
            object : ImageDownloadUtils.ImageDownloadListener {
                override fun onImageDownloadCompleted(bitmap: Bitmap) = avatar.setImageBitmap(bitmap)

                override fun onImageDownloadFailed(errorDrawable: Drawable?) = avatar.setImageDrawable(errorDrawable)
            })

    override fun showAvatarChange() = show(R.id.changeAvatar)

    override fun setRecentRatingsCountLabel(label: String) = setText(R.id.ratingLabel, label)

    override fun setRecentAverageRating(rating: String) = setText(R.id.ratingAverage, rating)

    override fun setTotalRatingsCount(count: String) = setText(R.id.ratingVotes, count)

    override fun setFiveStarsCount(count: Int, total: Int) = setStars(R.id.stars5, count, total)

    override fun setFourStarsCount(count: Int, total: Int) = setStars(R.id.stars4, count, total)

    override fun setThreeStarsCount(count: Int, total: Int) = setStars(R.id.stars3, count, total)

    override fun setTwoStarsCount(count: Int, total: Int) = setStars(R.id.stars2, count, total)

    override fun setOneStarsCount(count: Int, total: Int) = setStars(R.id.stars1, count, total)

    override fun setMonthRidesCount(count: String) = setText(R.id.monthRides, count)

    override fun setTotalRidesCount(count: String) = setText(R.id.totalRides, count)

    override fun setFavoritesCount(count: String) = setText(R.id.favorites, count)

    override fun showVehiclePanel() = show(R.id.vehiclePanel)

    /**
     * The label is written before the row becomes visible, so the row appears already holding it.
     */
    override fun showServiceInfo(label: String) {
        setText(R.id.serviceInfo, label)
        show(R.id.serviceInfo)
    }

    override fun showSoatUpdate() = show(R.id.soatUpdate)

    override fun showSoatUpdateSeparator() = show(R.id.soatUpdateSeparator)

    override fun showPenalRecordUpdate() = show(R.id.penalRecordUpdate)

    override fun showPenalRecordUpdateSeparator() = show(R.id.penalRecordUpdateSeparator)

    override fun showTagUpdate() = show(R.id.tagUpdate)

    override fun showTagUpdateSeparator() = show(R.id.tagUpdateSeparator)

    override fun showTaxIdOption() = show(R.id.taxIdOption)

    override fun showTaxIdSeparator() = show(R.id.taxIdSeparator)

    /**
     * Proceed dismisses the dialog and then tells the presenter, while cancel only dismisses, so a
     * declined change never reaches the presenter. The message is a string resource id.
     */
    override fun showChangeSoatConfirmation(message: Int) {
        TaxibeatDialog.Builder(this)
                .setMessage(message)
                .addButton()
                .setText(R.string.profileProceedKey)
                .setStyle(TaxibeatDialogButton.ButtonStyle.SUCCESS)
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        dialog.dismiss()
                        presenter.onChangeSoatProceedClicked()
                    }
                })
                .buildButton()
                .addButton()
                .setText(R.string.cancel)
                .setStyle(TaxibeatDialogButton.ButtonStyle.NEGATIVE)
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) = dialog.dismiss()
                })
                .buildButton()
                .build()
                .show()
    }

    override fun finishAndCancel() {
        // The cancelled result is set before finishing, so the caller that started this screen for
        // a result receives RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The screen context is this activity and ends with it, while the app context outlives it.
     */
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
}
