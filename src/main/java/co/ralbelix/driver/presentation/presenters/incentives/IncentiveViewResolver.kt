package co.ralbelix.driver.presentation.presenters.incentives

import android.content.Context

import co.ralbelix.common.presentation.utils.FormatUtils
import co.ralbelix.common.presentation.utils.TimeFormattingUtils
import co.ralbelix.domain.driver.models.incentives.DailyIncentives
import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.domain.driver.models.incentives.IncentiveType
import co.ralbelix.domain.driver.models.incentives.StartZone
import co.ralbelix.domain.driver.models.incentives.ZoneType
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.screens.incentives.CardScreen
import co.ralbelix.driver.presentation.screens.incentives.IncentiveScreen

import timber.log.Timber

/**
 * The week-empty flag is computed once from the list given here, so a resolver built with one
 * week's data keeps that answer for every later bindDataToView call.
 */
class IncentiveViewResolver(weeklyIncentives: List<DailyIncentives>) {

    private val isAllWeekEmpty = isWeekEmpty(weeklyIncentives)

    private fun isWeekEmpty(weeklyIncentives: List<DailyIncentives>): Boolean {
        // True when every day has no incentives, and also for an empty list, since 0 equals 0;
        // either case shows the empty-week view.
        return weeklyIncentives.filter { it.incentives.isEmpty() }.size == weeklyIncentives.size
    }

    /**
     * Binds provided daily incentives data to the view.
     * @param dailyReward the daily rewards data.
     * @param context the context used to access resources.
     * @param screen the incentives screen interface.
     * @param clickListener listener for a click on a specific IncentiveCard
     */
    fun bindDataToView(
        dailyReward: DailyIncentives,
        context: Context,
        screen: IncentiveScreen,
        clickListener: ((Incentive) -> Unit)? = null,
    ) {
        // Cards from the previously bound day are removed first, so every branch below starts from
        // an empty timeline and switching days never stacks cards.
        screen.clearPreviousCards()

        when (calculateIncentiveState(dailyReward)) {
            IncentiveState.EMPTY_WEEK -> setEmptyWeekView(context, screen)
            IncentiveState.EMPTY_DAY -> setEmptyDayView(context, screen)
            IncentiveState.HAS_INCENTIVES -> {
                setIncentiveViews(screen, dailyReward, context, clickListener)
            }
        }
    }

    /**
     * Sets up view elements when there are no incentives for the current week.
     * @param context the context used to access resources.
     * @param screen the incentives screen interface.
     */
    private fun setEmptyWeekView(context: Context, screen: IncentiveScreen) {
        val title = context.getString(R.string.noScheduledBonusesTitle)
        val subtitle = context.getString(R.string.noScheduledBonusesDescriptionKey)
        screen.showEmptyView(
            title,
            subtitle,
            "noScheduledBonusesTitle",
            "noScheduledBonusesSubtitle"
        )
    }

    /**
     * Updates view to show a message when there are no incentives for the current day.
     * @param context the context used to access resources.
     * @param screen the incentives screen interface.
     */
    private fun setEmptyDayView(context: Context, screen: IncentiveScreen) {
        val title = context.getString(R.string.noBonusesTodayKey)
        val subtitle = context.getString(R.string.checkUpcomingDaysForBonusesKey)
        screen.showEmptyView(title, subtitle, "noBonusesTodayTitle", "noBonusesTodaySubtitle")
    }

    /**
     * Sets up view with the details of the current day's incentives.
     * @param screen the incentives screen interface.
     * @param dailyReward the daily incentives data.
     * @param context the context used to access resources.
     * @param clickListener listener for a click on a specific IncentiveCard
     */
    private fun setIncentiveViews(
        screen: IncentiveScreen,
        dailyReward: DailyIncentives,
        context: Context,
        clickListener: ((Incentive) -> Unit)?,
    ) {
        screen.setTotalAmount(dailyReward.totalAmountFormatted)
        generateCards(dailyReward, screen, context, clickListener)
        // The empty view is hidden only after the total and all cards are set.
        screen.hideEmptyView()
    }

    /**
     * Determines the state of the incentives for the current day based on the provided data.
     *
     * This function checks if there are incentives for the current week or if there are incentives for the current day.
     * Based on the presence of incentives, it returns an `IncentiveState` enum value representing the state.
     *
     * @param dailyReward The `DailyIncentives` object containing incentives information for the current day.
     * @return An `IncentiveState` enum value representing the state of the incentives for the day.
     */
    private fun calculateIncentiveState(dailyReward: DailyIncentives): IncentiveState =
        when {
            // The week check comes before the day check, so an empty day inside an all-empty week
            // shows the week message, not the day message.
            isAllWeekEmpty -> IncentiveState.EMPTY_WEEK
            dailyReward.incentives.isEmpty() -> IncentiveState.EMPTY_DAY
            else -> IncentiveState.HAS_INCENTIVES
        }

    /**
     * Generates and adds incentive cards to the incentives screen.
     *
     * This function iterates through the incentives in the daily incentives data and creates corresponding cards
     * through the screen. It then populates the card views with the incentive details.
     *
     * @param dailyRewards The `DailyIncentives` object containing the incentives data for the current day.
     * @param screen The `IncentiveScreen` where the cards will be added.
     * @param context The context used to access resources.
     * @param clickListener Listener for a click on a specific IncentiveCard
     */
    private fun generateCards(
        dailyRewards: DailyIncentives,
        screen: IncentiveScreen,
        context: Context,
        clickListener: ((Incentive) -> Unit)?,
    ) {
        // This is reached only when the day has incentives, so the last index is at least 0; with
        // three incentives it is 2.
        val lastIncentiveIndex = dailyRewards.incentives.size - 1
        dailyRewards.incentives.forEachIndexed { index, incentive ->
            val incentiveCard = screen.createCard().apply {
                setIncentive(incentive, index)
                setClickListener(clickListener)
            }
            // A lone incentive gets both isFirst and isLast true, which selects the single-card
            // sideline layout.
            populateViews(incentiveCard, incentive, context, index == 0, index == lastIncentiveIndex, index)
            screen.addCardToTimeline(incentiveCard)
        }
    }

    /**
     * Populates the properties of an incentive card with data and sets the visibility of related layouts.
     *
     * This function sets various properties of an incentive card, such as amount, type icon, labels, and zone details.
     * It also adjusts the visibility of certain sidelines, details arrows, and bottom details based on the provided parameters.
     *
     * @param card The `CardScreen` to be populated with data.
     * @param incentive The `Incentive` object containing the data to be presented.
     * @param context The context used to access resources.
     * @param isFirst Indicates if the card is the first in a list.
     * @param isLast Indicates if the card is the last in a list.
     * @param index The position of the card in the list.
     */
    private fun populateViews(
        card: CardScreen,
        incentive: Incentive,
        context: Context,
        isFirst: Boolean,
        isLast: Boolean,
        index: Int,
    ) {
        // Determine and set visibility of the sideline views based on the card's position in the list
        card.setCardAccessibilityId("incentiveBonus${(index + 1)}")
        // Accessibility ids are 1-based, so index 0 gives "incentiveBonus1" and
        // "incentiveBonus1Badge".
        card.setBadgeAccessibilityId("incentiveBonus${(index + 1)}Badge")
        setSidelineViewVisibilities(isFirst, isLast, card)
        card.setIsActive(incentive.isActive)
        // if incentive is streak and still in progress
        card.setStillInProgress(
            incentive.type == IncentiveType.STREAK && incentive.endedStillInProgress)
        // Inactive cards get a faded bottom shadow at 0.4 alpha; active cards keep full opacity.
        card.setBottomShadowAlpha(if (incentive.isActive) 1.0f else 0.4f)
        card.setAmountAccessibilityId("incentiveBonus${(index + 1)}Amount")
        card.setAmount(incentive.amountFormatted)

        // This when is used as a value, so it must cover every IncentiveType, and a new type will
        // not compile until it gets a label and icon here.
        val (typeLabel, typeIcon) = when (incentive.type) {
            IncentiveType.STREAK -> R.string.streakKey to R.drawable.ic_reload
            IncentiveType.BLOCK -> R.string.blockKey to R.drawable.ic_clock
            IncentiveType.BONUS_PER_RIDE -> R.string.bonusPerRideKey to R.drawable.ic_lightning
        }

        card.setEndsInLabelAccessibilityId("incentive${(index + 1)}Timeframe")
        card.setBadgeLabelText(typeLabel)
        card.setBadgeIcon(typeIcon)

        // Set zone details and time range based on the incentive's information
        setCardDetails(card, context, incentive)
    }

    /**
     * Sets various properties related to card details based on the incentive's information.
     *
     * This function extracts the start zones and determines their names and types.
     * It then generates a formatted string to describe the zone condition based on the presence of city zones
     * or specific zone names. The zone condition, zone names, and time range are displayed in the card.
     *
     * @param context The context used to access resources.
     * @param incentive The incentive for which details are being set.
     */
    private fun setCardDetails(card: CardScreen, context: Context, incentive: Incentive) {
        setZoneDetails(incentive.startZone, card, context, incentive)
        // The still-in-progress text needs both flags, so an inactive incentive with
        // endedStillInProgress set is shown as upcoming. Unlike the stillInProgress flag on the
        // card, this check does not look at the type.
        if (incentive.isActive && incentive.endedStillInProgress) {
            setStillInProgressIncentiveViews(card, context)
        } else if (incentive.isActive) {
            setActiveIncentiveViews(card, context, incentive)
        } else if (!incentive.isActive) {
            setUpcomingIncentiveViews(card, incentive, context)
        } else {
            Timber.w("${incentive.type} not supported yet.")
        }
    }

    private fun setStillInProgressIncentiveViews(card: CardScreen, context: Context) {
        val stillInProgressText = context.getString(R.string.stillProgressKey)
        // No duration is passed alongside the text here, unlike the active case, which passes the
        // formatted remaining time.
        card.setEndsInLabelText(stillInProgressText, null)
        card.setDriveIconVisibility(false)
        card.setDriveDescriptionVisibility(false)
    }

    /**
     * Sets up card views for active incentives, showing the remaining time until the incentive ends.
     *
     * @param context The context used to access resources.
     * @param incentive The active incentive for which details are being set.
     */
    private fun setActiveIncentiveViews(card: CardScreen, context: Context, incentive: Incentive) {
        val currentTime = incentive.currentTime
        val endTime = incentive.endsIn
        val endsIn = TimeFormattingUtils.formatTimestampDifference(
            currentTime,
            endTime,
            context.getString(
                R.string.minKey,
            ),
            context.getString(
                R.string.singleLetterHourKey,
            ),
        )
        // The user has X hr(s) and Y min(s) remaining to complete the rides
        val endingInText =
            context.getString(R.string.endsInKey, endsIn)

        // Show the ending incentive details to the user
        card.setEndsInLabelText(endingInText, endsIn)
        // Active and still-in-progress cards hide the drive row; only upcoming cards show it.
        card.setDriveIconVisibility(false)
        card.setDriveDescriptionVisibility(false)
    }

    /**
     * Sets up card views for upcoming incentives and their specific types.
     *
     * This function populates card views for upcoming incentives, setting their details such as the type,
     * description, and start/end times.
     *
     * @param card The CardScreen managed by this presenter.
     * @param incentive The upcoming incentive for which details are being set.
     * @param context The context used to access resources.
     */
    private fun setUpcomingIncentiveViews(
        card: CardScreen,
        incentive: Incentive,
        context: Context,
    ) {
        // Both bounds are parsed without a time zone before their hours are taken for the range
        // label.
        val startHour =
            FormatUtils.getHour(TimeFormattingUtils.parseISO8601toEpochWithoutTZ(incentive.startsIn))
        val endHour = FormatUtils.getHour(TimeFormattingUtils.parseISO8601toEpochWithoutTZ(incentive.endsIn))
        // Bonus-per-ride has its own fixed two-part description; every other type goes through the
        // block/streak builder.
        when (incentive.type) {
            IncentiveType.BONUS_PER_RIDE -> {
                setDriveDescriptionBPR(card, context)
            }

            else -> {
                setDriveDescriptionForBlockAndStreak(card, incentive, context)
            }
        }
        card.setDriveIconVisibility(true)
        card.setDriveDescriptionVisibility(true)
        // The label reads as the start hour and end hour joined by " - ", with no duration.
        card.setEndsInLabelText("$startHour - $endHour", null)
    }

    private fun setDriveDescriptionBPR(card: CardScreen, context: Context) {
        val mainText = context.getString(R.string.bonusPerRideCompleteRidesKey)
        val additionalText = context.getString(R.string.earnBonusEachTimeKey)

        card.setDriveDescriptionTextBpr(mainText, additionalText)
    }

    /**
     * Builds a formatted string describing the driving conditions for the incentive card.
     *
     * This function constructs a string that describes the driving conditions for the incentive card based on the provided
     * incentive details. The string includes information about the total number of rides required (`mainText`) and
     * additional details if applicable (`additionalText` if the incentive type is STREAK).
     *
     * @param context The context used to access resources.
     */
    private fun setDriveDescriptionForBlockAndStreak(
        card: CardScreen,
        incentive: Incentive,
        context: Context,
    ) {
        // The required ride count goes into the text as a string.
        val mainText = when (incentive.type) {
            // Use "Complete X rides in a row to earn"
            IncentiveType.STREAK -> context.getString(
                R.string.completeXRidesInRowKey,
                incentive.totalRides.toString(),
            )
            // Use "Complete a block of at least X rides each day to earn"
            IncentiveType.BLOCK -> context.getString(
                R.string.completeXRidesKey,
                incentive.totalRides.toString(),
            )
            else -> ""
        }
        // Only streaks add the "without going offline" part; block descriptions pass null for it.
        val additionalText =
            if (incentive.type == IncentiveType.STREAK) context.getString(R.string.withoutGoingOfflineKey) else null
        // The raw ride count is passed as well as the text that already contains it.
        card.setDriveDescriptionText(incentive.totalRides, mainText, additionalText)
    }

    /**
     * Every card shows the zone row, arrow and bottom details, whatever its active or upcoming
     * state.
     */
    private fun setZoneDetails(
        startZones: List<StartZone>,
        card: CardScreen,
        context: Context,
        incentive: Incentive,
    ) {
        card.apply {
            setZoneIconVisibility(true)
            setZoneDescriptionVisibility(true)
            setDetailsArrowVisibility(true)
            setBottomDetailsVisibility(true)
        }
        setStartZones(card, context, startZones, incentive)
    }

    /**
     * Builds a formatted string describing the start zones for the incentive card and shows it on the card.
     *
     * If any start zone is a city, the bonus is described as active in all of the zones. Otherwise the text
     * tells where the first ride (for STREAK incentives) or the rides must start.
     *
     * @param context The context used to access resources.
     */
    private fun setStartZones(
        card: CardScreen,
        context: Context,
        startZones: List<StartZone>,
        incentive: Incentive,
    ) {
        // A single city zone is enough to use the "active in all of" wording, and the names of
        // every zone, city or not, still go into that text.
        val isStartZoneCity =
            startZones.any { it.type == ZoneType.CITY }
        // Names are joined with ", ", for example "A, B". An empty zone list gives an empty name
        // string.
        val zoneNames = startZones.joinToString(", ") { it.name }
        val formattedZoneDescText = if (isStartZoneCity) {
            // Use "Bonus is active in all of X" for city zones
            context.getString(R.string.bonusActiveAllZonesKey, zoneNames)
        } else {
            // Incentive is of type STREAK
            if (incentive.type == IncentiveType.STREAK) {
                // Your First ride  must start in X
                context.getString(R.string.startFirstRideInZoneKey, zoneNames)
            } else {
                // Your rides must start in X
                context.getString(R.string.startYourRidesInZoneKey, zoneNames)
            }
        }
        // The joined names are passed separately from the full sentence that contains them.
        card.setZoneDescriptionText(formattedZoneDescText, zoneNames)
    }

    /**
     * Sets the visibility of the sideline views based on the card's position in a list.
     * If the card is the only one in the list, both the top and bottom sidelines are hidden.
     * If the card is the first in the list, the top sideline is invisible while the bottom sideline is visible.
     * If the card is the last in the list, the bottom sideline is invisible while the top sideline is visible.
     * If the card is neither the first nor the last, both sidelines are visible.
     *
     * @param isFirst A boolean indicating whether the card is the first in the list.
     * @param isLast A boolean indicating whether the card is the last in the list.
     * @param card The card whose sidelines are set.
     */
    private fun setSidelineViewVisibilities(
        isFirst: Boolean,
        isLast: Boolean,
        card: CardScreen,
    ) {
        // One card on its own has no neighbours, so the timeline decorations are dropped entirely.
        if (isFirst && isLast) {
            setSingleIncentiveSideline(card)
        } else {
            setMultipleIncentivesSideline(card, isFirst, isLast)
        }
    }

    /**
     * Sets the visibility of sidelines and other related views for a single incentive.
     *
     * This function is used when there is only one incentive to display. It hides both the top and bottom
     * sidelines, the dot, and the anchor views to indicate that there are no adjacent elements.
     *
     * @param card The card containing the sidelines, dot, and anchor views.
     */
    private fun setSingleIncentiveSideline(card: CardScreen) {
        card.apply {
            setSideLineTopVisibility(false)
            setSideLineBottomVisibility(false)
            setDotVisibility(false)
            setAnchorVisibility(false)
        }
    }

    /**
     * Sets the visibility of sidelines and other related views for multiple incentives.
     * This function is used when there are multiple incentives to display. It shows the dot and anchor
     * and sets the visibility of the top and bottom sidelines.
     *
     * @param isFirst A boolean indicating whether the incentive is the first in the list.
     * @param isLast A boolean indicating whether the incentive is the last in the list.
     */
    private fun setMultipleIncentivesSideline(card: CardScreen, isFirst: Boolean, isLast: Boolean) {
        card.apply {
            setDotVisibility(true)
            // The first card has no top line and the last has no bottom line; middle cards show
            // both, so the line joins the dots between cards.
            setSideLineTopVisibility(!isFirst)
            setSideLineBottomVisibility(!isLast)
            setAnchorVisibility(true)
        }
    }
}
