/*
 * Adds earnings rows directly to a LinearLayout: text rows with an optional tap, and week rows
 * whose day layout sits inside the row and is filled later by its position in the list.
 */
package co.ralbelix.driver.presentation.components.activities.earnings

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.driver.R

/**
 * A line of text in the earnings lists; a tap runs onClick.
 */
internal fun LinearLayout.addEarningsRow(text: String, onClick: (() -> Unit)? = null) = addView(TaxibeatTextView(context).apply {
    this.text = text
    setTextColor(ContextCompat.getColor(context, R.color.navy))
    // The padding is in raw pixels, so the rows look taller or shorter on different screen
    // densities.
    setPadding(0, 24, 0, 24)
    // Without onClick, no listener is set and the row stays inert.
    onClick?.let { click -> setOnClickListener { click() } }
})

/**
 * A week that expands: a tap on a folded week asks for its days with the week's index in this
 * list; a tap on an expanded week folds it.
 */
internal fun LinearLayout.addWeekRow(title: String, onExpand: (listIndex: Int) -> Unit) {
    val row = LayoutInflater.from(context).inflate(R.layout.row_earnings_week, this, false)
    val days = row.findViewById<LinearLayout>(R.id.week_daysLayout)
    row.findViewById<TextView>(R.id.week_titleText).apply {
        text = title
        // Having day rows is what marks a week as expanded, so a week whose days came back empty
        // is asked for again on every tap. indexOfChild is read at tap time, so the first week
        // after the header and title reports 2.
        setOnClickListener { if (days.childCount > 0) days.removeAllViews() else onExpand(indexOfChild(row)) }
    }
    addView(row)
}

/**
 * The emptied days of the week at listIndex, to be filled.
 */
internal fun LinearLayout.weekDays(listIndex: Int): LinearLayout =
    getChildAt(listIndex).findViewById<LinearLayout>(R.id.week_daysLayout).apply { removeAllViews() }
