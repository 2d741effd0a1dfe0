/*
 * Renders one incentive's progress block: a progress bar, a label with a bold leading part, a
 * description and a bonus-per-ride area, all inflated from R.layout.incentive_progress at
 * construction. initialize creates an IncentiveProgressPresenter and hands it this view as its
 * screen. The presenter then calls back into the ProgressScreen setters here to fill in text,
 * colors, backgrounds, visibility and accessibility ids. Checked and activated flags feed the
 * drawable state, so the layout's drawables can react to whether the incentive is still in
 * progress or active, and the checked flag survives saving and restoring instance state. Styled
 * text is built from spans, each placed by searching the formatted string for the piece it styles.
 */
package co.ralbelix.driver.presentation.components.custom.views.incentives.views

import android.content.Context
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import co.ralbelix.common.presentation.components.custom.TaxibeatProgressBar
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.common.presentation.utils.ColorUtil
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.custom.CustomTypefaceSpan
import co.ralbelix.driver.presentation.presenters.incentives.IncentiveProgressPresenter
import co.ralbelix.driver.presentation.screens.incentives.ProgressScreen

class ProgressView : LinearLayout, ProgressScreen, Checkable {

    /**
     * Created anew on every initialize call; nothing else in this view reads it.
     */
    private lateinit var presenter: IncentiveProgressPresenter
    /**
     * Extra state merged into the drawable state while the view is checked.
     */
    private val checkedStateSet = intArrayOf(android.R.attr.state_checked)
    /**
     * Backing flag for Checkable; it changes only through setChecked, so the drawable state stays
     * in step with it.
     */
    private var layoutChecked: Boolean = false

    private val progressBar: TaxibeatProgressBar by bind(R.id.progressBar)
    private val progressBarContainer: ViewGroup by bind(R.id.progressBarContainer)
    private val progressLabel: TaxibeatTextView by bind(R.id.progressLabel)
    private val progressLabelSuffix: TaxibeatTextView by bind(R.id.progressLabelSuffix)
    private val progressDescription: TaxibeatTextView by bind(R.id.progressDescription)
    private val bonusPerRideContainer: ViewGroup by bind(R.id.bprContainer)
    private val bonusPerRideTopLabel: TaxibeatTextView by bind(R.id.bprLabel)
    private val bonusPerRideAmountWon: TaxibeatTextView by bind(R.id.bprAmountWon)
    private val bonusPerRideRidesContainer: ViewGroup by bind(R.id.bprBottomContainer)
    private val bonusPerRideTimesCompleted: TaxibeatTextView by bind(R.id.bprRidesCompleted)

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun init() {
        // Attaches the inflated layout directly to this view, so its children (progressBar,
        // progressLabel and the rest) become children of this LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.incentive_progress, this, true)
    }

    override fun initialize(incentive: Incentive, index: Int, isTimeline: Boolean) {
        // The presenter gets this view as its screen, so both calls below drive the setters in
        // this class; progress views are set before the accessibility ids are filled in.
        presenter = IncentiveProgressPresenter()
        presenter.setProgressViews(incentive, this, isTimeline)
        presenter.populateAccessibilityIds(incentive, this, index, isTimeline)
    }

    override fun setProgressLabelTextColor(@AttrRes colorAttr: Int, @ColorRes color: Int) {
        // A non-zero attribute wins and is resolved against the theme through ColorUtil, with
        // R.color.navy100 passed along; zero means no attribute was given, so the plain color
        // resource is used.
        val colorValue = if (colorAttr != 0) {
            ColorUtil.getStyleAttributeColorValue(context, colorAttr, R.color.navy100)
        } else {
            ContextCompat.getColor(context, color)
        }
        // The label and its suffix always share one color.
        progressLabel.setTextColor(colorValue)
        progressLabelSuffix.setTextColor(colorValue)
    }

    override fun setProgressDescriptionTextColor(@ColorRes color: Int) {
        // Loaded as a color state list, so a selector resource can change the description color
        // with the view's drawable state.
        progressDescription.setTextColor(ContextCompat.getColorStateList(context, color))
    }

    override fun setProgressBarBackground(@DrawableRes background: Int) {
        progressBar.setProgressBackgroundDrawable(background)
    }

    override fun isChecked(): Boolean {
        return layoutChecked
    }

    override fun toggle() {
        setChecked(!layoutChecked)
    }

    override fun setChecked(checked: Boolean) {
        // Equal values are skipped, so the drawable state is not rebuilt needlessly; toggle and
        // restore both go through this check.
        if (layoutChecked != checked) {
            layoutChecked = checked
            refreshDrawableState()
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Asks for one extra slot so state_checked can be merged in without growing the array.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, checkedStateSet)
        }
        return drawableState
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        // Wraps the superclass state and adds the checked flag, so restore can bring back the
        // in-progress look.
        val savedState = CheckedSavedState(superState)
        savedState.checked = layoutChecked
        return savedState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any other state type, including null, goes to the superclass untouched; when the wrapper
        // matches, the superclass gets the unwrapped superState, not the wrapper.
        val savedState = state as? CheckedSavedState
        if (savedState != null) {
            super.onRestoreInstanceState(savedState.superState)
            setChecked(savedState.checked)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun setIsActive(isActive: Boolean) {
        // Sets the activated state, which selectors in the layout's drawables can match.
        isActivated = isActive
    }

    override fun setStillInProgress(checked: Boolean) {
        // Reuses the Checkable flag, so being still in progress shows up as state_checked in the
        // drawable state.
        isChecked = checked
    }

    override fun setContainerBackground(@DrawableRes background: Int) {
        setBackground(ContextCompat.getDrawable(context, background))
    }

    override fun setProgressContainerVisibility(visible: Boolean) {
        // Shows or hides this whole view, not one of its children.
        setVisibility(this, visible)
    }

    override fun setProgressBarContainerVisibility(visible: Boolean) {
        setVisibility(progressBarContainer, visible)
    }

    override fun setBonusPerRideContainerVisibility(visible: Boolean) {
        setVisibility(bonusPerRideContainer, visible)
    }

    override fun setProgressAmount(progress: Float) {
        progressBar.progress = progress
    }

    override fun setBonusPerRideTopLabelText(text: String) {
        bonusPerRideTopLabel.text = text
    }

    override fun setBonusPerRideTopLabelAccId(accId: String) {
        bonusPerRideTopLabel.contentDescription = accId
    }

    override fun setBonusPerRideAmountWonAccessibilityId(accId: String) {
        bonusPerRideAmountWon.contentDescription = accId
    }

    override fun setBonusPerRideAmountWonVisibility(visible: Boolean) {
        setVisibility(bonusPerRideAmountWon, visible)
    }

    override fun setBonusPerRideAmountWon(amountWon: String) {
        bonusPerRideAmountWon.text = amountWon
    }

    override fun setBonusPerRideTimesCompletedVisibility(visible: Boolean) {
        setVisibility(bonusPerRideRidesContainer, visible)
    }

    override fun setBonusPerRideTopLabelTextColor(@AttrRes colorAttr: Int) {
        // Unlike setProgressLabelTextColor, there is no plain-color branch; the value always goes
        // through ColorUtil.
        val colorValue = ColorUtil.getStyleAttributeColorValue(
            context,
            colorAttr,
            R.color.navy100
        )
        bonusPerRideTopLabel.setTextColor(colorValue)
    }

    override fun setBonusPerRideTopLabelMarginTop(@DimenRes marginTop: Int) {
        // Converts the dimension resource to whole pixels, then replaces only the top margin and
        // keeps the other three; the cast requires the label's layout params to be
        // MarginLayoutParams.
        val margin = resources.getDimensionPixelSize(marginTop)
        (bonusPerRideTopLabel.layoutParams as MarginLayoutParams).run {
            setMargins(leftMargin, margin, rightMargin, bottomMargin)
        }
    }

    override fun setBonusPerRideTimesCompleted(completedLabel: String, timesCompleted: Int) {
        val typeface = ResourcesCompat.getFont(context, R.font.gt_pressura_bold)
        val spannableStringBuilder = SpannableStringBuilder()

        // A single span covers only the digits; the bold typeface is looked up again on each call.
        val typefaceSpan =
            CustomTypefaceSpan("", typeface)

        spannableStringBuilder.apply {
            // Example: 4 and "rides" give "4 rides" with the span on 0 to 1, so only the number is
            // bold; because the span is INCLUSIVE_EXCLUSIVE, text appended after it stays outside
            // it.
            val start = length
            append(timesCompleted.toString())
            setSpan(typefaceSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            // append returns the builder itself, so the whole styled string becomes the text.
            bonusPerRideTimesCompleted.text = append(" ").append(completedLabel)
        }
    }

    override fun setBonusPerRideTimesCompletedAccId(accId: String) {
        bonusPerRideTimesCompleted.contentDescription = accId
    }

    override fun setProgressLabel(text: String, delimiter: Char) {
        val descriptionSpan: Spannable = SpannableString.valueOf(text)
        val delimiterIndex = text.indexOf(delimiter)

        // Bold runs from index 0 up to, but not including, the delimiter, because endInclusive is
        // passed as setSpan's exclusive end; for example "3/5" with '/' gives index 1, so only "3"
        // is bold.
        IntRange(0, delimiterIndex).apply {
            descriptionSpan.setSpan(
                CustomTypefaceSpan(
                    "",
                    ResourcesCompat.getFont(context, R.font.gt_pressura_bold)
                ), start, endInclusive, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        progressLabel.text = descriptionSpan
    }

    override fun setProgressDescriptionVisibility(visible: Boolean) {
        setVisibility(progressDescription, visible)
    }

    override fun setProgressDescriptionText(
        timesText: String,
        earnedSoFarFormatted: String,
        @AttrRes textColor: Int
    ) {
        val desc = context.getString(
            R.string.streakCompletedMessageKey,
            timesText,
            earnedSoFarFormatted
        )
        // Each span is placed at the first match of its argument in the formatted message.
        val timesTextIndex = desc.indexOf(timesText)
        val earnedSoFarIndex = desc.indexOf(earnedSoFarFormatted)
        val typeface = ResourcesCompat.getFont(context, R.font.gt_pressura_bold)
        // The span color comes from the theme attribute through ColorUtil, with R.color.navy75
        // passed along.
        val spanColor = ColorUtil.getStyleAttributeColorValue(
            context,
            textColor,
            R.color.navy75
        )
        val descriptionSpan: Spannable = SpannableString.valueOf(desc)
        // Index plus length, used as setSpan's exclusive end, covers exactly the inserted text; an
        // amount of length 3 found at 20 spans 20 to 23. The earned amount is both bold and
        // colored, while the times text is only colored.
        IntRange(earnedSoFarIndex, earnedSoFarIndex + earnedSoFarFormatted.length).let {
            descriptionSpan.setSpan(
                CustomTypefaceSpan("", typeface), it.start, it.endInclusive,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        IntRange(earnedSoFarIndex, earnedSoFarIndex + earnedSoFarFormatted.length).let {
            descriptionSpan.setSpan(
                ForegroundColorSpan(spanColor),
                it.start,
                it.endInclusive,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        IntRange(timesTextIndex, timesTextIndex + timesText.length).let {
            descriptionSpan.setSpan(
                ForegroundColorSpan(spanColor),
                it.start,
                it.endInclusive,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        progressDescription.text = descriptionSpan
    }

    override fun setProgressDescriptionBackground(@DrawableRes background: Int) {
        // Applied to the progress bar container, not to the description view.
        progressBarContainer.background = ContextCompat.getDrawable(context, background)
    }

    override fun setProgressLabelAccessibilityId(accId: String) {
        progressLabel.contentDescription = accId
    }

    override fun setProgressDescriptionTextStillInProgress(
        moreRidesText: String,
        nextMilestone: String,
        @AttrRes textColor: Int
    ) {
        val suffix = context.getString(R.string.activeUntilNextKey)
        // The milestone is wrapped in its own phrase first, and that whole phrase is what gets
        // bold and colored below.
        val earnMore = context.getString(R.string.earnStreakKey, nextMilestone)
        val desc = context.getString(
            R.string.streakCompletedInProgressMessageKey,
            moreRidesText,
            earnMore,
            suffix
        )
        val moreRidesIndex = desc.indexOf(moreRidesText)
        val indexMilestone = desc.indexOf(earnMore)
        val suffixIndex = desc.indexOf(suffix)
        val spanColor = ColorUtil.getStyleAttributeColorValue(
            context,
            textColor,
            R.color.navy75
        )
        val typeface = ResourcesCompat.getFont(context, R.font.gt_pressura_bold)

        val descriptionSpan: Spannable = SpannableString.valueOf(desc)
        // The rides text and the suffix are only colored; each span ends at index plus length,
        // exclusive.
        IntRange(moreRidesIndex, moreRidesIndex + moreRidesText.length).let {
            descriptionSpan.setSpan(
                ForegroundColorSpan(spanColor),
                it.start,
                it.endInclusive,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        IntRange(indexMilestone, indexMilestone + earnMore.length).let {
            descriptionSpan.setSpan(
                ForegroundColorSpan(spanColor),
                it.start,
                it.endInclusive,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        IntRange(indexMilestone, indexMilestone + earnMore.length).let {
            descriptionSpan.setSpan(
                CustomTypefaceSpan("", typeface), it.start, it.endInclusive,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        IntRange(suffixIndex, suffixIndex + suffix.length).let {
            descriptionSpan.setSpan(
                ForegroundColorSpan(spanColor),
                it.start,
                it.endInclusive,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        progressDescription.text = descriptionSpan
    }

    private fun setVisibility(view: View, visible: Boolean) {
        // Uses GONE rather than INVISIBLE, so hidden parts take no layout space.
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
