/*
 * Lets the driver choose the car's colour. The presenter reads the launching intent, then fills in
 * the car details and the list of colours. Each colour row is drawn in the colour's own text and
 * background colours, and a tap is sent to the presenter. The presenter answers with a
 * confirmation dialog that carries a preview image and the colour's id. The dialog's save button
 * passes that id back through updateColor.
 */
package co.ralbelix.driver.presentation.components.activities

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.widget.LinearLayout

import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialog
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialogButton
import co.ralbelix.common.presentation.components.custom.RotateLoading
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.models.Resources.VehicleColor
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.presenters.VehicleColorPickerPresenter
import co.ralbelix.driver.presentation.screens.VehicleColorPickerScreen
import co.ralbelix.driver.presentation.utils.bind

/**
 * Asks the driver for the colour of their car: the colours are listed in their own colour, a tap
 * previews the car in it and the preview's button saves it.
 */
class ActVehicleColorPicker : TBActivity(), VehicleColorPickerScreen {

    private val modelName: TaxibeatTextView by bind(R.id.vehicleModel)
    private val modelYear: TaxibeatTextView by bind(R.id.vehicleYear)
    private val plates: TaxibeatTextView by bind(R.id.vehiclePlates)
    private val colorList: LinearLayout by bind(R.id.colorList)
    private val rotateLoading: RotateLoading by bind(R.id.rotateLoading)

    private val presenter by lazy { VehicleColorPickerPresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actvehiclecolorpicker)
        // Called after setContentView, so the text views and the list already exist when the
        // presenter sets them.
        presenter.initialize(intent)
    }

    override fun setCarDetails(modelName: String, modelYear: Int, plates: String) {
        this.modelName.text = modelName
        this.modelYear.text = modelYear.toString()
        this.plates.text = plates
    }

    override fun setList(vehicleColorList: ArrayList<VehicleColor>) {
        // Cleared first, so a second call replaces the rows instead of adding to them.
        colorList.removeAllViews()
        vehicleColorList.forEach { color ->
            val row = layoutInflater.inflate(R.layout.row_vehicle_color, colorList, false) as TaxibeatTextView
            row.text = color.name
            // The hex fields are stored without the leading '#', so "1A2B3C" becomes "#1A2B3C". A
            // value that parseColor can't read throws IllegalArgumentException, and setList stops
            // at that row.
            row.setTextColor(Color.parseColor("#" + color.hexText))
            row.setBackgroundColor(Color.parseColor("#" + color.hex))
            // Each listener captures its own row's colour, so a tap reports exactly that colour.
            row.setOnClickListener { presenter.onColorClicked(color) }
            colorList.addView(row)
        }
    }

    override fun showDialogColorPicked(colorDrawable: BitmapDrawable, colorId: String) {
        // A new dialog is built on each call and not kept, so every pick gets its own dialog, tied
        // to the colorId it was shown with.
        TaxibeatDialog.Builder(this)
                .setImage(colorDrawable)
                .setTitle(getString(R.string.vehicleColorConfirmKey))
                .addButton()
                .setText(R.string.vehicleColorSaveKey)
                .setStyle(TaxibeatDialogButton.ButtonStyle.SUCCESS)
                .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                    override fun onClick(dialog: Dialog) {
                        // Dismissed before updateColor, so the dialog is already gone when the
                        // presenter shows loading or an error.
                        dialog.dismiss()
                        presenter.updateColor(colorId)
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

    override fun finishAct() = finish()

    override fun getScreenContext(): Context = this

    override fun getAppContext(): Context = applicationContext

    override fun showLoading() = rotateLoading.start()

    override fun hideLoading() = rotateLoading.stop()

    override fun showSimpleError(error: Error) = Dialogs.showErrorDialog(this, error.message)

    override fun showNoInternetError() = Dialogs.simpleNoInternet(this)

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    override fun getCurrentPresenter() = presenter
}
