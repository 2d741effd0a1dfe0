/*
 * Maps one day of raw incentive JSON, whose keys Gson binds by the SerializedName annotations,
 * into the domain DailyIncentives model. It filters that day's incentive entries and passes the
 * server time down to each one.
 */
package co.ralbelix.driver.data.entities.responses.incentives

import co.ralbelix.domain.driver.models.incentives.DailyIncentives
import co.ralbelix.domain.driver.models.incentives.Incentive

import com.google.gson.annotations.SerializedName

data class IncentiveRaw(
    private val day: String,
    @SerializedName("daily_total_bonus_amount")
    private val dailyTotalBonusAmount: Int,
    @SerializedName("daily_total_bonus_amount_formatted")
    private val dailyTotalBonusAmountFormatted: String,
    private val incentives: List<DailyIncentiveRaw>?
) {
    /**
     * The day string is copied unchanged as the date. The caller must supply currentTime, which is
     * only forwarded to each entry.
     */
    fun toDailyIncentive(currentTime: String?) = DailyIncentives(
        totalAmount = dailyTotalBonusAmount,
        totalAmountFormatted = dailyTotalBonusAmountFormatted,
        date = day,
        incentives = incentiveList(incentives, currentTime)
    )

    private fun incentiveList(
        incentives: List<DailyIncentiveRaw>?,
        currentTime: String?
    ): List<Incentive> {
        // A null incentives list gives an empty list. Entries whose hasSupportedType returns false
        // are dropped before conversion.
        return incentives
            ?.let {
                it
                    .filter { incentive -> incentive.hasSupportedType() }
                    .map { incentive -> incentive.toIncentive(currentTime.orEmpty()) }
            }
            ?: emptyList()
    }
}
