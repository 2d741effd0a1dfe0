/*
 * Fills the incentive details screen from one Incentive and reports analytics about it. initialize
 * stores the incentive, pushes header, amount, badge, zone, condition and "how it works" content
 * into DetailsScreen, and then sends a shown event. Active and upcoming incentives take different
 * header paths, and active BLOCK incentives also get acceptance and cancellation rate views
 * measured against their thresholds. The click handlers and saveState read the stored incentive,
 * so initialize must run before any of them. The terms button and the terms link both depend on
 * static bonus settings that are read each time they are needed.
 */
package co.ralbelix.driver.presentation.presenters.incentives

import android.content.Context
import android.os.Bundle

import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting

import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.common.presentation.presenters.Presenter
import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.common.presentation.utils.FormatUtils
import co.ralbelix.common.presentation.utils.TimeFormattingUtils
import co.ralbelix.common.presentation.utils.TimeUtils
import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.domain.driver.models.incentives.IncentiveType
import co.ralbelix.domain.driver.models.incentives.Progress
import co.ralbelix.domain.driver.models.incentives.StartZone
import co.ralbelix.domain.driver.models.incentives.ZoneType
import co.ralbelix.driver.R
import co.ralbelix.driver.data.repository.Analytics.FirebaseAnalyticsRepository
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.data.repository_cached.account.BonusesSettingsDataStatic
import co.ralbelix.driver.domain.interactors.Analytics.FirebaseAnalyticsUseCase
import co.ralbelix.driver.domain.models.FirebaseAnalyticsEvents
import co.ralbelix.driver.presentation.components.custom.views.incentives.views.IncentiveRatesViewState
import co.ralbelix.driver.presentation.components.custom.views.incentives.views.RateMode
import co.ralbelix.driver.presentation.components.custom.views.incentives.views.RateType
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.presenters.BasePresenter
import co.ralbelix.driver.presentation.screens.incentives.DetailsScreen
import co.ralbelix.common.presentation.components.navigation.Navigator as CommonNavigator

/**
 * Dependencies default to shared instances, so tests can pass their own. The analytics use case's
 * second argument is the negation of the stored "debug" boolean preference, which is false when
 * that preference is unset.
 */
class DetailsPresenter(
    private val screen: DetailsScreen,
    private val firebaseAnalyticsUseCase: FirebaseAnalyticsUseCase = FirebaseAnalyticsUseCase(
        FirebaseAnalyticsRepository,
        !SharedPrefsUseCase(SharedPrefsRepository.getInstance()).getBooleanPref("debug")
    ),
    private val beatNavigator: Navigator = Navigator.getInstance(),
    private val commonNavigator: CommonNavigator = CommonNavigator
) : BasePresenter(), Presenter {
    /**
     * Set only by initialize. Reading it earlier, from a click handler or saveState, throws
     * UninitializedPropertyAccessException.
     */
    @VisibleForTesting
    lateinit var incentive: Incentive
    /**
     * Re-read from static settings on every access. The terms button shows only while a terms URL
     * is present.
     */
    private val shouldShowTerms: Boolean
        get() = BonusesSettingsDataStatic.getSettings()?.termsUrl != null

    /**
     * The incentive is stored before the screen is filled, so the later click handlers and
     * saveState can use it. The analytics event goes out only after all views are populated.
     */
    fun initialize(incentive: Incentive) {
        this.incentive = incentive
        screen.initializeViews(this.incentive)
        fillScreenViews(incentive)
        firebaseAnalyticsUseCase.sendEvent(
            FirebaseAnalyticsEvents.BONUSES_DETAILS_SHOWN,
            incentive.getAnalyticsParameters()
        )
    }

    /**
     * Every fill step gets the same screen context. The amount text is set for both branches, and
     * the upcoming branch then only switches it to its deactivated look.
     */
    private fun fillScreenViews(incentive: Incentive) = with(screen) {
        val context = screenContext
        if (shouldShowTerms)
            showTermsButton()
        else
            hideTermsButton()
        setMonetaryAmount(incentive.amountFormatted)
        if (incentive.isActive) {
            fillTitleAndSubtitleForActive(incentive, context)
            fillViewsForActiveIncentive(incentive)
        } else {
            setMonetaryAmountDeactivated()
            fillTitleAndSubtitleForUpcoming(incentive, context)
        }
        fillZoneViews(incentive)
        populateIncentiveConditions(context, incentive)
        fillBadge(context, incentive)
        fillHowItWorksViews(context, incentive)
    }

    /**
     * startsIn is parsed once, without time zone, and shared by the title and subtitle.
     */
    private fun DetailsScreen.fillTitleAndSubtitleForUpcoming(incentive: Incentive, ctx: Context) {
        val startTimestamp = TimeFormattingUtils.parseISO8601toEpochWithoutTZ(incentive.startsIn)
        fillTitleForUpcoming(incentive, startTimestamp)
        fillSubtitleForUpcoming(incentive, startTimestamp, ctx)
    }

    /**
     * The title is an hour range built from start and end, such as start hour "10" and end hour
     * "14" giving "10 - 14", in whatever form FormatUtils.getHour returns.
     */
    private fun DetailsScreen.fillTitleForUpcoming(incentive: Incentive, startTimestamp: Long) {
        val endTimestamp = TimeFormattingUtils.parseISO8601toEpochWithoutTZ(incentive.endsIn)
        val titleStart = FormatUtils.getHour(startTimestamp)
        val titleEnd = FormatUtils.getHour(endTimestamp)
        setHeaderUpcomingTitle("$titleStart - $titleEnd")
    }

    private fun DetailsScreen.fillSubtitleForUpcoming(
        incentive: Incentive,
        startTimestamp: Long,
        ctx: Context
    ) {
        // A countdown subtitle shows only when the current time and the start fall on the same
        // day. The difference string goes both into the startsIn sentence and on its own as the
        // second argument; on other days the subtitle is hidden.
        val currentTimestamp = TimeFormattingUtils.parseISO8601toEpochWithoutTZ(incentive.currentTime)
        if (TimeUtils.isSameDay(currentTimestamp, startTimestamp))
            TimeFormattingUtils.formatTimestampDifference(
                incentive.currentTime,
                incentive.startsIn,
                ctx.getString(R.string.minKey),
                ctx.getString(R.string.singleLetterHourKey)
            )
                .apply { setHeaderUpcomingSubTitle(ctx.getString(R.string.startsInKey, this), this) }
        else
            hideSubTitle()
    }

    private fun DetailsScreen.fillTitleAndSubtitleForActive(incentive: Incentive, ctx: Context) {
        fillTitleForActive(incentive, ctx)
        fillSubtitleForActive(incentive)
    }

    /**
     * An incentive that has ended but is still in progress gets a fixed title with no separate
     * value and a distinct toolbar background. Otherwise the title counts down from currentTime to
     * endsIn.
     */
    private fun DetailsScreen.fillTitleForActive(incentive: Incentive, ctx: Context) {
        if (incentive.endedStillInProgress) {
            setHeaderActiveTitle(ctx.getString(R.string.stillProgressKey), null)
            setToolbarStillInProgressBackground()
        } else
            TimeFormattingUtils.formatTimestampDifference(
                incentive.currentTime,
                incentive.endsIn,
                ctx.getString(R.string.minKey),
                ctx.getString(R.string.singleLetterHourKey)
            ).apply {
                setHeaderActiveTitle(ctx.getString(R.string.endsInKey, this), this)
            }
    }

    /**
     * The still-in-progress case hides the subtitle. Otherwise it shows the start–end hour range
     * that upcoming incentives use as their title.
     */
    private fun DetailsScreen.fillSubtitleForActive(incentive: Incentive) {
        if (incentive.endedStillInProgress)
            hideSubTitle()
        else {
            val titleStart = FormatUtils.getHour(TimeFormattingUtils.parseISO8601toEpochWithoutTZ(incentive.startsIn))
            val titleEnd = FormatUtils.getHour(TimeFormattingUtils.parseISO8601toEpochWithoutTZ(incentive.endsIn))
            setHeaderActiveSubtitle("$titleStart - $titleEnd")
        }
    }

    /**
     * Rate views are shown only for BLOCK incentives. Progress header, badge and amount switch to
     * the activated style for every active type.
     */
    private fun DetailsScreen.fillViewsForActiveIncentive(incentive: Incentive) {
        incentive.apply {
            if (endedStillInProgress) {
                showHeaderBackground()
                setSeparatorColorForStillInProgress()
            }
            if (type == IncentiveType.BLOCK)
                setRates(incentive)
            showProgressHeader()
            setBadgeActivated()
            setMonetaryAmountActivated()
        }
    }

    /**
     * Each rate view is shown only when the incentive defines that threshold, so a BLOCK with no
     * cancellation threshold shows just the acceptance rate.
     */
    private fun DetailsScreen.setRates(incentive: Incentive) {
        incentive.apply {
            acceptanceRate?.let {
                setAcceptanceRate(progress, it)
            }
            cancellationRate?.let {
                setCancellationRate(progress, it)
            }
        }
    }

    /**
     * Higher acceptance is better. Progress 85 against a threshold of 80 gives NORMAL, 80 against
     * 80 also gives NORMAL, and 75 gives WARNING.
     */
    private fun DetailsScreen.setAcceptanceRate(progress: Progress, acceptanceRate: Int) {
        val mode =
            if (progress.acceptanceRate >= acceptanceRate)
                RateMode.NORMAL
            else
                RateMode.WARNING
        IncentiveRatesViewState(
            progress.acceptanceRate,
            acceptanceRate,
            mode,
            IncentiveType.BLOCK,
            RateType.ACCEPTANCE
        ).apply {
            showAcceptanceRate(this)
        }
    }

    /**
     * The comparison is reversed from acceptance because lower cancellation is better. Progress 5
     * against a threshold of 10 gives NORMAL, 10 gives NORMAL, and 12 gives WARNING.
     */
    private fun DetailsScreen.setCancellationRate(progress: Progress, cancellationRate: Int) {
        val mode =
            if (progress.cancellationRate <= cancellationRate)
                RateMode.NORMAL
            else
                RateMode.WARNING
        IncentiveRatesViewState(
            progress.cancellationRate,
            cancellationRate,
            mode,
            IncentiveType.BLOCK,
            RateType.CANCELLATION
        ).apply {
            showCancellationRate(this)
        }
    }

    /**
     * Label and icon depend only on the type. The still-in-progress badge styling applies only
     * when the incentive is also active, so an inactive incentive with the flag keeps the plain
     * badge.
     */
    private fun fillBadge(ctx: Context, incentive: Incentive) = with(screen) {
        val label = getBadgeLabel(incentive, ctx)
        val icon = getIcon(incentive)
        setBadgeLabel(label)
        setBadgeIcon(icon)
        if (incentive.endedStillInProgress && incentive.isActive) {
            setBadgeForStillInProgress()
            setBadgeTextColorForStillInProgress()
        }
    }

    /**
     * This when has no else branch, so every IncentiveType must be listed here for it to compile.
     */
    private fun getIcon(incentive: Incentive) = when (incentive.type) {
        IncentiveType.STREAK -> R.drawable.ic_reload
        IncentiveType.BLOCK -> R.drawable.ic_clock
        IncentiveType.BONUS_PER_RIDE -> R.drawable.ic_lightning
    }

    /**
     * The label strings come from the same three-way type mapping as the icon.
     */
    private fun getBadgeLabel(incentive: Incentive, ctx: Context) = when (incentive.type) {
        IncentiveType.STREAK -> ctx.getString(R.string.streakKey)
        IncentiveType.BLOCK -> ctx.getString(R.string.blockKey)
        IncentiveType.BONUS_PER_RIDE -> ctx.getString(R.string.bonusPerRideKey)
    }

    /**
     * Zone names are joined with a comma and a space, so zones "North" and "Port" give "North,
     * Port". An empty list gives an empty string.
     */
    private fun fillZoneViews(incentive: Incentive) = with(screen) {
        setZoneNames(incentive.startZone.joinToString(separator = ", ") { it.name })
    }

    /**
     * The requirements block is always shown. The check, avoid and zone sections each decide for
     * themselves whether to fill, hide or skip their views.
     */
    private fun populateIncentiveConditions(ctx: Context, incentive: Incentive) = with(screen) {
        showDriveRequirements()
        populateDriveDescription(incentive, ctx)
        populateCheckDetails(incentive, ctx)
        populateAvoidDetails(incentive, ctx)
        populateZoneDetails(incentive, ctx)
    }

    private fun DetailsScreen.populateDriveDescription(incentive: Incentive, ctx: Context) {
        when (incentive.type) {
            IncentiveType.BONUS_PER_RIDE -> setDriveDescriptionBPR(ctx)
            IncentiveType.BLOCK, IncentiveType.STREAK -> setDriveDescriptionForBlockAndStreak(incentive, ctx)
        }
    }

    /**
     * Only BLOCK incentives with an acceptance threshold fill the check section. For any other
     * case nothing is called here, so the section keeps whatever state the screen gives it.
     */
    private fun DetailsScreen.populateCheckDetails(incentive: Incentive, ctx: Context) {
        if (incentive.type == IncentiveType.BLOCK && incentive.acceptanceRate != null)
            setCheckConditionsForBlockAcceptance(ctx, incentive)
    }

    /**
     * BLOCK defers to its cancellation threshold, BONUS_PER_RIDE hides the section, and STREAK
     * always shows the fixed streak texts.
     */
    private fun DetailsScreen.populateAvoidDetails(incentive: Incentive, ctx: Context) {
        when (incentive.type) {
            IncentiveType.BLOCK -> setAvoidConditionsForBlock(ctx, incentive)
            IncentiveType.BONUS_PER_RIDE -> hideAvoidConditions()
            IncentiveType.STREAK -> setAvoidViewsForStreak(ctx)
        }
    }

    /**
     * A city-wide zone takes priority over type. Among non-city zones, STREAK gets the first-ride
     * wording and every other type gets the general wording.
     */
    private fun DetailsScreen.populateZoneDetails(incentive: Incentive, ctx: Context) {
        incentive.run {
            if (isActiveEverywhere(startZone))
                ctx.getString(R.string.bonusActiveAllZonesKey, "")
            else if (type == IncentiveType.STREAK)
                ctx.getString(R.string.startFirstRideInZoneKey, "")
            else
                ctx.getString(R.string.startYourRidesInZoneKey, "")
        }.apply {
            // The zone name is filled with an empty argument; drop the trailing character left over
            setZoneDescriptionText(this.dropLast(1))
        }
    }

    /**
     * Returns true as soon as any zone is of type CITY. An empty list returns false.
     */
    private fun isActiveEverywhere(startZones: List<StartZone>): Boolean {
        if (startZones.isNotEmpty()) {
            for (zone in startZones) {
                if (zone.type == ZoneType.CITY)
                    return true
            }
        }
        return false
    }

    /**
     * The ride count goes into the main sentence as text. STREAK also gets the stay-online
     * sentence, while BLOCK passes null as the additional text.
     */
    private fun DetailsScreen.setDriveDescriptionForBlockAndStreak(
        incentive: Incentive,
        ctx: Context
    ) {
        val mainText = when (incentive.type) {
            IncentiveType.STREAK -> ctx.getString(
                R.string.completeXRidesInRowKey,
                incentive.totalRides.toString()
            )

            IncentiveType.BLOCK -> ctx.getString(
                R.string.completeXRidesKey,
                incentive.totalRides.toString()
            )

            else -> ""
        }
        val additionalText = when (incentive.type) {
            IncentiveType.STREAK -> ctx.getString(R.string.withoutGoingOfflineKey)
            IncentiveType.BLOCK -> null
            else -> ""
        }

        // The raw ride count is passed along with both texts, so the screen receives the number as
        // well as the formatted sentence.
        Triple(incentive.totalRides, mainText, additionalText)
            .apply { setDriveDescriptionText(this.first, this.second, this.third) }
    }

    /**
     * Bonus-per-ride texts are fixed strings and need no incentive data.
     */
    private fun DetailsScreen.setDriveDescriptionBPR(ctx: Context) {
        ctx.getString(R.string.bonusPerRideCompleteRidesKey).let { mainText ->
            ctx.getString(R.string.earnBonusEachTimeKey).let { additionalText ->
                setDriveDescriptionTextBpr(mainText, additionalText)
            }
        }
    }

    private fun DetailsScreen.setCheckConditionsForBlockAcceptance(
        ctx: Context,
        incentive: Incentive
    ) {
        showCheckConditions()
        incentive.apply {
            // The threshold gets a percent sign, so 80 becomes "80%". That string feeds both the
            // condition line and the phrase.
            acceptanceRate.toString().plus("%").let { rate ->
                ctx.getString(R.string.acceptanceRateConditionKey, rate) to
                        ctx.getString(R.string.acceptanceRatePhraseKey, rate)
            }.apply { setCheckDescriptionText(this.first, this.second) }
        }
    }

    private fun DetailsScreen.setAvoidConditionsForBlock(
        context: Context,
        incentive: Incentive
    ) {
        // Without a cancellation threshold the avoid section is hidden. With one, for example 10,
        // both texts embed "10%".
        if (incentive.cancellationRate != null) {
            showAvoidConditions()
            incentive.apply {
                incentive.cancellationRate.toString().plus("%").let { rate ->
                    context.getString(R.string.cancellationRateConditionKey, rate) to
                            context.getString(R.string.cancellationRatePhraseKey, rate)
                }.apply { setAvoidDescriptionText(this.first, this.second) }
            }
        } else
            hideAvoidConditions()
    }

    /**
     * The section is shown with a fixed description and reasons text, whatever the incentive's
     * values.
     */
    private fun DetailsScreen.setAvoidViewsForStreak(ctx: Context) {
        showAvoidConditions()
        ctx.getString(R.string.loosingStreakDescriptionKey).let { description ->
            description to ctx.getString(R.string.loosingStreakReasonsKey)
        }.apply { setAvoidDescriptionText(this.first, this.second) }
    }

    /**
     * expanded is the section's state before the click, so an expanded section collapses with the
     * chevron at DEGREES_DOWN and a collapsed one opens with the chevron at DEGREES_UP. The
     * top-rounded background is used while the section is open.
     */
    fun onHowItWorksClicked(expanded: Boolean) {
        firebaseAnalyticsUseCase.sendEvent(FirebaseAnalyticsEvents.BONUSES_HOW_IT_WORKS_CLICKED)
        if (expanded) {
            screen.hideHowItWorksContents()
            screen.setHowItWorksChevronRotation(DEGREES_DOWN)
            screen.setHowItWorksBackground(R.drawable.bg_white_to_navy75_rounded_selector)
        } else {
            screen.showHowItWorksContents()
            screen.setHowItWorksChevronRotation(DEGREES_UP)
            screen.setHowItWorksBackground(R.drawable.bg_white_to_navy75_rounded_top_selector)
        }
    }

    /**
     * Passes the stored incentive to the map screen, so it needs initialize to have run.
     */
    fun onZonesButtonClicked() {
        beatNavigator.navigateToIncentiveMapDetails(screen.screenContext, incentive)
    }

    /**
     * The URL is read again at click time. If the settings or their URL are absent, no navigation
     * happens.
     */
    fun onTermsButtonClicked() {
        val url = BonusesSettingsDataStatic.getSettings()?.termsUrl
        val title = screen.screenContext.getString(R.string.termsConditionsKey)
        url?.let { commonNavigator.navigateToInternalWebView(screen.screenContext, it, title) }
    }

    /**
     * Each type maps to its own title, subtitle and earning-description strings for the expandable
     * section.
     */
    private fun fillHowItWorksViews(context: Context, incentive: Incentive) {
        when (incentive.type) {
            IncentiveType.STREAK -> return populateBonusDescriptionLabels(
                context,
                R.string.streaksKey,
                R.string.streakDescriptionKey,
                R.string.earningBonusDescriptionKey
            )

            IncentiveType.BLOCK -> return populateBonusDescriptionLabels(
                context,
                R.string.blocksKey,
                R.string.blocksDescriptionKey,
                R.string.earningBlockDescriptionKey
            )

            IncentiveType.BONUS_PER_RIDE -> return populateBonusDescriptionLabels(
                context,
                R.string.bonusPerRideKey,
                R.string.bonusPerRideDescriptionKey,
                R.string.earningBonusPerRideDescriptionKey
            )

            else -> Unit
        }
    }

    /**
     * Title and subtitle are set together in one screen call, and the description is set
     * separately.
     */
    private fun populateBonusDescriptionLabels(
        ctx: Context,
        @StringRes title: Int,
        @StringRes subtitle: Int,
        @StringRes description: Int
    ) {
        ctx.apply {
            Pair(
                getString(title),
                getString(subtitle)
            ).apply {
                screen.setHowItWorksIncentiveTitleSubtitle(first, second)
            }
            getString(description).apply {
                screen.setEarningBonusDescription(this)
            }
        }
    }

    /**
     * The lifecycle callbacks are deliberately empty, and only destroy does any work.
     */
    override fun start() {}

    override fun stop() {}

    override fun resume() {}

    override fun pause() {}

    /**
     * A null bundle is ignored. Otherwise the incentive is stored as a Serializable under the
     * caller's key.
     */
    fun saveState(
        outState: Bundle?,
        key: String
    ) {
        outState?.putSerializable(key, incentive)
    }

    /**
     * Returning null gives this presenter no analytics screen name.
     */
    override fun getAnalyticsScreenName(): String? {
        return null
    }

    override fun onReloginError() {}

    /**
     * Unregisters the state listener from BasePresenter when the screen is destroyed.
     */
    override fun destroy() {
        unregisterStateListener()
    }

    override fun getScreen(): BaseScreen {
        return screen
    }

    /**
     * Chevron rotation angles in degrees for the collapsed and expanded "how it works" section.
     */
    companion object {
        @VisibleForTesting
        const val DEGREES_DOWN = 90F
        @VisibleForTesting
        const val DEGREES_UP = 270F
    }
}
