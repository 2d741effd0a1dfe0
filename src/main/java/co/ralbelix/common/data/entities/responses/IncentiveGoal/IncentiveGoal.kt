package co.ralbelix.common.data.entities.responses.IncentiveGoal

import co.ralbelix.common.data.entities.responses.State.AmountItemRaw
import com.google.gson.annotations.SerializedName

/**
 * The driver's incentive progress as a pushed booking message carries it.
 */
class IncentiveGoal(
    @SerializedName("remaining_rides") val remainingRides: Int,
    @SerializedName("total_rides") val totalRides: Int,
    @SerializedName("reward_amount") val rewardAmount: AmountItemRaw?
)
