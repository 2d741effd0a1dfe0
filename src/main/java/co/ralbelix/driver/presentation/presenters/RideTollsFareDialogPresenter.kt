/*
 * Fills a fare dialog with the base fare, tolls and total taken from a Receipt, and closes it on
 * request. initialize must run before any other use, because the receipt is lateinit. Missing
 * amounts show as empty text.
 */
package co.ralbelix.driver.presentation.presenters

import co.ralbelix.domain.common.models.state.Receipt
import co.ralbelix.driver.presentation.screens.RideTollsFareDialogScreen

class RideTollsFareDialogPresenter(private val screen: RideTollsFareDialogScreen) {

    private lateinit var receipt: Receipt

    fun initialize(receipt: Receipt) {
        this.receipt = receipt

        fillAmounts()
    }

    fun dismissClicked() {
        screen.dismiss()
    }

    private fun fillAmounts() {
        screen.setBaseFare(receipt.rideFare?.amountFormatted.orEmpty())
        screen.setTolls(receipt.tolls?.fareReceiptItem?.amountFormatted.orEmpty())
        // The total shown is rideFareWithoutPromo, not rideFare.
        screen.setTotalFare(receipt.rideFareWithoutPromo?.amountFormatted.orEmpty())
    }

}
