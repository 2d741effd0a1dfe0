/*
 * The calendar strip: one item is built per day, today's without a month, and items are added in
 * order. selectItem marks one of them by its position.
 */
package co.ralbelix.driver.presentation.screens.incentives

import android.view.View

interface IncentivesCalendarIndicatorScreen {
    fun removeViews()
    fun constructTodayCalendarItem(day: String, index: Int, display: Boolean): View
    fun constructCalendarItem(month: String, day: String, index: Int, display: Boolean): View
    fun addCalendarItem(item: View)
    fun selectItem(position: Int)
}
