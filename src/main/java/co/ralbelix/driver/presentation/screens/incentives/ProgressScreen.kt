/*
 * Display contract for an incentive's progress block, set up by initialize(incentive, index,
 * isTimeline) and then adjusted through setters. It has two visibility-controlled parts: a
 * progress bar with its description and label, and a bonus-per-ride container with a top label,
 * times completed and amount won. A still-in-progress flag and its own description setter sit
 * alongside the normal texts. The contract also exposes an Android Context and sets accessibility
 * IDs for the labels.
 */
package co.ralbelix.driver.presentation.screens.incentives

import android.content.Context

import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes

import co.ralbelix.domain.driver.models.incentives.Incentive

interface ProgressScreen {
    /**
     * Declares a Context getter on a contract that does not extend BaseScreen.
     */
    fun getContext(): Context
    fun initialize(incentive: Incentive, index: Int, isTimeline: Boolean)
    fun setIsActive(isActive: Boolean)
    fun setProgressDescriptionText(timesText: String, earnedSoFarFormatted: String, @AttrRes textColor: Int)
    fun setProgressDescriptionVisibility(visible: Boolean)
    fun setContainerBackground(@DrawableRes background: Int)
    fun setProgressBarBackground(@DrawableRes background: Int)
    /**
     * Progress is a Float, while the count-based setters below take an Int.
     */
    fun setProgressAmount(progress: Float)
    fun setProgressBarContainerVisibility(visible: Boolean)
    fun setProgressDescriptionBackground(@DrawableRes background: Int)
    fun setProgressContainerVisibility(visible: Boolean)
    fun setBonusPerRideContainerVisibility(visible: Boolean)
    fun setBonusPerRideTimesCompleted(completedLabel: String, timesCompleted: Int)
    fun setBonusPerRideTimesCompletedVisibility(visible: Boolean)
    fun setBonusPerRideAmountWon(amountWon: String)
    fun setBonusPerRideAmountWonVisibility(visible: Boolean)
    fun setBonusPerRideTopLabelText(text: String)
    fun setProgressDescriptionTextColor(@ColorRes color: Int)
    fun setBonusPerRideTopLabelTextColor(@AttrRes colorAttr: Int)
    /**
     * Takes a dimension resource ID, not a pixel value.
     */
    fun setBonusPerRideTopLabelMarginTop(@DimenRes marginTop: Int)
    fun setProgressDescriptionTextStillInProgress(moreRidesText: String, nextMilestone: String, @AttrRes textColor: Int)
    fun setStillInProgress(checked: Boolean)
    /**
     * The label text comes with a separate Char delimiter instead of pre-split parts.
     */
    fun setProgressLabel(text: String, delimiter: Char)
    /**
     * Takes both a theme attribute ID and a color resource ID in one call.
     */
    fun setProgressLabelTextColor(@AttrRes colorAttr: Int, @ColorRes color: Int)
    fun setProgressLabelAccessibilityId(accId: String)
    fun setBonusPerRideTopLabelAccId(accId: String)
    fun setBonusPerRideTimesCompletedAccId(accId: String)
    fun setBonusPerRideAmountWonAccessibilityId(accId: String)
}
