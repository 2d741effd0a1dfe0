/*
 * Holds ride counts and an optional reward. RewardAmount holds a number, its formatted text, and
 * whether that number is a percent.
 */
package co.ralbelix.driver.domain.models.IncentiveGoal

/**
 * Empty (no rides, no reward) when the message had no goal to show.
 */
class IncentiveGoal {
    var remainingRides = 0
    var totalRides = 0
    var rewardAmount: RewardAmount? = null
}

class RewardAmount {
    var amount = 0.0
    var formatted: String? = null
    var isPercent = false
}
