/*
 * Bundles incentives with a date and total; every field defaults to zero or empty.
 */
package co.ralbelix.domain.driver.models.incentives

data class DailyIncentives(
    val totalAmount: Int = 0,
    val totalAmountFormatted: String = "",
    val date: String = "",
    val incentives: List<Incentive> = listOf()
)
