/*
 * Shows a driver's earnings breakdown for one period: a title, an optional colored growth
 * subtitle, rides, commission, optional surge, tolls, referrals and incentives rows, and a total.
 * Mode and data arrive as serializable Bundle entries, either as fragment arguments built by
 * asFragmentDialog or as saved instance state. Both are read into the lateinit fields before a
 * presenter is built. The presenter is handed the data and calls back into the show and hide
 * methods to fill the views, while fixSeparators reads the visibilities those calls left behind.
 */
package co.ralbelix.driver.presentation.components.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.InApp.BeatFragmentDialog
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.models.driver_earnings.chart.EarningsBreakdown
import co.ralbelix.driver.presentation.components.fragments.FragmentEarnings.Mode
import co.ralbelix.driver.presentation.presenters.EarningsBreakdownPresenter
import co.ralbelix.driver.presentation.screens.EarningsBreakdownScreen

class FragmentEarningsBreakdown : BaseFragment(), EarningsBreakdownScreen {
    /**
     * Assigned in initialize or restore before initPresenter runs, because the title and subtitle
     * methods read its string resources when the presenter calls them.
     */
    lateinit var fragmentMode: Mode
    lateinit var fragmentData: EarningsBreakdown

    private var presenter: EarningsBreakdownPresenter? = null

    private val title: TaxibeatTextView by bind(R.id.earningsBreakdown_titleText)
    private val subtitle: TaxibeatTextView by bind(R.id.earningsBreakdown_subtitleText)
    private val rides: TaxibeatTextView by bind(R.id.earningsBreakdown_ridesText)
    private val commission: TaxibeatTextView by bind(R.id.earningsBreakdown_commissionText)
    private val surgeLabel: TaxibeatTextView by bind(R.id.earningsBreakdown_surgeLabelText)
    private val surge: TaxibeatTextView by bind(R.id.earningsBreakdown_surgeText)
    private val tollsLabel: TaxibeatTextView by bind(R.id.earningsBreakdown_tollsLabelText)
    private val tolls: TaxibeatTextView by bind(R.id.earningsBreakdown_tollsText)
    private val bonusSeparator: View by bind(R.id.earningsBreakdown_bonusSeparatorView)
    private val referralsLabel: TaxibeatTextView by bind(R.id.earningsBreakdown_referralsLabelText)
    private val referrals: TaxibeatTextView by bind(R.id.earningsBreakdown_referralsText)
    private val incentivesLabel: TaxibeatTextView by bind(R.id.earningsBreakdown_incentivesLabelText)
    private val incentives: TaxibeatTextView by bind(R.id.earningsBreakdown_incentivesText)
    private val total: TaxibeatTextView by bind(R.id.earningsBreakdown_totalText)

    override fun initialize() {
        // A missing or mistyped argument falls back to TODAY and an empty EarningsBreakdown, so
        // the screen still opens.
        fragmentMode = arguments?.getMode() ?: Mode.TODAY
        fragmentData = arguments?.getData() ?: EarningsBreakdown()
        initPresenter()
    }

    override fun restore(savedInstanceState: Bundle) {
        // Reads the same keys that onSaveInstanceState writes, with the same fallbacks as
        // initialize.
        fragmentMode = savedInstanceState.getMode() ?: Mode.TODAY
        fragmentData = savedInstanceState.getData() ?: EarningsBreakdown()
        initPresenter()
    }

    /**
     * The as? cast yields null when the key is absent or holds another type, which triggers the
     * callers' defaults.
     */
    private fun Bundle.getMode(): Mode? = getSerializable(MODE_ARGUMENT) as? Mode

    private fun Bundle.getData(): EarningsBreakdown? = getSerializable(DATA_ARGUMENT) as? EarningsBreakdown

    override fun onSaveInstanceState(outState: Bundle) {
        // Uses the same keys as asFragmentDialog, so arguments and saved state are read by the
        // same helpers.
        outState.putSerializable(MODE_ARGUMENT, fragmentMode)
        outState.putSerializable(DATA_ARGUMENT, fragmentData)
    }

    private fun initPresenter() {
        // The presenter is built with this screen, and mode is set on it before initialize
        // receives the data.
        presenter = EarningsBreakdownPresenter(this).apply {
            mode = fragmentMode
            initialize(fragmentData)
        }
    }

    override fun showCurrentPeriod() {
        // When the fragment has no context, the call is skipped and the title keeps its previous
        // text.
        context?.let { title.text = it.getString(fragmentMode.earnings) }
    }

    override fun showPastPeriod(timePeriod: String) {
        context?.let { context ->
            title.text = buildString {
                // If periodLabel resolves to "Week", the title becomes "Week " followed by
                // timePeriod, and a null periodLabel leaves timePeriod alone.
                append(fragmentMode.periodLabel?.let { context.getString(it) + " " } ?: "")
                append(timePeriod)
            }
        }
    }

    override fun hideGrowth() {
        subtitle.visibility = View.GONE
    }

    /**
     * The growth value is drawn in mint100 and bold inside the mode's positive format string, and
     * the subtitle is made visible again after any hideGrowth.
     */
    override fun showPositiveGrowth(growth: String) {
        context?.let { context ->
            subtitle.run {
                visibility = View.VISIBLE
                setText(
                    textWith(
                        thisColor = ContextCompat.getColor(context, R.color.mint100),
                        onThisStringFormat = context.getString(fragmentMode.breakdownPositive),
                        forThisPart = growth
                    ),
                    TextView.BufferType.SPANNABLE
                )
            }
        }
    }

    /**
     * This matches showPositiveGrowth, but uses orange100 and the mode's negative format string.
     */
    override fun showNegativeGrowth(growth: String) {
        context?.let { context ->
            subtitle.run {
                visibility = View.VISIBLE
                setText(
                    textWith(
                        thisColor = ContextCompat.getColor(context, R.color.orange100),
                        onThisStringFormat = context.getString(fragmentMode.breakdownNegative),
                        forThisPart = growth
                    ),
                    TextView.BufferType.SPANNABLE
                )
            }
        }
    }

    /**
     * The span starts at the first '%' of the format and runs for the inserted text's length,
     * since the text before the placeholder is unchanged by formatting. For example, with the
     * format "Up %s" and the part "12%", indexOf('%') is 3, so the span covers 3 to 6, which is
     * "12%".
     */
    private fun textWith(@ColorInt thisColor: Int, onThisStringFormat: String, forThisPart: String) = SpannableString(
        String.format(onThisStringFormat, forThisPart)
    ).apply {
        // Color and bold use identical ranges, so the highlighted part is both colored and bold.
        setSpan(
            ForegroundColorSpan(thisColor),
            onThisStringFormat.indexOf('%'),
            onThisStringFormat.indexOf('%') + forThisPart.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        setSpan(
            StyleSpan(Typeface.BOLD),
            onThisStringFormat.indexOf('%'),
            onThisStringFormat.indexOf('%') + forThisPart.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    override fun showRides(amount: String) {
        rides.text = amount
    }

    override fun showCommission(amount: String) {
        commission.text = amount
    }

    /**
     * The label and the value are hidden together so that no label is left without an amount.
     */
    override fun hideSurge() {
        surgeLabel.visibility = View.GONE
        surge.visibility = View.GONE
    }

    /**
     * Visibility is restored here because an earlier hideSurge may have set both views to GONE.
     */
    override fun showSurge(amount: String) {
        surgeLabel.visibility = View.VISIBLE
        surge.run {
            visibility = View.VISIBLE
            text = amount
        }
    }

    override fun hideTolls() {
        tollsLabel.visibility = View.GONE
        tolls.visibility = View.GONE
    }

    override fun showTolls(amount: String) {
        tollsLabel.visibility = View.VISIBLE
        tolls.run {
            visibility = View.VISIBLE
            text = amount
        }
    }

    override fun hideReferrals() {
        referralsLabel.visibility = View.GONE
        referrals.visibility = View.GONE
    }

    override fun showReferrals(amount: String) {
        referralsLabel.visibility = View.VISIBLE
        referrals.run {
            visibility = View.VISIBLE
            text = amount
        }
    }

    override fun hideIncentives() {
        incentivesLabel.visibility = View.GONE
        incentives.visibility = View.GONE
    }

    override fun showIncentives(amount: String) {
        incentivesLabel.visibility = View.VISIBLE
        incentives.run {
            visibility = View.VISIBLE
            text = amount
        }
    }

    override fun showTotal(amount: String) {
        total.text = amount
    }

    /**
     * This reads the label visibilities, so it must run after the referrals and incentives show or
     * hide calls. The separator is hidden only when both bonus rows are hidden.
     */
    override fun fixSeparators() {
        bonusSeparator.setVisibility(
            when {
                referralsLabel.visibility == View.GONE &&
                        incentivesLabel.visibility == View.GONE -> View.GONE
                else -> View.VISIBLE
            }
        )
    }

    /**
     * Returns null while the fragment is not attached to an activity.
     */
    override fun getAppContext(): Context? = activity?.applicationContext

    override fun getScreenContext(): Context? = activity

    override fun contentView(): Int = R.layout.fragment_earnings_breakdown

    override fun showLoading() {
        // Nothing
    }

    override fun hideLoading() {
        // Nothing
    }

    override fun showNoInternetError() {
        // Nothing
    }

    override fun showSimpleError(error: Error?) {
        // Nothing
    }

    /**
     * Returning false means this fragment does not handle the back press itself.
     */
    override fun handleBackPressed(): Boolean = false

    companion object {
        const val MODE_ARGUMENT = "EarningsBreakdownMode"
        const val DATA_ARGUMENT = "EarningsBreakdownData"

        /**
         * Builds a dialog that hosts this fragment with mode and breakdown as arguments, which
         * initialize reads back. It closes on a background tap and sets a content description on
         * the close button.
         */
        @JvmStatic
        fun asFragmentDialog(context: Context, mode: Mode, breakdown: EarningsBreakdown) =
            BeatFragmentDialog.Builder(FragmentEarningsBreakdown::class)
                .withAutoDismiss(true)
                .withDismissOnBackgroundClick(true)
                .withCloseContentDescription("earningsModalCloseBtn")
                .withFragmentArguments(
                    Bundle().apply {
                        putSerializable(MODE_ARGUMENT, mode)
                        putSerializable(DATA_ARGUMENT, breakdown)
                    }
                )
                .build(context)
    }
}
