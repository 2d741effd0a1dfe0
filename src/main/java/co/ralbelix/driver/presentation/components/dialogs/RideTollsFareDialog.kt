/*
 * Shows a ride's base fare, tolls and total from a Receipt, formatted by
 * RideTollsFareDialogPresenter. The presenter exists from construction, but initialize runs only
 * in onCreate after the layout is set, since each setter looks its view up by id at call time.
 * Close is passed to the presenter rather than dismissing here.
 */
package co.ralbelix.driver.presentation.components.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import co.ralbelix.domain.common.models.state.Receipt
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.presenters.RideTollsFareDialogPresenter
import co.ralbelix.driver.presentation.screens.RideTollsFareDialogScreen

/**
 * A ride's fare split into its base fare and tolls, with the total.
 */
class RideTollsFareDialog(context: Context, private val receipt: Receipt) : Dialog(context), RideTollsFareDialogScreen {

    private val presenter = RideTollsFareDialogPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ride_tolls_fare)
        // Stretches the dialog across the screen width, with height fitted to its content.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.closeButton).setOnClickListener { presenter.dismissClicked() }
        presenter.initialize(receipt)
    }

    override fun setBaseFare(baseFare: String) {
        findViewById<TextView>(R.id.baseFare).text = baseFare
    }

    override fun setTolls(tolls: String) {
        findViewById<TextView>(R.id.tollsFare).text = tolls
    }

    override fun setTotalFare(totalFare: String) {
        findViewById<TextView>(R.id.totalFare).text = totalFare
    }
}
