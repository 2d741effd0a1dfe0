/*
 * Maps a raw incentive-goal response into the domain IncentiveGoal, which carries its own
 * RewardAmount copy.
 */
package co.ralbelix.driver.data.entities.mappers;

import co.ralbelix.driver.domain.models.IncentiveGoal.IncentiveGoal;
import co.ralbelix.driver.domain.models.IncentiveGoal.RewardAmount;

public class IncentiveGoalMapper {
    public IncentiveGoal transform(co.ralbelix.common.data.entities.responses.IncentiveGoal.IncentiveGoal incentiveGoal) {
        // Any missing or zero-valued field yields an empty IncentiveGoal instead of null, so
        // callers always get an object. For example, 0 remaining rides out of 10 gives an empty
        // goal even when a reward exists.
        if (incentiveGoal == null || incentiveGoal.getRemainingRides() == 0 || incentiveGoal.getTotalRides() == 0 ||
                incentiveGoal.getRewardAmount() == null || incentiveGoal.getRewardAmount().getAmount() == 0) {
            return new IncentiveGoal();
        }
        IncentiveGoal incentiveGoalAux = new IncentiveGoal();
        incentiveGoalAux.setRemainingRides(incentiveGoal.getRemainingRides());
        incentiveGoalAux.setTotalRides(incentiveGoal.getTotalRides());
        // A new domain RewardAmount is built rather than reusing the raw one. It copies the
        // amount, the formatted text and the percent flag.
        RewardAmount rewardAmount = new RewardAmount();
        rewardAmount.setAmount(incentiveGoal.getRewardAmount().getAmount());
        rewardAmount.setFormatted(incentiveGoal.getRewardAmount().getFormatted());
        rewardAmount.setPercent(incentiveGoal.getRewardAmount().is_percent());
        incentiveGoalAux.setRewardAmount(rewardAmount);

        return incentiveGoalAux;
    }
}
