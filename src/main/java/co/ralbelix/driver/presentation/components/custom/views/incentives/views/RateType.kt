/*
 * Distinguishes the two rate kinds: acceptance and cancellation.
 */
package co.ralbelix.driver.presentation.components.custom.views.incentives.views

enum class RateType {
    ACCEPTANCE,
    CANCELLATION
}
