/*
 * Runs the Bonuses tab as the IncentivesScreen of an IncentivesPresenter, which calls back into
 * setIncentivesAdapterData, showErrorViews and the other screen methods. A RecyclerView with a
 * PagerSnapHelper shows one day at a time. As it scrolls, the snapped position goes to an
 * IncentivesCalendarIndicatorPresenter that drives the calendar strip. A tap on a calendar day
 * goes back to the main presenter. Both presenters are made anew for each view.
 */
package co.ralbelix.driver.presentation.components.fragments

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialog
import co.ralbelix.common.presentation.components.custom.InApp.TaxibeatDialogButton
import co.ralbelix.common.presentation.components.custom.OnSingleClickListener
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.domain.driver.models.incentives.DailyIncentives
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.components.custom.views.incentives.calendar.IncentivesCalendarIndicatorView
import co.ralbelix.driver.presentation.components.custom.views.incentives.recyclerview.IncentivesCalendarAdapter
import co.ralbelix.driver.presentation.presenters.incentives.IncentivesCalendarIndicatorPresenter
import co.ralbelix.driver.presentation.presenters.incentives.IncentivesPresenter
import co.ralbelix.driver.presentation.screens.incentives.IncentivesScreen

/**
 * The Bonuses tab of the main screen: a pager of days under the calendar strip.
 */
class FragmentIncentives : Fragment(), IncentivesScreen {

    /**
     * Set in onViewCreated, so touching either before the view exists throws.
     */
    private lateinit var presenter: IncentivesPresenter
    private lateinit var calendarPresenter: IncentivesCalendarIndicatorPresenter

    private val calendar: IncentivesCalendarIndicatorView by bind(R.id.incentivesCalendar)
    private val days: RecyclerView by bind(R.id.incentivesDays)
    private val error: View by bind(R.id.incentivesError)

    /**
     * The last pager position reported to the calendar; it is NO_POSITION until data arrives, so
     * the first snap always counts as a change.
     */
    private val snapHelper = PagerSnapHelper()
    private var snapPosition = RecyclerView.NO_POSITION

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_incentives, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Makes the list settle on one whole day after each fling, which findSnapView below relies
        // on.
        snapHelper.attachToRecyclerView(days)
        days.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // While the list is empty no view is snapped, so nothing is reported.
                val snapView = snapHelper.findSnapView(recyclerView.layoutManager) ?: return
                val position = recyclerView.getChildAdapterPosition(snapView)
                // onScrolled fires many times per swipe, and this check lets through only real
                // page changes; scrolling from day 2 to day 3 reports 3 once.
                if (position != snapPosition) {
                    snapPosition = position
                    calendarPresenter.onSnapPositionChange(position)
                }
            }
        })
        // The calendar presenter and the day-click hook are in place before
        // presenter.initialize(), so any screen callback that follows from it finds them set.
        calendarPresenter = IncentivesCalendarIndicatorPresenter(calendar)
        presenter = IncentivesPresenter(this)
        calendar.onDayClicked = presenter::onCalendarDayClicked
        presenter.initialize()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Each onViewCreated makes a fresh presenter, so the old one is destroyed along with its
        // view.
        presenter.destroy()
    }

    override fun setIncentivesAdapterData(
        dailyIncentives: ArrayList<DailyIncentives>,
        filteredIncentives: MutableList<DailyIncentives>,
        incentivesPresenter: IncentivesPresenter
    ) {
        error.visibility = View.GONE
        days.visibility = View.VISIBLE
        // The pager shows filteredIncentives while the calendar presenter gets the full
        // dailyIncentives list; the positions it receives are pager positions.
        days.adapter = IncentivesCalendarAdapter(filteredIncentives, incentivesPresenter::onIncentiveClicked,
            object : OnSingleClickListener() {
                override fun onSingleClick(v: View?) = incentivesPresenter.onBannerClicked()
            })
        calendarPresenter.dailyIncentivesList = dailyIncentives
        calendarPresenter.initialize()
        // A new adapter starts at its first item and raises no scroll for it, so position 0 is
        // stored and sent by hand.
        snapPosition = 0
        calendarPresenter.onSnapPositionChange(0)
    }

    /**
     * Smooth scrolling fires onScrolled, so the calendar follows through the listener set in
     * onViewCreated.
     */
    override fun scrollIncentivesToPosition(position: Int) = days.smoothScrollToPosition(position)

    override fun showCalendar() {
        calendar.visibility = View.VISIBLE
    }

    override fun hideCalendar() {
        calendar.visibility = View.GONE
    }

    /**
     * The error view hides the pager and the calendar alike; setIncentivesAdapterData brings back
     * only the pager, and the calendar returns through showCalendar.
     */
    override fun showErrorViews() {
        error.visibility = View.VISIBLE
        days.visibility = View.GONE
        calendar.visibility = View.GONE
    }

    override fun showInformationModal() {
        TaxibeatDialog.Builder(requireContext())
            .setTitle(getString(R.string.bonusesInformationTitleKey))
            .setMessage(R.string.bonusesInformationMessageKey)
            .addButton()
            .setText(R.string.OK)
            .setOnClickListener(object : TaxibeatDialogButton.OnClickListener {
                override fun onClick(dialog: Dialog) = dialog.dismiss()
            })
            .buildButton()
            .build()
            .show()
    }

    override fun getScreenContext(): Context = requireActivity()

    override fun getAppContext(): Context = requireContext().applicationContext

    override fun showLoading() {}

    override fun hideLoading() {}

    override fun showSimpleError(error: Error) {
        Dialogs.showErrorDialog(requireContext(), error.message)
    }

    override fun showNoInternetError() {
        Dialogs.simpleNoInternet(requireContext())
    }
}
