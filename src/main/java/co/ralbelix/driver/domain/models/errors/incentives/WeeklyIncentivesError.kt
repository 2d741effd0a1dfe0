/*
 * Plain Error that getIncentives answers with when incentives fail.
 */
package co.ralbelix.driver.domain.models.errors.incentives

import co.ralbelix.common.domain.models.errors.Error

class WeeklyIncentivesError : Error()
