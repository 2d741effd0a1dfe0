/*
 * A dialog of one ride's fare, with the base fare, tolls and total as strings. Unlike the other
 * screens here, it is not a BaseScreen.
 */
package co.ralbelix.driver.presentation.screens

interface RideTollsFareDialogScreen {
    fun setBaseFare(baseFare: String)

    fun setTolls(tolls: String)

    fun setTotalFare(totalFare: String)

    fun dismiss()
}
