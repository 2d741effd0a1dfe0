/*
 * Shows the details of one incentive and leaves every display decision to DetailsPresenter. The
 * presenter calls back through the DetailsScreen methods to fill text, toggle visibility and apply
 * colors. The Incentive comes from getCallingIntent as a serializable extra or, after recreation,
 * from the saved Bundle under the same key. It is handed to the presenter's initialize right after
 * the layout is inflated. Back, zone, terms and how-it-works taps are passed to the presenter,
 * which saves its state in onSaveInstanceState and is destroyed in onDestroy.
 */
package co.ralbelix.driver.presentation.components.activities.incentives

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView

import androidx.annotation.DrawableRes
import androidx.annotation.VisibleForTesting
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.custom.CustomToolbar
import co.ralbelix.common.presentation.components.custom.OnSingleClickListener
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.utils.ColorUtil
import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.Dialogs
import co.ralbelix.driver.presentation.components.activities.TBActivity
import co.ralbelix.driver.presentation.components.custom.CustomTypefaceSpan
import co.ralbelix.driver.presentation.components.custom.views.incentives.views.IncentiveRatesView
import co.ralbelix.driver.presentation.components.custom.views.incentives.views.IncentiveRatesViewState
import co.ralbelix.driver.presentation.components.custom.views.incentives.views.ProgressView
import co.ralbelix.driver.presentation.presenters.incentives.DetailsPresenter
import co.ralbelix.driver.presentation.screens.incentives.DetailsScreen
import co.ralbelix.driver.presentation.utils.bind

class DetailsActivity : TBActivity(), DetailsScreen {

    /**
     * Assigned only in initializePresenter during onCreate. The listeners, the lifecycle overrides
     * and getCurrentPresenter all read it, so none of them may run before that call has finished.
     */
    private lateinit var presenter: DetailsPresenter

    /**
     * Each view is looked up by id in activity_incentive_details through the bind delegate, so the
     * views are only usable once setContentView has run.
     */
    private val headerTitle: TaxibeatTextView by bind(R.id.headerTitle)
    private val headerSubTitle: TaxibeatTextView by bind(R.id.headerSubTitle)
    private val headerAmount: TaxibeatTextView by bind(R.id.headerAmount)
    private val badgeContainer: ViewGroup by bind(R.id.badgeContainer)
    private val badgeLabel: TaxibeatTextView by bind(R.id.badgeLabel)
    private val badgeIcon: ImageView by bind(R.id.badgeIcon)
    private val progressHeader: TaxibeatTextView by bind(R.id.progressHeader)
    private val progressContainer: ProgressView by bind(R.id.progressContainer)
    private val scrollContainer: ScrollView by bind(R.id.scroll_container)

    // conditions
    private val iconDrive: ImageView by bind(R.id.iconDrive)
    private val descriptionDrive: TaxibeatTextView by bind(R.id.descriptionDrive)
    private val iconAvoid: ImageView by bind(R.id.iconAvoid)
    private val descriptionAvoid: TaxibeatTextView by bind(R.id.descriptionAvoid)
    private val descriptionZone: TaxibeatTextView by bind(R.id.descriptionZone)
    private val iconCheckMark: ImageView by bind(R.id.iv_check)
    private val descriptionCheck: TaxibeatTextView by bind(R.id.tv_description_check)

    private val zoneButton: ViewGroup by bind(R.id.zoneButton)
    private val termsButton: ViewGroup by bind(R.id.terms_button)
    private val zoneLabel: TaxibeatTextView by bind(R.id.zone_label)

    // money howItWorks
    private val howItWorksHeader: ViewGroup by bind(R.id.how_it_works_header)
    private val howItWorksChevron: ImageView by bind(R.id.how_it_works_chevron)
    private val howItWorksContentsGroup: Group by bind(R.id.how_it_works_contents_group)
    private val howItWorksIncentiveTitle: TaxibeatTextView by bind(R.id.how_it_works_incentive_title)
    private val howItWorksIncentiveDescription: TaxibeatTextView by bind(R.id.how_it_works_incentive_description)
    private val howItWorksBonusDescription: TaxibeatTextView by bind(R.id.bonus_description)
    private val headerContainer: ConstraintLayout by bind(R.id.headerContainer)

    // Toolbar
    private val toolbar: CustomToolbar by bind(R.id.toolbar)
    private val headerSeparator: View by bind(R.id.headerBottomSeparator)

    // rates
    private val acceptanceRate: IncentiveRatesView by bind(R.id.rv_acceptance_rate)
    private val cancellationRate: IncentiveRatesView by bind(R.id.rv_cancellation_rate)

    /*
     *
     * Zone button click listener
     *
     */
    private val zoneClickListener = object : OnSingleClickListener() {
        // Only forwards the tap; the presenter decides what the zones button opens.
        override fun onSingleClick(v: View?) {
            presenter.onZonesButtonClicked()
        }
    }
    /*
     *
     * Terms button click listener
     *
     */
    private val termsClickListener = object : OnSingleClickListener() {
        override fun onSingleClick(v: View?) {
            presenter.onTermsButtonClicked()
        }
    }

    /**
     * The key names both the launch extra and the saved-state entry, so initializePresenter reads
     * either source the same way.
     */
    companion object {
        @VisibleForTesting
        const val EXTRA_INCENTIVE = "incentive"

        @JvmStatic
        fun getCallingIntent(context: Context, incentive: Incentive): Intent {
            // The Incentive is stored as a Serializable extra, matching the getSerializableExtra
            // read in initializePresenter; a launcher must use this builder or the same key.
            val intent = Intent(context, DetailsActivity::class.java)
            intent.putExtra(EXTRA_INCENTIVE, incentive)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_incentive_details)
        // Runs after setContentView so that any screen call the presenter makes during initialize
        // finds the inflated views.
        initializePresenter(intent, savedInstanceState)
    }

    private fun initializePresenter(intent: Intent, savedState: Bundle?) {
        // Saved state wins over the launch intent, so a recreated activity resumes with what
        // presenter.saveState wrote rather than the original extra. The non-null cast throws if
        // neither source holds an Incentive under EXTRA_INCENTIVE.
        val incentive = if (savedState != null) {
            savedState.getSerializable(EXTRA_INCENTIVE) as Incentive
        } else {
            intent.getSerializableExtra(EXTRA_INCENTIVE) as Incentive
        }

        presenter = DetailsPresenter(this)
        presenter.initialize(incentive)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter writes its own entry under EXTRA_INCENTIVE, after super has filled in the
        // framework state.
        presenter.saveState(outState, EXTRA_INCENTIVE)
    }

    /* Details Screen implementation */


    override fun initializeViews(incentive: Incentive) {
        // The toolbar's back arrow closes the screen with the same slide-out exit that
        // onBackPressed uses for the system back button.
        toolbar.setLeftActionClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
                overridePendingTransition(0, R.anim.slide_out_to_right)
            }
        })
        // The presenter is told whether the section is expanded right now. Showing or hiding it,
        // rotating the chevron and changing the background are left to its calls back into this
        // screen.
        howItWorksHeader.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // When Clicked, we want inverse of visibility
                presenter.onHowItWorksClicked(howItWorksContentsGroup.visibility == View.VISIBLE)
            }
        })
        zoneButton.setOnClickListener(zoneClickListener)
        termsButton.setOnClickListener(termsClickListener)
        progressContainer.initialize(incentive, 0, false)
    }

    /**
     * Uses the same color attribute and color resource as showHeaderBackground, so the toolbar
     * matches the header area.
     */
    override fun setToolbarStillInProgressBackground() {
        toolbar.setToolbarBackgroundColor(ColorUtil.getStyleAttributeColorValue(this,
            R.attr.col_navy5_to_navy100, R.color.navy5))
    }

    override fun showProgressHeader() {
        progressHeader.visibility = View.VISIBLE
    }

    override fun setSeparatorColorForStillInProgress() {
        headerSeparator.setBackgroundColor(ColorUtil.
                getStyleAttributeColorValue(this,
                        R.attr.col_navy5_to_navy75, R.color.navy10))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // overridePendingTransition must follow the finish done inside super to replace the
        // default exit animation; the 0 gives the screen underneath no enter animation.
        overridePendingTransition(0, R.anim.slide_out_to_right)
    }

    override fun showTermsButton() {
        termsButton.visibility = View.VISIBLE
    }

    override fun hideTermsButton() {
        termsButton.visibility = View.GONE
    }

    override fun setMonetaryAmount(amount: String) {
        headerAmount.text = amount
    }

    override fun setMonetaryAmountActivated() {
        // Only the activated flag changes; any visual difference comes from state-dependent
        // drawables or colors on the amount view, and the deactivated setter below reverses it.
        headerAmount.isActivated = true
    }

    override fun setMonetaryAmountDeactivated() {
        headerAmount.isActivated = false
    }

    override fun showHowItWorksContents() {
        howItWorksContentsGroup.visibility = View.VISIBLE
        // The scroll is posted with a 400 ms delay so that the newly visible group has been laid
        // out before fullScroll jumps to the bottom. Scrolling at once would still measure the
        // old, shorter content.
        scrollContainer.postDelayed(object : Runnable {
            override fun run() {
                scrollContainer.fullScroll(View.FOCUS_DOWN)
            }

        }, 400)
    }

    override fun hideHowItWorksContents() {
        howItWorksContentsGroup.visibility = View.GONE
    }

    override fun setHowItWorksChevronRotation(degrees: Float) {
        howItWorksChevron.rotation = degrees
    }

    /**
     * background is a drawable resource id, resolved with this activity as the context.
     */
    override fun setHowItWorksBackground(background: Int) {
        howItWorksHeader.background = ContextCompat.getDrawable(this, background)
    }

    /**
     * A non-null subtext must occur inside text, because its first occurrence decides which
     * characters get the bold font and the mint color. A null subtext shows the plain text.
     */
    override fun setHeaderActiveTitle(text: String, subtext: String?) {
        // style the subtext part in bold and mint when present
        val formatted: CharSequence = subtext?.let {
            // Example: text "Earn 20 € bonus" with subtext "20 €" gives start 5, so both spans
            // cover indices 5 to 9 and the rest stays unstyled.
            val start = text.indexOf(it)
            val ssb: SpannableStringBuilder = SpannableStringBuilder(text)
            ssb.setSpan(CustomTypefaceSpan("", ResourcesCompat.getFont(this, R.font.gt_pressura_bold)),
                    start,
                    start + it.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.mint100)),
                    start,
                    start + it.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            ssb
        } ?: text

        headerTitle.setText(formatted)
    }

    override fun setHeaderActiveSubtitle(text: String) {
        headerSubTitle.text = text
    }

    /**
     * The whole title gets the bold font with no color change, unlike the active title, which
     * styles only its subtext.
     */
    override fun setHeaderUpcomingTitle(text: String) {

        val notActivatedFont = ResourcesCompat.getFont(this, R.font.gt_pressura_bold)

        val ssbTitle = SpannableStringBuilder(text)
        ssbTitle.setSpan(CustomTypefaceSpan("", notActivatedFont),
                0,
                text.length ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        headerTitle.text = ssbTitle
    }

    /**
     * Splits text into a prefix colored navy50 and the subtext in a theme color; anything after
     * the subtext keeps the view's default color. subtext must occur in text.
     */
    override fun setHeaderUpcomingSubTitle(text: String, subtext: String) {

        val notActivatedColor = ContextCompat.getColor(this, R.color.navy50)

        val inProgressColor = ColorUtil.getStyleAttributeColorValue(this, R.attr.col_navy75_to_navy10, R.color.navy75)

        // Example: text "Starts in 2 days" with subtext "2 days" gives start 10, so indices 0 to
        // 10 get navy50 and indices 10 to 16 get the in-progress color.
        val start = text.indexOf(subtext)
        val ssbSubTitle = SpannableStringBuilder(text)
        ssbSubTitle.setSpan(ForegroundColorSpan(notActivatedColor),
                0,
                start,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssbSubTitle.setSpan(ForegroundColorSpan(inProgressColor),
                start,
                start + subtext.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        headerSubTitle.text = ssbSubTitle


    }

    override fun showHeaderBackground() {
        headerContainer.setBackgroundColor(ColorUtil.getStyleAttributeColorValue(this,
                R.attr.col_navy5_to_navy100, R.color.navy5))
    }

    override fun setEarningBonusDescription(description: String) {
        howItWorksBonusDescription.text = description
    }

    override fun hideSubTitle() {
        headerSubTitle.visibility = View.GONE
    }

    /**
     * Sets only the activated flag; any change in look comes from state-dependent drawables or
     * colors on the container.
     */
    override fun setBadgeActivated() {
        badgeContainer.isActivated = true
    }

    /**
     * Replaces the container background with a selector drawable; a later isActivated change from
     * setBadgeActivated applies to that drawable.
     */
    override fun setBadgeForStillInProgress() {
        // set drawable for badge container
        badgeContainer.setBackgroundResource(R.drawable.bg_badge_details_in_progress_selector)
    }

    /**
     * The presenter is destroyed after the activity's own teardown; a new one is created only by
     * the next onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    override fun setBadgeLabel(label: String) {
        badgeLabel.text = label
    }

    override fun setBadgeTextColorForStillInProgress() {
        val textColor = ColorUtil.getStyleAttributeColorValue(this,
                R.attr.col_navy75_to_navy100, R.color.navy75)
        badgeLabel.setTextColor(textColor)
        // The same resolved color drives the label text and, through SRC_ATOP, the icon tint, so
        // both change together.
        badgeIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)
    }

    override fun setBadgeIcon(@DrawableRes icon: Int) {
        badgeIcon.setImageResource(icon)
    }

    override fun showDriveRequirements() {
        iconDrive.visibility = View.VISIBLE
        descriptionDrive.visibility = View.VISIBLE
    }

    /**
     * rides is found in completeXRides by its decimal text, and everything from there to the end
     * of completeXRides gets the bold font and the theme color. Example: rides 15 in "Complete 15
     * rides" gives index 9, with spans from 9 to 17.
     */
    override fun setDriveDescriptionText(rides: Int, completeXRides: String, stayOnline: String?) {
        // indexOf takes the first match, so the number must appear in the sentence, and the same
        // digits appearing earlier would move the styled start to them.
        val numOfTripsIndex = completeXRides.indexOf(rides.toString())
        val notActivatedFont = ResourcesCompat.getFont(this, R.font.gt_pressura_bold)
        val inProgressColor = ColorUtil.getStyleAttributeColorValue(this, R.attr.col_navy75_to_navy10, R.color.navy75)
        val spannable = SpannableStringBuilder(completeXRides)
        spannable.setSpan(CustomTypefaceSpan("", notActivatedFont),
                numOfTripsIndex ,
                completeXRides.length ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(inProgressColor),
                numOfTripsIndex ,
                completeXRides.length ,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // stayOnline is appended after the spans are set. EXCLUSIVE_EXCLUSIVE spans do not grow
        // over text added at their end, so the appended part stays unstyled.
        stayOnline?.let {
            spannable.append(it)
        }
        descriptionDrive.text = spannable
    }

    /**
     * Styles only lastPart, at its first occurrence in wholeSentence. The color call passes navy50
     * as its color resource where the other description setters pass navy75.
     */
    override fun setDriveDescriptionTextBpr(wholeSentence: String, lastPart: String) {
        val startIndex = wholeSentence.indexOf(lastPart)
        val textColor = ColorUtil.getStyleAttributeColorValue(this,
                R.attr.col_navy75_to_navy10, R.color.navy50)
        val fgspan = ForegroundColorSpan(textColor)
        val notActivatedFont = ResourcesCompat.getFont(this, R.font.gt_pressura_bold)
        // A SpannableString's text cannot change, so the INCLUSIVE_EXCLUSIVE flag here behaves the
        // same as the exclusive flags used elsewhere.
        val spannable = SpannableString.valueOf(wholeSentence)
        spannable.setSpan(CustomTypefaceSpan("", notActivatedFont),
                startIndex,
                startIndex + lastPart.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(fgspan,
                startIndex,
                startIndex + lastPart.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        descriptionDrive.text = spannable

    }

    override fun showAvoidConditions() {
        iconAvoid.visibility = View.VISIBLE
        descriptionAvoid.visibility = View.VISIBLE
    }

    override fun showCheckConditions() {
        iconCheckMark.visibility = View.VISIBLE
        descriptionCheck.visibility = View.VISIBLE
    }

    override fun hideAvoidConditions() {
        iconAvoid.visibility = View.GONE
        descriptionAvoid.visibility = View.GONE
    }

    override fun setAvoidDescriptionText(text: String, subTextToStyle: String) {
        val startIndex = text.indexOf(subTextToStyle)
        val notActivatedFont = ResourcesCompat.getFont(this, R.font.gt_pressura_bold)
        val inProgressColor = ColorUtil.getStyleAttributeColorValue(this, R.attr.col_navy75_to_navy10, R.color.navy75)
        // The range's last value is start plus length, and setSpan treats it as an exclusive end,
        // so the spans cover exactly the subtext. Example: "Avoid cancelling rides" with
        // "cancelling" gives 6..16, styling indices 6 to 15.
        val range = IntRange(startIndex, startIndex + subTextToStyle.length)
        val spannable = SpannableString.valueOf(text)
        spannable.setSpan(ForegroundColorSpan(inProgressColor), range.first, range.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(CustomTypefaceSpan("", notActivatedFont), range.first, range.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        descriptionAvoid.text = spannable
    }

    /**
     * Applies the same styling as setAvoidDescriptionText to the check row. The two spans are set
     * in the opposite order, but they cover the same range, so the result is the same.
     */
    override fun setCheckDescriptionText(text: String, subTextToStyle: String) {
        val startIndex = text.indexOf(subTextToStyle)
        val notActivatedFont = ResourcesCompat.getFont(this, R.font.gt_pressura_bold)
        val inProgressColor = ColorUtil.getStyleAttributeColorValue(this, R.attr.col_navy75_to_navy10, R.color.navy75)
        val spannable = SpannableString.valueOf(text)
        val range = IntRange(startIndex, startIndex + subTextToStyle.length)
        spannable.setSpan(CustomTypefaceSpan("", notActivatedFont), range.first, range.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(ForegroundColorSpan(inProgressColor), range.first, range.last, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

        descriptionCheck.text = spannable
    }

    override fun setZoneDescriptionText(description: String) {
        descriptionZone.text = description
    }

    override fun setZoneNames(zoneText: String) {
        zoneLabel.text = zoneText
    }

    override fun setHowItWorksIncentiveTitleSubtitle(title: String, subtitle: String) {
        howItWorksIncentiveTitle.text = title
        howItWorksIncentiveDescription.text = subtitle
    }

    /**
     * Neither rate view is hidden again here; once shown, it stays visible and is filled from the
     * given state.
     */
    override fun showAcceptanceRate(ratesViewState: IncentiveRatesViewState) {
        acceptanceRate.visibility = View.VISIBLE
        acceptanceRate.initialize(ratesViewState)
    }

    override fun showCancellationRate(ratesViewState: IncentiveRatesViewState) {
        cancellationRate.visibility = View.VISIBLE
        cancellationRate.initialize(ratesViewState)
    }

    /**
     * Returns the lateinit presenter, so it throws if called before onCreate has run
     * initializePresenter.
     */
    override fun getCurrentPresenter(): Presenter {
        return presenter
    }

    /**
     * Returns the application context, which lives as long as the process, whereas
     * getScreenContext returns this activity.
     */
    override fun getAppContext(): Context {
        return applicationContext
    }

    override fun getScreenContext(): Context {
        return this
    }

    /**
     * Loading calls from the presenter have no visible effect on this screen; hideLoading matches
     * this.
     */
    override fun showLoading() {

    }

    override fun hideLoading() {

    }

    /**
     * Errors are shown as a dialog attached to this activity, using only the error's message.
     */
    override fun showSimpleError(error: Error) {
        Dialogs.showErrorDialog(this, error.message)
    }

    override fun showNoInternetError() {
        Dialogs.simpleNoInternet(this)
    }

}
