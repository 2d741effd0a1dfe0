/*
 * A card is made with createCard and then handed to addCardToTimeline. clearPreviousCards empties
 * the timeline before a day is shown again.
 */
package co.ralbelix.driver.presentation.screens.incentives

/**
 * One day's page of the incentives timeline.
 */
interface IncentiveScreen {
    fun setTotalAmount(totalAmountFormatted: String)
    fun addCardToTimeline(card: CardScreen)
    fun createCard(): CardScreen
    fun clearPreviousCards()
    fun showEmptyView(title: String, subtitle: String, titleContentDescription: String, subtitleContentDescription: String)
    fun hideEmptyView()
}
