/*
 * Shows a driver's acceptance rate for either today or this week. A Mode and a RateSummary come
 * from the fragment arguments, or from saved state after recreation. The RateSummary is handed to
 * a presenter that is built around an animator, and the animator holds this fragment. The show
 * methods turn rates and ride counts into the message and rides texts. The chosen Mode decides
 * which string resources are used.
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
import co.ralbelix.driver.presentation.components.animators.AcceptanceRateDetailsAnimator
import co.ralbelix.driver.presentation.components.custom.BeatCircularProgressBar
import co.ralbelix.driver.presentation.presenters.AcceptanceRateDetailsPresenter
import co.ralbelix.driver.presentation.screens.AcceptanceRateDetailsScreen

class FragmentAcceptanceRateDetails : BaseFragment(), AcceptanceRateDetailsScreen {

    //Variables
    override fun getAppContext(): Context? = activity?.applicationContext
    override fun getScreenContext(): Context? = activity

    override fun contentView(): Int = R.layout.fragment_acceptance_rate_details

    private val progress: BeatCircularProgressBar by bind(R.id.acceptanceDetails_rateProgress)
    private val fraction: TaxibeatTextView by bind(R.id.acceptanceDetails_fractionText)
    private val rides: TaxibeatTextView by bind(R.id.acceptanceDetails_ridesValueText)
    private val message: TaxibeatTextView by bind(R.id.acceptanceDetails_messageText)

    private lateinit var mode: Mode
    /**
     * Both objects are created with the fragment instance, before any view is bound, so they must
     * not touch the views at construction time.
     */
    private val animator: AcceptanceRateDetailsAnimator = AcceptanceRateDetailsAnimator(this)
    private val presenter: AcceptanceRateDetailsPresenter = AcceptanceRateDetailsPresenter(animator)

    //Base
    override fun initialize() {
        initViews()
        // initViews runs first so the lateinit mode is set before the presenter starts, because
        // the show methods read mode.
        initPresenter()
    }

    override fun hideLoading() {}

    override fun showLoading() {}

    override fun showNoInternetError() {}

    override fun showSimpleError(error: Error?) {}
    /**
     * Writes under the same keys used for the arguments, so restore can read the values back the
     * same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(MODE_ARGUMENT, mode)
        outState.putSerializable(DATA_ARGUMENT, presenter.rate)
    }

    override fun restore(savedInstanceState: Bundle) {
        val mode = savedInstanceState.getSerializable(MODE_ARGUMENT) as? Mode
        val rate = savedInstanceState.getSerializable(DATA_ARGUMENT) as? RateSummary
        // If either value is missing or of the wrong type, nothing is applied and the presenter's
        // restore is not called.
        if (mode != null && rate != null) {
            this.mode = mode
            presenter.apply {
                this.rate = rate
            }.restore()
        }
    }

    //Methods
    private fun initViews() {
        // A missing mode argument falls back to DAILY.
        mode = arguments?.getSerializable(MODE_ARGUMENT) as Mode? ?: Mode.DAILY
        // The progress bar starts fully transparent.
        progress.alpha = 0f
    }

    private fun initPresenter() {
        presenter.apply {
            // Without a rate argument, the presenter starts from an empty RateSummary.
            rate = arguments?.getSerializable(DATA_ARGUMENT) as RateSummary? ?: RateSummary()
        }.initialize()
    }

    override fun showPositiveRate(rate: Int, animated: Boolean) {
        context?.let {
            // A rate of 85 becomes "85%", which is inserted into the mode's positive string;
            // nothing is shown while the fragment has no context.
            message.text = it.getString(mode.positiveMessage, rate.toString() + "%")
        }
    }

    override fun showNegativeRate(rate: Int, animated: Boolean) {
        context?.let {
            message.text = it.getString(mode.negativeMessage, rate.toString() + "%")
        }
    }

    override fun showRides(accepted: Int, total: Int) {
        rides.text = SpannableStringBuilder("$accepted/$total").apply {
            // Only the accepted count is bold: for 12 of 20 the text is "12/20", and the span
            // covers indices 0 to 2, which is "12".
            setSpan(StyleSpan(Typeface.BOLD), 0, accepted.toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Each read builds a new State that bundles the four bound views.
     */
    val state get() = State(
            progress = progress,
            fraction = fraction,
            rides = rides,
            message = message
    )

    //Inner
    data class State(
            val progress: BeatCircularProgressBar,
            val fraction: TaxibeatTextView,
            val rides: TaxibeatTextView,
            val message: TaxibeatTextView)

    /**
     * Each mode supplies a tab title plus the positive and negative explanation strings.
     */
    enum class Mode(@StringRes val title: Int, @StringRes val positiveMessage: Int, @StringRes val negativeMessage: Int) {
        DAILY(R.string.statsTodayTabTitleKey, R.string.statsRatesAcceptanceTodayExplanationPositiveKey, R.string.statsRatesAcceptanceTodayExplanationNegativeKey),
        WEEKLY(R.string.statsThisWeekTabTitleKey, R.string.statsRatesAcceptanceThisWeekExplanationPositiveKey, R.string.statsRatesAcceptanceThisWeekExplanationNegativeKey)
    }

    companion object {

        /**
         * These keys are shared by the argument bundle and the saved-state bundle.
         */
        const val MODE_ARGUMENT = "AcceptanceRateDetailsMode"
        const val DATA_ARGUMENT = "AcceptanceRateDetailsData"

        /**
         * JvmOverloads generates the default-argument overloads for Java callers; a null rate
         * stores no data key, which leads to the empty RateSummary fallback.
         */
        @JvmOverloads
        fun newInstance(mode: Mode = Mode.DAILY, rate: RateSummary? = null): FragmentAcceptanceRateDetails = FragmentAcceptanceRateDetails().apply {
            arguments = Bundle().apply {
                putSerializable(MODE_ARGUMENT, mode)
                rate?.let { putSerializable(DATA_ARGUMENT, it) }
            }
        }
    }
}
