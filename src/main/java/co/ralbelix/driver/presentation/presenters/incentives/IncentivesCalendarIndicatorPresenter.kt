package co.ralbelix.driver.presentation.presenters.incentives

import co.ralbelix.common.presentation.utils.FormatUtils
import co.ralbelix.domain.driver.models.incentives.DailyIncentives
import co.ralbelix.driver.presentation.screens.incentives.IncentivesCalendarIndicatorScreen

class IncentivesCalendarIndicatorPresenter(
    private val screen: IncentivesCalendarIndicatorScreen,
) {

    /**
     * This must be assigned before initialize; left as the default empty list, no calendar items
     * are built.
     */
    var dailyIncentivesList: List<DailyIncentives> = ArrayList()

    fun initialize() {
        // Existing items are removed first, so calling initialize again rebuilds the calendar
        // without duplicating entries.
        screen.removeViews()
        createIncentivesCalendarIndicatorItems()
    }

    private fun createIncentivesCalendarIndicatorItems() {
        dailyIncentivesList.forEachIndexed { index, incentives ->
            val parsedDate =
                FormatUtils.parseISO8601toDayNumString(incentives.date, ' ').split(' ')

            val month = parsedDate[0]
            val day = parsedDate[1]

            val displayIncentive = shouldBeDisplayed(incentives, index)

            // The first entry is treated as today and is built without its month.
            val calendarItem = if (index == 0) {
                screen.constructTodayCalendarItem(
                    day, index, displayIncentive
                )
            } else {
                screen.constructCalendarItem(
                    month, day, index, displayIncentive
                )
            }
            // Content descriptions are 1-based, so index 0 gives "bonusesCalendarDay1".
            calendarItem.contentDescription = "bonusesCalendarDay${index + 1}"
            screen.addCalendarItem(calendarItem)
        }
    }

    fun selectItem(position: Int) {
        screen.selectItem(position)
    }

    /**
     * Invoked when the snap position of an item in a RecyclerView changes.
     * Updates the selected item in the calendar indicator to reflect the new snap position.
     *
     * @param position The new position of the item in the adapter.
     */
    fun onSnapPositionChange(position: Int) = selectItem(
        translateToIncentivesListElement(
            position,
        ),
    )

    /**
     * Translates the given adapter position to the corresponding incentives list element.
     *
     * This function iterates through the elements of `dailyIncentivesList`, counting only the elements
     * that should be displayed. When the count of displayed elements reaches `adapterPosition`, the index of
     * that element in `dailyIncentivesList` is returned. If no such element is found, the function returns the
     * same `adapterPosition` value as passed in the input.
     *
     * @param adapterPosition The position of the adapter to be translated.
     * @return The index of the corresponding element in the `dailyIncentivesList`, or the original `adapterPosition`
     * if no such element is found.
     */
    private fun translateToIncentivesListElement(adapterPosition: Int): Int {
        // Only displayed days are counted. If day 1 is not displayed, adapter position 1 maps to
        // list index 2. A position beyond the displayed days is returned unchanged.
        var counter = 0
        dailyIncentivesList.forEachIndexed { index, incentives ->
            if (shouldBeDisplayed(incentives, index)) {
                if (adapterPosition == counter) return index
                counter++
            }
        }
        return adapterPosition
    }
}
