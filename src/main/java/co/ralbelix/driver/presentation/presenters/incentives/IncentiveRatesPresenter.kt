/*
 * Fills a RatesScreen from an IncentiveRatesViewState. The mode picks either the normal layout
 * with a checkmark icon or the warning layout. After that come the title and the current
 * percentage, and then the accessibility IDs for the rate type. Acceptance and cancellation differ
 * only in which strings and IDs are chosen. Normal mode shows a subtitle with the target rate,
 * while warning mode builds a four-part description. The class has no fields and works only
 * through its arguments.
 */
package co.ralbelix.driver.presentation.presenters.incentives

import androidx.annotation.StringRes

import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.custom.views.incentives.views.IncentiveRatesViewState
import co.ralbelix.driver.presentation.components.custom.views.incentives.views.RateMode
import co.ralbelix.driver.presentation.components.custom.views.incentives.views.RateType
import co.ralbelix.driver.presentation.screens.incentives.RatesScreen

class IncentiveRatesPresenter {
    fun initialize(
        screen: RatesScreen,
        ratesState: IncentiveRatesViewState
    ) {
        // The layout setters run first; the title, percentage and IDs are then applied the same
        // way for both modes.
        when (ratesState.mode) {
            RateMode.NORMAL -> populateNormalViews(screen, ratesState)
            RateMode.WARNING -> populateWarningViews(screen, ratesState)
        }
        setTitleAndPercent(ratesState, screen)
        when (ratesState.rateType) {
            RateType.ACCEPTANCE -> {
                screen.setTitleAccId("bonusDetailsAccRateTitle")
                screen.setSubtitleAccId("bonusDetailsAccRateMin")
                screen.setPercentageAccId("bonusDetailsCurrentAccRate")
            }
            RateType.CANCELLATION -> {
                screen.setTitleAccId("bonusDetailsCancelRateTitle")
                screen.setSubtitleAccId("bonusDetailsCancelRateMin")
                screen.setPercentageAccId("bonusDetailsCurrentCancelRate")
            }
        }

    }

    private fun populateNormalViews(
        screen: RatesScreen,
        ratesState: IncentiveRatesViewState
    ) {
        screen.run {
            setVisibilitiesForNormal()
            setContainerBackground(R.drawable.bg_navy5_tonavy75_rad8)
            // Normal mode passes 0 here instead of a drawable, while warning mode supplies a
            // rounded-top header.
            setHeaderBackground(0)
            setIconResource(R.drawable.ic_checkmark)
            setIconTint(R.color.mint100)
        }
        // Acceptance shows a minimum target and cancellation a maximum. This when is an
        // expression, so any new RateType must be handled here before the code compiles.
        val stringRes = when (ratesState.rateType) {
            RateType.ACCEPTANCE -> R.string.minimumRateKey
            RateType.CANCELLATION -> R.string.maximumRateKey
        }

        populateSubTitle(screen, stringRes, ratesState.targetRate)
    }

    /**
     * Example: rate 85 gives "85%", which is used both as the format argument and as the separate
     * second parameter.
     */
    private fun populateSubTitle(screen: RatesScreen, @StringRes stringRes: Int, rate: Int) =
        screen.run {
            val percentageString = "${rate}%"
            setSubtitleText(
                getContext().getString(stringRes, percentageString),
                percentageString
            )
        }


    private fun populateWarningViews(
        screen: RatesScreen,
        ratesState: IncentiveRatesViewState
    ) = screen.run {
        setVisibilitiesForWarning()
        setHeaderBackground(R.drawable.bg_rates_warning_rounded_top)
        setIconResource(R.drawable.ic_warning)
        setIconTint(R.color.orange100)
        setContainerBackground(R.drawable.bg_rates_warning_container_rounded)
        when (ratesState.rateType) {
            RateType.ACCEPTANCE -> setWarningDescriptionAccId("bonusDetailsAccRateDesc")
            RateType.CANCELLATION -> setWarningDescriptionAccId("bonusDetailsCancelRateDesc")
        }
        populateWarningDescription(screen, ratesState)
    }

    private fun populateWarningDescription(
        screen: RatesScreen,
        ratesState: IncentiveRatesViewState
    ) {
        // All three parts are formatted from the same target string, for example "90%" for
        // targetRate 90. Acceptance pairs lowKey with aboveRateKey, and cancellation pairs highKey
        // with belowRateKey.
        val rate = "${ratesState.targetRate}%"
        val mainLabel: String
        val quantifier: String
        val aboveBelow: String
        with(screen.getContext()) {
            mainLabel = when (ratesState.rateType) {
                RateType.ACCEPTANCE -> getString(R.string.acceptanceRateWarningMessageKey, rate)
                RateType.CANCELLATION -> getString(R.string.cancellationRateWarningMessageKey, rate)
            }
            quantifier = when (ratesState.rateType) {
                RateType.ACCEPTANCE -> getString(R.string.lowKey)
                RateType.CANCELLATION -> getString(R.string.highKey)
            }
            aboveBelow = when (ratesState.rateType) {
                RateType.ACCEPTANCE -> getString(R.string.aboveRateKey, rate)
                RateType.CANCELLATION -> getString(R.string.belowRateKey, rate)
            }
        }
        screen.setWarningDescriptionText(mainLabel, quantifier, aboveBelow, rate)
    }

    private fun setTitleAndPercent(ratesState: IncentiveRatesViewState, screen: RatesScreen) =
        screen.run {
            // Shows currentRate, whereas the subtitle and the warning text use targetRate.
            setPercentageText("${ratesState.currentRate}%")
            setTitleText(
                when (ratesState.rateType) {
                    RateType.ACCEPTANCE -> R.string.acceptanceRateKey
                    RateType.CANCELLATION -> R.string.cancellationRateKey
                }
            )
        }

}
