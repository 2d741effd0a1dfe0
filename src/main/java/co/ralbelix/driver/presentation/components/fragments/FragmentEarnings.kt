/*
 * Shows a period's title and total from a Mode and an EarningsBreakdown that newInstance stores in
 * the arguments. The whole view becomes a button that opens FragmentEarningsBreakdown as a dialog
 * with the same two values. Restore just runs initialize() again, since everything it needs is
 * still in the arguments.
 */
package co.ralbelix.driver.presentation.components.fragments

import android.os.Bundle
import androidx.annotation.StringRes
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.models.driver_earnings.chart.EarningsBreakdown

/**
 * A period's earnings (today or this week): its total, whose tap opens the period's breakdown.
 */
class FragmentEarnings : BaseFragment() {

    private val title: TaxibeatTextView by bind(R.id.earnings_titleText)
    private val total: TaxibeatTextView by bind(R.id.earnings_totalText)

    override fun contentView(): Int = R.layout.fragment_earnings

    override fun initialize() {
        val mode = requireArguments().getSerializable(MODE_ARGUMENT) as Mode
        val breakdown = requireArguments().getSerializable(DATA_ARGUMENT) as EarningsBreakdown
        // The title comes from the mode's string resource; for example, TODAY shows
        // earningsTodayKey.
        title.setText(mode.earnings)
        total.text = breakdown.totalAmount
        // The listener sits on the fragment's root view, so a tap anywhere on it opens the
        // breakdown.
        requireView().setOnClickListener {
            FragmentEarningsBreakdown.asFragmentDialog(requireContext(), mode, breakdown).show()
        }
    }

    override fun restore(savedInstanceState: Bundle) = initialize()

    /**
     * The breakdown's texts: its title for the current period, the label before a past period,
     * and the growth, whose one argument is the first '%' of each.
     */
    enum class Mode(@StringRes val earnings: Int, @StringRes val periodLabel: Int?, @StringRes val breakdownPositive: Int, @StringRes val breakdownNegative: Int) {
        TODAY(R.string.earningsTodayKey, null, R.string.earningsBreakdownTodayPositiveKey, R.string.earningsBreakdownTodayNegativeKey),
        THIS_WEEK(R.string.earningsThisWeekKey, R.string.earningsWeekOfKey, R.string.earningsBreakdownWeekPositiveKey, R.string.earningsBreakdownWeekNegativeKey)
    }

    companion object {
        private const val MODE_ARGUMENT = "EarningsMode"
        private const val DATA_ARGUMENT = "EarningsData"

        /**
         * Both values go in as Serializable and are cast back in initialize(), so a caller must
         * pass exactly these types.
         */
        fun newInstance(mode: Mode, breakdown: EarningsBreakdown) = FragmentEarnings().apply {
            arguments = Bundle().apply {
                putSerializable(MODE_ARGUMENT, mode)
                putSerializable(DATA_ARGUMENT, breakdown)
            }
        }
    }
}
