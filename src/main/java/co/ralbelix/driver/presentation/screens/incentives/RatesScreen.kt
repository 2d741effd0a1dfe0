/*
 * Display contract for a rate panel shown inside incentive details. initialize takes an
 * IncentiveRatesViewState, and two setters switch between normal and warning layouts. Other
 * setters fill the icon, title, subtitle, percentage and warning texts and the backgrounds, and
 * set accessibility IDs for the text views.
 */
package co.ralbelix.driver.presentation.screens.incentives

import android.content.Context

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import co.ralbelix.driver.presentation.components.custom.views.incentives.views.IncentiveRatesViewState

interface RatesScreen {
    /**
     * Exposes an Android Context, as ProgressScreen does.
     */
    fun getContext(): Context

    fun initialize(viewState: IncentiveRatesViewState)
    fun setVisibilitiesForNormal()
    fun setIconResource(@DrawableRes icon: Int)
    /**
     * Takes a string resource ID, while the subtitle and percentage setters take already-built
     * strings.
     */
    fun setTitleText(@StringRes strResource: Int)
    fun setSubtitleText(wholeText: String, percentage: String)
    fun setPercentageText(percentage: String)
    /**
     * The full warning text is passed with its quantifier, direction and percentage fragments as
     * separate strings.
     */
    fun setWarningDescriptionText(wholeText: String, quantifier: String, aboveBelow: String, percentage: String)
    fun setContainerBackground(@DrawableRes background: Int)
    fun setHeaderBackground(@DrawableRes background: Int)
    fun setVisibilitiesForWarning()
    fun setIconTint(@ColorRes color: Int)

    fun setTitleAccId(accId: String)
    fun setSubtitleAccId(accId: String)
    fun setPercentageAccId(accId: String)
    fun setWarningDescriptionAccId(accId: String)
}
