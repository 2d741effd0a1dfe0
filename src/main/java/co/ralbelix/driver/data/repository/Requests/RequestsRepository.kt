/*
 * Withdraws the driver's accepted requests through StatusRepository's shared client. On success it
 * posts a new WithdrawAcceptedCalls event instead of the response; on failure it posts a filled
 * WithdrawAcceptedRequestsError.
 */
package co.ralbelix.driver.data.repository.Requests

import co.ralbelix.driver.data.repository.StatusRepository
import co.ralbelix.driver.data.repository.callback
import co.ralbelix.driver.domain.models.errors.WithdrawAcceptedRequestsError
import co.ralbelix.driver.domain.models.successes.Requests.WithdrawAcceptedCalls

object RequestsRepository {
    @JvmStatic
    fun getInstance() = this

    fun withdrawAcceptedRequests() = StatusRepository.client.withdrawAcceptedRequests(
        callback({ WithdrawAcceptedCalls() }) { WithdrawAcceptedRequestsError() })
}
