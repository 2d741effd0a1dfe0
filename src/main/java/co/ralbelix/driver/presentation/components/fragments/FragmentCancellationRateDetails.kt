/*
 * Shows a cancellation rate as a ring, counts and a message, on the acceptance-rate layout, whose
 * view ids it reuses. Mode and RateSummary come from the arguments on first creation and from the
 * saved state after recreation. They go to CancellationRateDetailsPresenter, whose animator is
 * built over this fragment and reaches the views through state. Texts come from string resources
 * chosen by mode.
 */
package co.ralbelix.driver.presentation.components.fragments

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import androidx.annotation.StringRes
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.driver.R
import co.ralbelix.driver.domain.models.driver_earnings.rates.RateSummary
import co.ralbelix.driver.presentation.components.animators.CancellationRateDetailsAnimator
import co.ralbelix.driver.presentation.components.custom.BeatCircularProgressBar
import co.ralbelix.driver.presentation.presenters.CancellationRateDetailsPresenter
import co.ralbelix.driver.presentation.screens.CancellationRateDetailsScreen

/**
 * The cancellation twin of [FragmentAcceptanceRateDetails], on the same layout.
 */
class FragmentCancellationRateDetails : BaseFragment(), CancellationRateDetailsScreen {

    override fun getAppContext(): Context? = activity?.applicationContext
    override fun getScreenContext(): Context? = activity

    override fun contentView(): Int = R.layout.fragment_acceptance_rate_details

    private val progress: BeatCircularProgressBar by bind(R.id.acceptanceDetails_rateProgress)
    private val fraction: TaxibeatTextView by bind(R.id.acceptanceDetails_fractionText)
    private val rides: TaxibeatTextView by bind(R.id.acceptanceDetails_ridesValueText)
    private val message: TaxibeatTextView by bind(R.id.acceptanceDetails_messageText)

    private lateinit var mode: Mode
    /**
     * Built with the fragment, before any view exists; the animator receives this fragment itself.
     */
    private val presenter = CancellationRateDetailsPresenter(CancellationRateDetailsAnimator(this))

    override fun initialize() {
        // Without a mode argument the fragment shows the daily texts.
        mode = arguments?.getSerializable(MODE_ARGUMENT) as Mode? ?: Mode.DAILY
        // The ring starts fully transparent; nothing in this class raises its alpha again.
        progress.alpha = 0f
        presenter.apply {
            // A missing data argument gives an empty RateSummary rather than null.
            rate = arguments?.getSerializable(DATA_ARGUMENT) as RateSummary? ?: RateSummary()
        }.initialize()
    }

    override fun restore(savedInstanceState: Bundle) {
        val mode = savedInstanceState.getSerializable(MODE_ARGUMENT) as? Mode
        val rate = savedInstanceState.getSerializable(DATA_ARGUMENT) as? RateSummary
        // Only a bundle holding both values restores anything; otherwise mode and the presenter
        // are left untouched and restore() is not called.
        if (mode != null && rate != null) {
            this.mode = mode
            presenter.apply { this.rate = rate }.restore()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The same keys as the arguments, so restore reads the saved bundle exactly as initialize
        // reads the arguments.
        outState.putSerializable(MODE_ARGUMENT, mode)
        outState.putSerializable(DATA_ARGUMENT, presenter.rate)
    }

    override fun hideLoading() {}

    override fun showLoading() {}

    override fun showNoInternetError() {}

    override fun showSimpleError(error: Error?) {}

    override fun showPositiveRate(rate: Int, animated: Boolean) {
        // Rate 12 is inserted as "12%". With no context, such as after detach, the message is left
        // as it was.
        context?.let { message.text = it.getString(mode.positiveMessage, "$rate%") }
    }

    override fun showNegativeRate(rate: Int, animated: Boolean) {
        context?.let { message.text = it.getString(mode.negativeMessage, "$rate%") }
    }

    override fun showRides(cancelled: Int, total: Int) {
        // Only the cancelled count is bold: 3 of 40 gives "3/40", and the span 0..1 bolds the "3".
        rides.text = SpannableStringBuilder("$cancelled/$total").apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, cancelled.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * A new State on each read, wrapping this fragment's current views.
     */
    val state get() = FragmentAcceptanceRateDetails.State(progress, fraction, rides, message)

    /**
     * Each mode supplies its tab title and the positive and negative message strings.
     */
    enum class Mode(@StringRes val title: Int, @StringRes val positiveMessage: Int, @StringRes val negativeMessage: Int) {
        DAILY(R.string.statsTodayTabTitleKey, R.string.statsRatesCancellationTodayExplanationPositiveKey, R.string.statsRatesCancellationTodayExplanationNegativeKey),
        WEEKLY(R.string.statsThisWeekTabTitleKey, R.string.statsRatesCancellationThisWeekExplanationPositiveKey, R.string.statsRatesCancellationThisWeekExplanationNegativeKey)
    }

    companion object {
        const val MODE_ARGUMENT = "CancellationRateDetailsMode"
        const val DATA_ARGUMENT = "CancellationRateDetailsData"

        /**
         * Puts both values into the arguments that initialize reads.
         */
        fun newInstance(mode: Mode, rate: RateSummary) = FragmentCancellationRateDetails().apply {
            arguments = Bundle().apply {
                putSerializable(MODE_ARGUMENT, mode)
                putSerializable(DATA_ARGUMENT, rate)
            }
        }
    }
}
