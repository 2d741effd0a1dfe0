/*
 * A custom ConstraintLayout that draws one incentive card by inflating its layout and filling the
 * child views through the CardScreen setters a caller invokes. The text setters build Spannables
 * that bold, and in some cases recolor, the first match of a substring found with indexOf. Taps on
 * the card container or the ends-in label go through one shared listener to the caller's callback,
 * along with the incentive stored by setIncentive. The checked flag lives in layoutChecked, shows
 * up as the state_checked drawable state, and is kept across instance state save and restore.
 */
package co.ralbelix.driver.presentation.components.custom.views.incentives.views

import android.content.Context
import android.graphics.Typeface
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Checkable
import android.widget.ImageView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import co.ralbelix.common.presentation.components.custom.OnSingleClickListener
import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.common.presentation.utils.ColorUtil
import co.ralbelix.common.presentation.utils.bind
import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.custom.CustomTypefaceSpan
import co.ralbelix.driver.presentation.screens.incentives.CardScreen

class IncentiveView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, styleAttribute: Int = 0) : ConstraintLayout(context, attributeSet, styleAttribute), CardScreen, Checkable {
    init {
        // Inflating in init with attachToRoot true makes the layout's children children of this
        // view, so the ids passed to bind below refer to views inside this card.
        LayoutInflater.from(context).inflate(R.layout.incentive_view, this, true)
    }

    private val sideLineTop by bind<View>(R.id.sideLineTop)
    private val dot by bind<View>(R.id.dot)
    private val sideLineBottom by bind<View>(R.id.sideLineBottom)

    private val amount by bind<TaxibeatTextView>(R.id.amount)

    private val endsInLabel by bind<TaxibeatTextView>(R.id.endsInlabel)
    private val badgeLabel by bind<TaxibeatTextView>(R.id.badgeLabel)
    private val badgeIcon by bind<ImageView>((R.id.badgeIcon))

    private val cardContainer by bind<ConstraintLayout>(R.id.incentiveContainer)

    private val bottomDetailsContainer by bind<ConstraintLayout>(R.id.bottomDetailsContainer)
    private val iconDrive by bind<ImageView>(R.id.iconDrive)
    private val descriptionDrive by bind<TaxibeatTextView>(R.id.descriptionDrive)
    private val iconZone by bind<ImageView>(R.id.iconZone)
    private val descriptionZone by bind<TaxibeatTextView>(R.id.descriptionZone)
    private val detailsArrow by bind<ImageView>(R.id.detailsArrow)


    private val sideDotAnchor by bind<View>(R.id.dotAnchor)
    private val bottomShadow by bind<View>(R.id.shadowBottom)

    private val progressContainer by bind<ProgressView>(R.id.progressContainer)

    /**
     * Written only by setIncentive and read only by the click listener. If a callback is set and a
     * tap arrives before setIncentive has run, reading this lateinit throws.
     */
    private lateinit var cardIncentive: Incentive
    private var incentiveClickListener: ((Incentive) -> Unit)? = null

    override fun setCardAccessibilityId(accId: String) {
        contentDescription = accId
    }

    override fun setSideLineTopVisibility(visible: Boolean) {
        sideLineTop.setVisibility(visible)
    }

    override fun setSideLineBottomVisibility(visible: Boolean) {
        sideLineBottom.setVisibility(visible)
    }

    override fun setDotVisibility(visible: Boolean) {
        dot.setVisibility(visible)
    }

    /**
     * INVISIBLE hides the anchor but keeps its size, so constraints that point to it still have
     * something to lay out against. GONE drops it from layout entirely.
     */
    override fun setAnchorVisibility(visibility: Boolean) {
        sideDotAnchor.visibility = if (visibility) INVISIBLE else GONE
    }

    /**
     * setActivated on a ViewGroup also passes the activated state to its children, so selectors on
     * child views can react to it.
     */
    override fun setIsActive(active: Boolean) {
        isActivated = active
    }

    /**
     * Maps "still in progress" onto the Checkable state, which onCreateDrawableState turns into
     * state_checked.
     */
    override fun setStillInProgress(checked: Boolean) {
        isChecked = checked
    }

    override fun setAmount(amount: String) {
        this.amount.text = amount
    }

    override fun setAmountAccessibilityId(accId: String) {
        amount.contentDescription = accId
    }

    override fun setBadgeLabelText(@StringRes key: Int) {
        badgeLabel.text = context.getString(key)
    }

    override fun setBadgeAccessibilityId(accId: String) {
        badgeLabel.contentDescription = accId
    }

    override fun setBadgeIcon(@DrawableRes icon: Int) {
        badgeIcon.setImageResource(icon)
    }

    override fun setBottomShadowAlpha(alpha: Float) {
        bottomShadow.alpha = alpha
    }

    /**
     * With no highlight substring the plain text is shown and no span is built.
     */
    override fun setEndsInLabelText(text: String, endsIn: String?) {
        if (endsIn == null) {
            endsInLabel.text = text
            return
        }

        // Only the first occurrence is styled. For example, text "Ends in 2h" with endsIn "2h"
        // gives startIndex 8 and endIndex 10.
        val startIndex = text.indexOf(endsIn)
        val endIndex = startIndex + endsIn.length

        val textSpannable: Spannable = SpannableStringBuilder(text)
        textSpannable.setSpan(
            CustomTypefaceSpan(
                "", ResourcesCompat.getFont(
                    context,
                    R.font.gt_pressura_bold
                )
            ), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        endsInLabel.text = textSpannable
    }

    override fun setEndsInLabelAccessibilityId(accId: String) {
        endsInLabel.contentDescription = accId
    }

    override fun setBottomDetailsVisibility(visible: Boolean) {
        bottomDetailsContainer.setVisibility(visible)
    }

    override fun setDriveIconVisibility(visible: Boolean) {
        iconDrive.setVisibility(visible)
    }

    override fun setDriveDescriptionVisibility(visible: Boolean) {
        descriptionDrive.setVisibility(visible)
    }

    override fun setDriveDescriptionText(rides: Int, completeRides: String, stayOnline: String?) {
        // The bold and color span starts at the first place the ride count appears as digits. For
        // example, rides 5 in "Complete 5 rides" gives startIndex 9 and endIndex 16.
        val startIndex = completeRides.indexOf(rides.toString())
        // Styled from the ride count up to the end of the sentence
        val endIndex = completeRides.length

        val textSpannable = SpannableStringBuilder(completeRides)
        textSpannable.setSpan(
            CustomTypefaceSpan(
                "", ResourcesCompat.getFont(
                    context,
                    R.font.gt_pressura_bold
                )
            ), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textSpannable.setSpan(
            ForegroundColorSpan(
                ColorUtil.getStyleAttributeColorValue(
                    context,
                    R.attr.col_navy75_to_white,
                    R.color.navy50
                )
            ), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // Appended after the spans are set, and with EXCLUSIVE_EXCLUSIVE spans the appended
        // stayOnline text keeps the default style.
        stayOnline?.let { textSpannable.append(stayOnline) }
        descriptionDrive.text = textSpannable
    }

    override fun setDriveDescriptionTextBpr(wholeSentence: String, lastPart: String) {
        val startIndex: Int = wholeSentence.indexOf(lastPart)
        val color = ColorUtil.getStyleAttributeColorValue(
            context,
            R.attr.col_navy75_to_white,
            R.color.navy50
        )
        val colorSpan = ForegroundColorSpan(color)
        val font: Typeface? = ResourcesCompat.getFont(context, R.font.gt_pressura_bold)
        val textSpannable: Spannable = SpannableString.valueOf(wholeSentence)
        // range.last is the exclusive end passed to setSpan, not the last styled character. For
        // example, "Drive 3 more" with lastPart "3 more" gives range 6..12, and the span covers
        // characters 6 to 11.
        val range = startIndex..startIndex + lastPart.length
        // SpannableString has fixed text, so the INCLUSIVE flag never applies to later inserted
        // text here. Font and color cover the same range.
        textSpannable.setSpan(CustomTypefaceSpan("", font), range.first, range.last, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        textSpannable.setSpan(colorSpan, range.first, range.last, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        descriptionDrive.text = textSpannable
    }

    override fun setZoneIconVisibility(visible: Boolean) {
        iconZone.setVisibility(visible)
    }

    override fun setZoneDescriptionVisibility(visible: Boolean) {
        descriptionZone.setVisibility(visible)
    }

    /**
     * Same scheme as the ends-in label, but the zone name also gets the navy color from the theme
     * attribute, with navy50 as the default.
     */
    override fun setZoneDescriptionText(text: String, zoneName: String) {
        val startIndex = text.indexOf(zoneName)
        val endIndex = startIndex + zoneName.length

        val textSpannable: Spannable = SpannableStringBuilder(text)
        textSpannable.setSpan(
            CustomTypefaceSpan(
                "", ResourcesCompat.getFont(
                    context,
                    R.font.gt_pressura_bold
                )
            ), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textSpannable.setSpan(
            ForegroundColorSpan(
                ColorUtil.getStyleAttributeColorValue(
                    context,
                    R.attr.col_navy75_to_white,
                    R.color.navy50
                )
            ), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        descriptionZone.text = textSpannable
    }

    override fun setDetailsArrowVisibility(visible: Boolean) {
        detailsArrow.setVisibility(visible)
    }

    /**
     * This Boolean overload is separate from View.setVisibility(Int). false maps to GONE, so
     * hidden views give up their layout space.
     */
    private fun View.setVisibility(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }

    /**
     * One listener instance serves both clickable views, so a tap on either delivers the same
     * stored incentive. With no callback set, a tap does nothing.
     */
    private val clickListener = object : OnSingleClickListener() {
        override fun onSingleClick(v: View?) {
            incentiveClickListener?.invoke(cardIncentive)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listeners are set when the view is attached and cleared on detach. A card that is
        // detached and then reattached gets them back here.
        endsInLabel.setOnClickListener(clickListener)
        cardContainer.setOnClickListener(clickListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the listeners means the child views stop referencing this listener, and through
        // it the callback, while the card is off the window.
        endsInLabel.setOnClickListener(null)
        cardContainer.setOnClickListener(null)
    }

    override fun setIncentive(incentive: Incentive, index: Int) {
        cardIncentive = incentive
        // Stores the incentive for later clicks and passes it, together with its index, to the
        // progress view.
        progressContainer.initialize(cardIncentive, index, true)
    }

    override fun setClickListener(incentiveClickListener: ((Incentive) -> Unit)?) {
        this.incentiveClickListener = incentiveClickListener
    }

    override fun isChecked(): Boolean {
        return layoutChecked
    }

    /**
     * Goes through setChecked, so the drawable state refresh happens here too.
     */
    override fun toggle() {
        isChecked = !layoutChecked
    }

    override fun setChecked(checked: Boolean) {
        // The drawable state is refreshed only on a real change, so setting the same value twice
        // does no work.
        if (layoutChecked != checked) {
            layoutChecked = checked
            refreshDrawableState()
        }
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // The extra slot leaves room in the array for mergeDrawableStates to add state_checked.
        val drawableState = super.onCreateDrawableState(extraSpace + 1)
        if (isChecked) {
            mergeDrawableStates(drawableState, checkedStateSet)
        }
        return drawableState
    }

    /**
     * The checked flag travels inside CheckedSavedState, wrapped around the parent's state.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val savedState = CheckedSavedState(super.onSaveInstanceState())
        savedState.checked = layoutChecked
        return savedState
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Only state saved by this view is unwrapped. Any other Parcelable goes to the parent
        // unchanged. Restoring through isChecked also refreshes the drawable state.
        if (state is CheckedSavedState) {
            super.onRestoreInstanceState(state.superState)
            isChecked = state.checked
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    private var layoutChecked = false
    /**
     * A single-element state set that is merged in whenever isChecked is true.
     */
    private val checkedStateSet = intArrayOf(android.R.attr.state_checked)

}
