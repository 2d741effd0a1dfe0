/*
 * Display contract for an incentive's detail view. Callers seed it with
 * initializeViews(incentive). They then fill in header titles, amount, badge, zone and drive
 * texts, and toggle sections such as avoid or check conditions, how-it-works contents and the
 * terms button. Separate setters restyle the toolbar, badge, separator and amount for the
 * activated, deactivated and still-in-progress looks. Acceptance and cancellation rates arrive as
 * IncentiveRatesViewState, the same type RatesScreen.initialize takes.
 */
package co.ralbelix.driver.presentation.screens.incentives

import androidx.annotation.DrawableRes

import co.ralbelix.common.presentation.screens.BaseScreen
import co.ralbelix.domain.driver.models.incentives.Incentive
import co.ralbelix.driver.presentation.components.custom.views.incentives.views.IncentiveRatesViewState

interface DetailsScreen : BaseScreen {
    fun initializeViews(incentive: Incentive)
    fun showAvoidConditions()
    fun hideAvoidConditions()
    fun showCheckConditions()
    /**
     * Each description setter takes the full text plus a separate substring argument, rather than
     * one preformatted string.
     */
    fun setCheckDescriptionText(text: String, subTextToStyle: String)
    fun setAvoidDescriptionText(text: String, subTextToStyle: String)
    fun setMonetaryAmount(amount: String)
    fun setBadgeLabel(label: String)
    fun setZoneDescriptionText(description: String)
    /**
     * Matches the card's drive description setter: the ride count as an Int, and stayOnline
     * nullable.
     */
    fun setDriveDescriptionText(rides: Int, completeXRides: String, stayOnline: String?)
    fun setDriveDescriptionTextBpr(wholeSentence: String, lastPart: String)
    /**
     * The subtext is nullable here, while setHeaderUpcomingSubTitle requires a non-null subtext.
     */
    fun setHeaderActiveTitle(text: String, subtext: String?)
    fun setHeaderActiveSubtitle(text: String)
    fun showHowItWorksContents()
    fun hideHowItWorksContents()
    /**
     * Takes a drawable resource ID, while the chevron rotation below is a plain Float in degrees.
     */
    fun setHowItWorksBackground(@DrawableRes background: Int)
    fun setHowItWorksChevronRotation(degrees: Float)
    fun showProgressHeader()
    fun setHeaderUpcomingSubTitle(text: String, subtext: String)
    /**
     * Both rate methods take a prepared view state object instead of raw numbers.
     */
    fun showCancellationRate(ratesViewState: IncentiveRatesViewState)
    fun showAcceptanceRate(ratesViewState: IncentiveRatesViewState)
    fun showTermsButton()
    fun setHeaderUpcomingTitle(text: String)
    fun hideSubTitle()
    fun showHeaderBackground()
    fun setZoneNames(zoneText: String)
    fun setMonetaryAmountDeactivated()
    fun setBadgeIcon(@DrawableRes icon: Int)
    fun setBadgeActivated()
    fun setMonetaryAmountActivated()
    fun setToolbarStillInProgressBackground()
    fun setBadgeForStillInProgress()
    fun setSeparatorColorForStillInProgress()
    fun setBadgeTextColorForStillInProgress()
    fun showDriveRequirements()
    fun setHowItWorksIncentiveTitleSubtitle(title: String, subtitle: String)
    fun setEarningBonusDescription(description: String)
    fun hideTermsButton()
}
