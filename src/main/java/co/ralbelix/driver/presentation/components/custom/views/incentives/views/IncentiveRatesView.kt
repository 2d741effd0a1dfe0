/*
 * A LinearLayout that inflates view_incentives_rates into itself and implements RatesScreen.
 * initialize creates a new IncentiveRatesPresenter and passes it this view and the view state, so
 * the presenter can drive the setters below. Two visibility modes exist: normal shows the subtitle
 * and hides the warning description, and warning does the reverse. The subtitle and warning texts
 * are styled by finding given substrings inside the full text and setting spans on those ranges.
 */
package co.ralbelix.driver.presentation.components.custom.views.incentives.views

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView
import co.ralbelix.common.presentation.utils.ColorUtil
import co.ralbelix.common.presentation.utils.ContextUtils
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.custom.CustomTypefaceSpan
import co.ralbelix.driver.presentation.presenters.incentives.IncentiveRatesPresenter
import co.ralbelix.driver.presentation.screens.incentives.RatesScreen

class IncentiveRatesView : LinearLayout, RatesScreen {

    private lateinit var presenter: IncentiveRatesPresenter

    private val title: TaxibeatTextView by ContextUtils.bind(this, R.id.tv_title)
    private val subtitle: TaxibeatTextView by ContextUtils.bind(this, R.id.tv_subtitle)
    private val headerContainer: ViewGroup by ContextUtils.bind(this, R.id.cnt_header)
    private val percentage: TaxibeatTextView by ContextUtils.bind(this, R.id.tv_percentage)
    private val icon: ImageView by ContextUtils.bind(this, R.id.iv_icon)
    private val warningDescription: TaxibeatTextView by ContextUtils.bind(this, R.id.tv_warning_description)

    /**
     * Every constructor calls init, so the inflated children exist before any bound field is read.
     */
    constructor(context: Context) : super(context) { init() }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) { init() }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) { init() }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_incentives_rates, this, true)
    }

    override fun initialize(viewState: IncentiveRatesViewState) {
        // Each call replaces any earlier presenter with a new one.
        presenter = IncentiveRatesPresenter()
        presenter.initialize(this, viewState)
    }

    override fun setVisibilitiesForNormal() {
        title.visibility = VISIBLE
        subtitle.visibility = VISIBLE
        percentage.visibility = VISIBLE
        icon.visibility = VISIBLE
        warningDescription.visibility = GONE
    }

    /**
     * Differs from the normal mode only in subtitle (hidden) and warningDescription (shown).
     */
    override fun setVisibilitiesForWarning() {
        title.visibility = VISIBLE
        subtitle.visibility = GONE
        percentage.visibility = VISIBLE
        icon.visibility = VISIBLE
        warningDescription.visibility = VISIBLE
    }

    override fun setContainerBackground(@DrawableRes background: Int) {
        // Sets the background of the whole layout, not of the header.
        setBackground(ContextCompat.getDrawable(context, background))
    }

    override fun setHeaderBackground(@DrawableRes background: Int) {
        // A resource id of 0 means no header drawable. The else branch clears the background with
        // setBackgroundResource(0) instead of loading a drawable.
        if (background != 0) {
            headerContainer.background = ContextCompat.getDrawable(context, background)
        } else {
            headerContainer.setBackgroundResource(0)
        }
    }

    override fun setTitleText(strResource: Int) {
        title.text = context.getString(strResource)
    }

    override fun setTitleAccId(accId: String) {
        title.contentDescription = accId
    }

    override fun setSubtitleText(wholeText: String, percentage: String) {
        // Only the first occurrence is styled. For example, "Up to 20% more" with "20%" gives a
        // start of 6, so the span covers indices 6 to 9.
        val startPosition = wholeText.indexOf(percentage)
        // The colour is resolved from the theme attribute col_navy75_to_navy10, with
        // R.color.navy75 also passed in.
        val colorPlaceholder = ColorUtil.getStyleAttributeColorValue(
            context,
            R.attr.col_navy75_to_navy10,
            R.color.navy75,
        )
        subtitle.text =
            SpannableString.valueOf(wholeText).apply {
                // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the span's start takes the
                // colour, and text inserted at its end does not.
                setSpan(
                    ForegroundColorSpan(colorPlaceholder),
                    startPosition,
                    startPosition + percentage.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
            }
    }

    override fun setSubtitleAccId(accId: String) {
        subtitle.contentDescription = accId
    }

    override fun setPercentageText(percentage: String) {
        this.percentage.text = percentage
    }

    override fun setPercentageAccId(accId: String) {
        percentage.contentDescription = accId
    }

    override fun setIconResource(@DrawableRes icon: Int) {
        this.icon.setImageResource(icon)
    }

    override fun setIconTint(@ColorRes color: Int) {
        val tintColor = ContextCompat.getColor(context, color)
        // SRC_ATOP draws the tint only over the icon's non-transparent pixels, so the icon's shape
        // is kept.
        icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
    }

    override fun setWarningDescriptionText(
        wholeText: String,
        quantifier: String,
        aboveBelow: String,
        percentage: String,
    ) {
        // Each of the three parts is found by its first occurrence in wholeText. If two arguments
        // have the same text, their spans land on the same range.
        val quantifierStartPosition = wholeText.indexOf(quantifier)
        val aboveBelowStartPosition = wholeText.indexOf(aboveBelow)
        val percentageStartPosition = wholeText.indexOf(percentage)
        val colorPlaceholder = ColorUtil.getStyleAttributeColorValue(
            context,
            R.attr.col_navy75_to_navy10,
            R.color.navy75,
        )

        // ResourcesCompat.getFont can return null, which is why the type is nullable; the value is
        // passed on as is.
        val boldTypeface: Typeface? = ResourcesCompat.getFont(context, R.font.gt_pressura_bold)

        warningDescription.text =
            SpannableString.valueOf(wholeText).apply {
                // The quantifier and the above/below word get the colour span, while the
                // percentage at the end gets a bold typeface span instead.
                setSpan(
                    ForegroundColorSpan(colorPlaceholder),
                    quantifierStartPosition,
                    quantifierStartPosition + quantifier.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
                setSpan(
                    ForegroundColorSpan(colorPlaceholder),
                    aboveBelowStartPosition,
                    aboveBelowStartPosition + aboveBelow.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
                setSpan(
                    CustomTypefaceSpan("", boldTypeface),
                    percentageStartPosition,
                    percentageStartPosition + percentage.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                )
            }
    }

    override fun setWarningDescriptionAccId(accId: String) {
        warningDescription.contentDescription = accId
    }

}
