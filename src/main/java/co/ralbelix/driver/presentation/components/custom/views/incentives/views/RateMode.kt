/*
 * Two display modes for a rate: normal or warning.
 */
package co.ralbelix.driver.presentation.components.custom.views.incentives.views

enum class RateMode {
    NORMAL,
    WARNING
}
