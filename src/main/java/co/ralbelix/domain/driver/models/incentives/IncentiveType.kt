/*
 * Closed set of incentive kinds; Incentive defaults its type to STREAK.
 */
package co.ralbelix.domain.driver.models.incentives

enum class IncentiveType {
    STREAK,
    BLOCK,
    BONUS_PER_RIDE,
}
