/*
 * Fills a ProgressScreen from one Incentive. setProgressViews hides the progress container for an
 * inactive incentive and stops there. For an active one it applies timeline or details styling,
 * sets the ride fraction and its label, then chooses exactly one branch to fill the description
 * area. The isTimeline flag is passed to every helper and chooses between two parallel sets of
 * drawables, colors and theme attributes. populateAccessibilityIds is a separate entry point that
 * tags the label and bonus-per-ride views with IDs built from a position index. The presenter has
 * no fields: everything it reads comes from the incentive, and everything it produces is written
 * to the screen.
 */
package co.ralbelix.driver.presentation.presenters.incentives

import androidx.annotation.VisibleForTesting

import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.domain.driver.models.incentives.IncentiveType
import co.ralbelix.domain.driver.models.incentives.Progress
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.screens.incentives.ProgressScreen

class IncentiveProgressPresenter {

    companion object {
        /**
         * Passed to setProgressLabelTextColor in whichever of its two slots is not used, so each
         * call carries either a theme attribute or a color resource, never both.
         */
        @VisibleForTesting
        const val INVALID_COLOR_ATTR = 0

        /**
         * A full-bar fraction, used instead of rides/totalRides when a BLOCK incentive has been
         * completed exactly once.
         */
        @VisibleForTesting
        const val PROGRESS_AMOUNT_COMPLETED = 1.0f

    }

    fun setProgressViews(
        incentive: Incentive,
        screen: ProgressScreen,
        isTimeline: Boolean = true
    ) {
        // An inactive incentive only gets its container hidden; none of the styling or branch
        // setters below are called for it.
        if (!incentive.isActive) {
            screen.setProgressContainerVisibility(false)
            return
        }
        screen.run {
            setViewBackground(isTimeline, this)
            setProgressContainerVisibility(true)
            setLabelColor(isTimeline, this)
            setDescriptionTextColor(isTimeline, this)
            setProgressAmountAndLabel(incentive, this)
            setProgressBarBackground(isTimeline, this)
            setIsActive(true)
            // Branches are tested in order, so endedStillInProgress takes priority over a won
            // streak or a bonus per ride. A BONUS_PER_RIDE with zero completions still reaches
            // populateBonusPerRideViews, because isBonusPerRide ignores the count. A STREAK with
            // zero completions, and any other type, falls through to the default.
            when {
                incentive.endedStillInProgress -> {
                    populateStillInProgressViews(this, incentive, isTimeline)
                }
                isStreakWonAtLeastOnce(incentive) -> {
                    populateWonStreak(this, incentive, isTimeline)
                }
                isBonusPerRide(incentive) -> {
                    populateBonusPerRideViews(this, incentive, isTimeline)
                }
                else -> {
                    setupDefaultActiveViews(this, isTimeline)
                }
            }
        }
    }

    /**
     * The timeline view passes a color resource and the details view passes a theme attribute; the
     * unused argument is INVALID_COLOR_ATTR.
     */
    private fun setLabelColor(isTimeline: Boolean, screen: ProgressScreen) =
        if (isTimeline)
            screen.setProgressLabelTextColor(INVALID_COLOR_ATTR, R.color.navy100)
        else
            screen.setProgressLabelTextColor(R.attr.col_navy100_to_navy10, INVALID_COLOR_ATTR)

    private fun setDescriptionTextColor(isTimeline: Boolean, screen: ProgressScreen) {
        val color =
            if (isTimeline)
                R.color.incentives_progress_description_selector
            else
                R.color.incentives_progress_details_description_selector
        screen.setProgressDescriptionTextColor(color)
    }

    private fun setProgressBarBackground(isTimeline: Boolean, screen: ProgressScreen) {
        val bg =
            if (isTimeline)
                R.drawable.incentives_progressbar_progress_bg
            else
                R.drawable.incentives_details_progressbar_progress_bg
        screen.setProgressBarBackground(bg)
    }

    /**
     * Applied first in setProgressViews; the bonus-per-ride branch may later replace this
     * container background in every case except a won bonus shown on the timeline.
     */
    private fun setViewBackground(isTimeline: Boolean, screen: ProgressScreen) {
        val bg =
            if (isTimeline)
                R.drawable.bg_incentive_progress_selector
            else
                R.drawable.bg_incentive_progress_details_selector
        screen.setContainerBackground(bg)
    }

    /**
     * index is zero-based and the IDs are one-based, so index 0 gives "incentive1ProgressLabel".
     * The label ID is set only for active incentives. The bonus-per-ride IDs are applied to every
     * incentive of any type or state.
     */
    fun populateAccessibilityIds(
        incentive: Incentive,
        screen: ProgressScreen,
        index: Int,
        isTimeline: Boolean
    ) {
        if (incentive.isActive) {
            screen.setProgressLabelAccessibilityId("incentive${index + 1}ProgressLabel")
        }
        applyBonusPerRideAccIds(isTimeline, incentive, screen, index)
    }

    private fun applyBonusPerRideAccIds(
        isTimeline: Boolean,
        incentive: Incentive,
        screen: ProgressScreen,
        index: Int
    ) {
        // The details IDs are fixed strings, so index is not used on that path.
        if (isTimeline)
            applyBonusPerRideAccIdsTimeline(incentive, screen, index)
        else
            applyBonusPerRideAccIdsDetails(incentive, screen)
    }

    private fun applyBonusPerRideAccIdsTimeline(
        incentive: Incentive,
        screen: ProgressScreen,
        index: Int
    ) {
        // Any incentive that is not BONUS_PER_RIDE, or that has zero completions, gets only the
        // no-progress top-label ID; the amount and count views are left untagged.
        if (isBonusPerRideWonAtLeastOnce(incentive)) {
            screen.setBonusPerRideTopLabelAccId("bpr${index + 1}EarnedSoFarDesc")
            screen.setBonusPerRideAmountWonAccessibilityId("bpr${index + 1}EarnedAmount")
            screen.setBonusPerRideTimesCompletedAccId("bpr${index + 1}RidesCompleted")
        } else {
            screen.setBonusPerRideTopLabelAccId("bpr${index + 1}NoProgressDesc")
        }
    }

    private fun applyBonusPerRideAccIdsDetails(incentive: Incentive, screen: ProgressScreen) {
        if (isBonusPerRideWonAtLeastOnce(incentive)) {
            screen.setBonusPerRideTopLabelAccId("bprDetailsEarnedSoFarDesc")
            screen.setBonusPerRideAmountWonAccessibilityId("bprDetailsAmountWon")
            screen.setBonusPerRideTimesCompletedAccId("bprDetailsRidesCompleted")
        } else {
            screen.setBonusPerRideTopLabelAccId("bprDetailsNoProgressDesc")
        }
    }

    /**
     * Swaps the description and progress bar for the bonus-per-ride container. An unwon bonus gets
     * a solid background chosen by isTimeline. A won one is handled by setViewsForWonBonusPerRide,
     * which replaces the background only for the details view.
     */
    private fun populateBonusPerRideViews(
        screen: ProgressScreen,
        incentive: Incentive,
        isTimeline: Boolean
    ) = screen.run {
        setProgressDescriptionVisibility(false)
        setProgressBarContainerVisibility(false)
        setBonusPerRideContainerVisibility(true)
        when {
            isBonusPerRideWonAtLeastOnce(incentive) -> {
                setViewsForWonBonusPerRide(screen, isTimeline, incentive)
            }
            isTimeline -> {
                setContainerBackground(R.drawable.bg_incentives_progress_bpr_solid_rad8)
            }
            else -> {
                setContainerBackground(R.drawable.bg_incentives_progress_bpr_details_solid_rad8)
            }
        }

    }

    private fun setViewsForWonBonusPerRide(
        screen: ProgressScreen,
        isTimeline: Boolean,
        incentive: Incentive
    ) = screen.run {
        // Switches the top label to earned-so-far wording, shows the amount and count views and
        // sets the label's top margin before filling in the values.
        setBonusPerRideTopLabelText(getContext().getString(R.string.earnedSoFarKey))
        setBonusPerRideTopLabelTextColor(R.attr.col_navy100_to_white)
        setBonusPerRideAmountWonVisibility(true)
        setBonusPerRideTimesCompletedVisibility(true)
        setBonusPerRideTopLabelMarginTop(R.dimen.bonuses_bpr_progress_margin_top_bottom)
        if (!isTimeline)
            setContainerBackground(R.drawable.bg_incentives_progress_bpr_details_won_background_rad8)
        setBonusPerRideAmountWon(incentive.progress.earnedSoFarFormatted)
        // This path requires successfullyCompleted > 0, so a count of 1 uses rideCompletedKey and
        // a count of 3 uses ridesCompletedKey.
        val ridesLabel = when {
            incentive.progress.successfullyCompleted > 1 -> {
                screen.getContext().getString(R.string.ridesCompletedKey)
            }
            else -> {
                screen.getContext().getString(R.string.rideCompletedKey)
            }
        }
        setBonusPerRideTimesCompleted(ridesLabel, incentive.progress.successfullyCompleted)
    }

    /**
     * Used for active incentives with no special state: the description is hidden and gets the
     * solid_rad8 drawable, not the _top variant that the description branches use.
     */
    private fun setupDefaultActiveViews(screen: ProgressScreen, isTimeline: Boolean) =
        screen.run {
            val bg = if (isTimeline) R.drawable.bg_incentives_progress_solid_rad8 else R.drawable.bg_details_incentives_progress_solid_rad8
            setProgressDescriptionVisibility(false)
            setProgressDescriptionBackground(bg)
        }

    /**
     * Reached only for a STREAK with at least one completion. The description is shown and filled
     * with the completion count and the earned-so-far amount.
     */
    private fun populateWonStreak(screen: ProgressScreen, incentive: Incentive, isTimeline: Boolean) {
        val bg =
            if (isTimeline)
                R.drawable.bg_incentives_progress_solid_rad8_top
            else
                R.drawable.bg_details_incentives_progress_solid_rad8_top
        screen.setProgressDescriptionVisibility(true)
        screen.setProgressDescriptionBackground(bg)
        constructAndFillProgressDescription(incentive.progress, screen, isTimeline)
    }

    /**
     * Same background choice as populateWonStreak, but it also flags the screen as still in
     * progress and shows the rides remaining to the next money milestone.
     */
    private fun populateStillInProgressViews(screen: ProgressScreen, incentive: Incentive, isTimeline: Boolean) {
        val bg =
            if (isTimeline)
                R.drawable.bg_incentives_progress_solid_rad8_top
            else
                R.drawable.bg_details_incentives_progress_solid_rad8_top
        screen.setProgressDescriptionVisibility(true)
        screen.setProgressDescriptionBackground(bg)
        screen.setStillInProgress(true)
        constructAndFillProgressDescriptionStillInProgress(screen, incentive, isTimeline)
    }

    /**
     * The type check stops a completion count on another type from being treated as a won bonus
     * per ride.
     */
    private fun isBonusPerRideWonAtLeastOnce(
        incentive: Incentive
    ) = incentive.progress.successfullyCompleted > 0 && incentive.type == IncentiveType.BONUS_PER_RIDE

    private fun isBonusPerRide(
        incentive: Incentive
    ) = incentive.type == IncentiveType.BONUS_PER_RIDE

    private fun isStreakWonAtLeastOnce(incentive: Incentive) =
        incentive.progress.successfullyCompleted > 0 && incentive.type == IncentiveType.STREAK

    /**
     * Example: rides 3 and totalRides 5 give an amount of 0.6 and the label "3/5 ". A BLOCK
     * completed once shows 1.0 and "5/5 " whatever its ride count. Because this is Float division,
     * totalRides 0 yields NaN or Infinity rather than an exception.
     */
    private fun setProgressAmountAndLabel(incentive: Incentive, screen: ProgressScreen) {
        val amount =
            if (isBlockCompleted(incentive))
                PROGRESS_AMOUNT_COMPLETED
            else
                (incentive.progress.rides.toFloat() / incentive.totalRides)
        val label =
            if (isBlockCompleted(incentive))
                "${incentive.totalRides}/${incentive.totalRides} "
            else
                "${incentive.progress.rides}/${incentive.totalRides} "
        // '/' is passed with the label and matches the separator used to build it.
        screen.setProgressLabel(label, '/')
        screen.setProgressAmount(amount)
    }

    /**
     * Only a count of exactly 1 qualifies, so a BLOCK with successfullyCompleted 2 falls back to
     * the ride ratio.
     */
    private fun isBlockCompleted(incentive: Incentive) =
        incentive.type == IncentiveType.BLOCK && incentive.progress.successfullyCompleted == 1

    private fun constructAndFillProgressDescription(
        progress: Progress,
        screen: ProgressScreen,
        isTimeline: Boolean
    ) {
        // The count is passed as a string format argument; 1 selects oneTimeKey and any other
        // value selects manyTimesKey.
        val desc = screen.getContext().getString(
            if (progress.successfullyCompleted == 1)
                R.string.oneTimeKey
            else
                R.string.manyTimesKey,
            progress.successfullyCompleted.toString()
        )
        val color = if (isTimeline)
            R.attr.col_navy75_to_white
        else
            R.attr.col_navy75_to_navy10

        screen.setProgressDescriptionText(desc, progress.earnedSoFarFormatted, color)
    }

    private fun constructAndFillProgressDescriptionStillInProgress(
        screen: ProgressScreen,
        incentive: Incentive,
        isTimeline: Boolean
    ) {
        val formattedAmount = incentive.progress.nextMoneyMilestoneFormatted
        // Example: totalRides 10 and rides 7 give ridesToGo 3, which uses moreRidesKey with "3";
        // rides 9 gives 1 and uses moreRideKey. The value is not clamped, so rides at or above
        // totalRides gives 0 or a negative number with the plural key.
        val ridesToGo = incentive.totalRides - incentive.progress.rides
        val color = if (isTimeline)
            R.attr.col_navy75_to_white
        else
            R.attr.col_navy75_to_navy10
        screen.setProgressDescriptionTextStillInProgress(
            screen.getContext().getString(
                if (ridesToGo == 1)
                    R.string.moreRideKey
                else
                    R.string.moreRidesKey,
                ridesToGo.toString()
            ),
            formattedAmount, color
        )
    }
}
