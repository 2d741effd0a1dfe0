/*
 * Builds one period's Earnings page from a Mode and a DriverEarningsDetails, both read from the
 * arguments that newInstance sets. initialize() fills three containers with child fragments. Each
 * child gets the child mode that the page's Mode maps to, plus its own slice of the details.
 * showButtons() then reveals the past-weeks and rides buttons for whichever lists the details
 * carry. On restore only the buttons are set again.
 */
package co.ralbelix.driver.presentation.components.fragments

import android.os.Bundle
import android.view.View
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.models.driver_earnings.DriverEarningsDetails
import co.ralbelix.driver.presentation.navigation.Navigator

/**
 * One page of the Earnings tab: the period's earnings, its acceptance and cancellation rates, and
 * the past weeks and rides when the period has them.
 */
class FragmentDriverEarningsDetails : BaseFragment() {

    private val pastWeeksButton: View by bind(R.id.earningsDetails_pastWeeksButton)
    private val ridesButton: View by bind(R.id.earningsDetails_ridesButton)

    /**
     * Read back from the arguments on every access, so the fragment keeps no saved state of its
     * own for it.
     */
    private val details get() = requireArguments().getSerializable(DATA_ARGUMENT) as DriverEarningsDetails

    override fun contentView(): Int = R.layout.fragment_driver_earnings_details

    override fun initialize() {
        val mode = requireArguments().getSerializable(MODE_ARGUMENT) as Mode
        // replace rather than add, so running this again leaves one child per container instead of
        // stacking them.
        childFragmentManager.beginTransaction()
            .replace(R.id.earningsDetails_earningsContainer, FragmentEarnings.newInstance(mode.earnings, details.breakdown))
            .replace(R.id.earningsDetails_acceptanceContainer, FragmentAcceptanceRateDetails.newInstance(mode.acceptance, details.acceptance))
            .replace(R.id.earningsDetails_cancellationContainer, FragmentCancellationRateDetails.newInstance(mode.cancellation, details.cancellation))
            .commit()
        showButtons()
    }

    /**
     * The child fragments come back by themselves.
     */
    override fun restore(savedInstanceState: Bundle) = showButtons()

    private fun showButtons() {
        // A null or empty list leaves the button as the layout has it. For example, a pastWeeks
        // list of size 0 fails takeIf, and the button gets neither visibility nor a listener.
        details.pastWeeks?.takeIf { it.isNotEmpty() }?.let { weeks ->
            pastWeeksButton.visibility = View.VISIBLE
            pastWeeksButton.setOnClickListener { Navigator.getInstance().navigateToPastWeeksEarnings(requireContext(), weeks) }
        }
        details.rides?.takeIf { it.isNotEmpty() }?.let { weeks ->
            ridesButton.visibility = View.VISIBLE
            ridesButton.setOnClickListener { Navigator.getInstance().navigateToRidesBreakdown(requireContext(), weeks) }
        }
    }

    /**
     * Each constant fixes the modes of all three children at once, so a daily page never pairs a
     * this-week total with daily rates.
     */
    enum class Mode(val earnings: FragmentEarnings.Mode, val acceptance: FragmentAcceptanceRateDetails.Mode, val cancellation: FragmentCancellationRateDetails.Mode) {
        DAILY(FragmentEarnings.Mode.TODAY, FragmentAcceptanceRateDetails.Mode.DAILY, FragmentCancellationRateDetails.Mode.DAILY),
        WEEKLY(FragmentEarnings.Mode.THIS_WEEK, FragmentAcceptanceRateDetails.Mode.WEEKLY, FragmentCancellationRateDetails.Mode.WEEKLY)
    }

    companion object {
        private const val MODE_ARGUMENT = "EarningsDetailsMode"
        private const val DATA_ARGUMENT = "EarningsDetailsData"

        /**
         * Both values travel as Serializable, so the arguments survive the fragment being
         * recreated.
         */
        fun newInstance(mode: Mode, details: DriverEarningsDetails) = FragmentDriverEarningsDetails().apply {
            arguments = Bundle().apply {
                putSerializable(MODE_ARGUMENT, mode)
                putSerializable(DATA_ARGUMENT, details)
            }
        }
    }
}
