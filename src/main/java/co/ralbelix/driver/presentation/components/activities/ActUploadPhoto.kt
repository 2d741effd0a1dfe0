/*
 * Shows the driver's picture and the car's picture, and hands every step of choosing and uploading
 * a new driver picture to the presenter. The activity holds no state of its own: buttons and the
 * pick dialog call the presenter, and the presenter answers through the screen methods here. Every
 * activity result is passed to the presenter's handleResult with its request code, result code and
 * data unchanged. The presenter is lazy, so the initialize call in onCreate is what first creates
 * it.
 */
package co.ralbelix.driver.presentation.components.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialog
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialogButton
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.presenters.UploadPhotoPresenter
import co.ralbelix.driver.presentation.screens.UploadPhotoScreen
import co.ralbelix.driver.presentation.utils.bind

/**
 * The driver's avatar beside their car's picture, and the way to a new avatar: a photo from the
 * camera or the gallery, cropped, then uploaded.
 */
class ActUploadPhoto : TBActivity(), UploadPhotoScreen {

    private val driverAvatar: ImageView by bind(R.id.driverAvatar)
    private val carAvatar: ImageView by bind(R.id.carAvatar)
    private val rotateLoading: RotateLoading by bind(R.id.rotateLoading)

    private val presenter by lazy { UploadPhotoPresenter(this) }

    /**
     * Built once, on first use, so showPickImageDialog and hidePickImageDialog always act on the
     * same dialog instance.
     */
    private val pickImageDialog: TaxibeatDialog by lazy {
        TaxibeatDialog.Builder(this)
                .setTitle(getString(R.string.photoPickKey))
                .addButton()
                .setText(R.string.photoCameraKey)
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    // The pick buttons only tell the presenter which source was chosen; closing
                    // the dialog is left to the presenter through hidePickImageDialog.
                    override fun onClick(dialog: Dialog) = presenter.clickedOpenCamera()
                })
                .buildButton()
                .addButton()
                .setText(R.string.photoGalleryKey)
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) = presenter.clickedOpenLibrary()
                })
                .buildButton()
                .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actuploadphoto)
        findViewById<View>(R.id.uploadAvatar).setOnClickListener { presenter.clickedUploadAvatar() }
        findViewById<View>(R.id.close).setOnClickListener { presenter.onCloseClicked() }
        // Runs last, after the layout is set and both buttons are wired, so every view the
        // presenter reaches through the screen already exists.
        presenter.initialize()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handled after super, with no filtering here; the presenter decides which request codes
        // matter to it.
        presenter.handleResult(requestCode, resultCode, data)
    }

    override fun showPickImageDialog() = pickImageDialog.show()

    override fun hidePickImageDialog() = pickImageDialog.dismiss()

    override fun setDriverAvatar(avatar: Bitmap) = driverAvatar.setImageBitmap(avatar)

    override fun setCarAvatar(car: Bitmap) = carAvatar.setImageBitmap(car)

    override fun cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun getScreenContext(): Context = this

    override fun getAppContext(): Context = applicationContext

    override fun showLoading() = rotateLoading.start()

    override fun hideLoading() = rotateLoading.stop()

    override fun showSimpleError(error: Error) = Dialogs.showErrorDialog(this, error.message)

    override fun showNoInternetError() = Dialogs.simpleNoInternet(this)

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after the activity's own teardown.
        presenter.destroy()
    }

    override fun getCurrentPresenter() = presenter
}
