/*
 * Groups current and target integer rates with a mode, incentive type and rate type into one
 * immutable value that has generated equality and copy.
 */
package co.ralbelix.driver.presentation.components.custom.views.incentives.views

import co.ralbelix.domain.driver.models.incentives.IncentiveType

data class IncentiveRatesViewState(
    val currentRate: Int,
    val targetRate: Int,
    val mode: RateMode,
    val incentiveType: IncentiveType,
    val rateType: RateType,
)
