/*
 * Shows one page per DailyIncentives entry, inflating item_incentives_calendar_daily for each view
 * holder and giving every holder the same optional banner click listener. Binding is handed to an
 * IncentiveViewResolver built from the same list the adapter reads by position. Each holder
 * implements IncentiveScreen and is passed to the resolver as the screen to fill, through its
 * total, card, clear and empty-view methods. After binding, the adapter sets a position-based
 * content description on the total amount.
 */
package co.ralbelix.driver.presentation.components.custom.views.incentives.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import co.ralbelix.common.presentation.components.custom.OnSingleClickListener
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.domain.driver.models.incentives.DailyIncentives
import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.custom.views.incentives.views.IncentiveView
import co.ralbelix.driver.presentation.presenters.incentives.IncentiveViewResolver
import co.ralbelix.driver.presentation.screens.incentives.CardScreen
import co.ralbelix.driver.presentation.screens.incentives.IncentiveScreen

class IncentivesCalendarAdapter(
    private val dailyIncentivesDataset: List<DailyIncentives>,
    private val incentiveClickListener: ((Incentive) -> Unit),
    private val bannerClickListener: OnSingleClickListener? = null,
) : RecyclerView.Adapter<IncentivesCalendarAdapter.IncentiveViewHolder>() {

    /**
     * Built once per adapter, so every bind goes through this one resolver.
     */
    private val viewResolver = IncentiveViewResolver(dailyIncentivesDataset)

    /**
     * Child views are looked up once when the holder is created and reused on every rebind.
     */
    class IncentiveViewHolder(
        incentivesView: View,
        bannerClickListener: OnSingleClickListener? = null,
    ) : RecyclerView.ViewHolder(incentivesView), IncentiveScreen {

        val dailyTotalAmount: TaxibeatTextView =
            incentivesView.findViewById(R.id.overallAmount)
        private val timelineScrollView: NestedScrollView =
            incentivesView.findViewById(R.id.timelineScrollView)
        private val emptyScrollView: NestedScrollView =
            incentivesView.findViewById(R.id.emptyScrollView)
        private val emptyViewGroup: ViewGroup = incentivesView.findViewById(R.id.empty)
        private val timelineContainer: LinearLayout = incentivesView.findViewById(R.id.timeline)
        private val noBonusesTitle: TaxibeatTextView = incentivesView.findViewById(R.id.no_upcoming_title)
        private val noBonusesSubTitle: TaxibeatTextView = incentivesView.findViewById(R.id.no_upcoming_subtitle)
        private val bannerContainer: ConstraintLayout =
            incentivesView.findViewById(R.id.overallContainer)

        init {
            // With the default null listener, no click handler is attached to the banner.
            bannerContainer.setOnClickListener(bannerClickListener)
        }

        override fun setTotalAmount(totalAmountFormatted: String) {
            dailyTotalAmount.text = totalAmountFormatted
        }

        override fun addCardToTimeline(card: CardScreen) {
            // Only IncentiveView cards are accepted, such as those from createCard; any other
            // CardScreen makes this cast throw ClassCastException.
            timelineContainer.addView(card as IncentiveView?)
        }

        // The card is built with the timeline's context, so it inflates with the same theme as the
        // list item.
        override fun createCard(): CardScreen = IncentiveView(timelineContainer.context)

        override fun clearPreviousCards() {
            // The first child of the timeline is kept, only the cards after it are removed
            if (timelineContainer.childCount > 1) {
                // With 4 children this calls removeViews(1, 3), removing indices 1 to 3 and
                // leaving index 0; with 0 or 1 child nothing is removed.
                timelineContainer.removeViews(1, timelineContainer.childCount - 1)
            }
        }

        override fun showEmptyView(
            title: String,
            subtitle: String,
            titleContentDescription: String,
            subtitleContentDescription: String,
        ) {
            // The empty scroll view and the timeline scroll view are toggled as a pair here and in
            // hideEmptyView, so only one of them is visible at a time.
            emptyScrollView.visibility = ViewGroup.VISIBLE
            emptyViewGroup.visibility = ViewGroup.VISIBLE
            timelineScrollView.visibility = ViewGroup.GONE
            noBonusesTitle.text = title
            noBonusesTitle.contentDescription = titleContentDescription
            noBonusesSubTitle.text = subtitle
            noBonusesSubTitle.contentDescription = subtitleContentDescription
        }

        override fun hideEmptyView() {
            emptyViewGroup.visibility = ViewGroup.GONE
            emptyScrollView.visibility = ViewGroup.GONE
            timelineScrollView.visibility = ViewGroup.VISIBLE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IncentiveViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_incentives_calendar_daily, parent, false)
        // Every holder gets the same banner listener instance.
        return IncentiveViewHolder(view, bannerClickListener)
    }

    override fun onBindViewHolder(holder: IncentiveViewHolder, position: Int) {
        // The position is used directly as a list index; getItemCount returns the list size, so it
        // stays in range.
        val incentives = dailyIncentivesDataset[position]
        viewResolver.bindDataToView(
            incentives,
            holder.dailyTotalAmount.context,
            holder,
            incentiveClickListener
        )
        // Gives a 1-based label: position 0 gets "incentiveDay1TotalAmount". Because it is set
        // after the resolver call, it is the final value.
        holder.dailyTotalAmount.contentDescription = "incentiveDay${position + 1}TotalAmount"
    }

    override fun getItemCount(): Int {
        return dailyIncentivesDataset.size
    }

}
