/*
 * Builds a row of day items for the incentives calendar and reports taps on days by their given
 * index. The screen interface has the caller clear the row, build items, add them and mark one
 * selected.
 */
package co.ralbelix.driver.presentation.components.custom.views.incentives.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.screens.incentives.IncentivesCalendarIndicatorScreen

/**
 * The week's days in a row. A day without a page is shown disabled and takes no tap.
 */
class IncentivesCalendarIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), IncentivesCalendarIndicatorScreen {

    /**
     * Set by the owner; while it is null, taps on enabled days do nothing.
     */
    var onDayClicked: ((Int) -> Unit)? = null

    override fun removeViews() = removeAllViews()

    override fun constructTodayCalendarItem(day: String, index: Int, display: Boolean): View = item(day, index, display)

    override fun constructCalendarItem(month: String, day: String, index: Int, display: Boolean): View =
        item("$month\n$day", index, display)

    private fun item(text: String, index: Int, display: Boolean) =
        (LayoutInflater.from(context).inflate(R.layout.item_incentives_calendar_day, this, false) as TextView).apply {
            this.text = text
            isEnabled = display
            // Disabled days get no listener. The index sent is the one passed in, not the item's
            // position in the row.
            if (display) setOnClickListener { onDayClicked?.invoke(index) }
        }

    override fun addCalendarItem(item: View) = addView(item)

    override fun selectItem(position: Int) {
        // Selects by child position and clears all others, so at most one is selected and an
        // out-of-range position selects none.
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }
}
