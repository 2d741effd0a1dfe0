/*
 * Withdraws the driver's accepted requests through RequestsRepository. onExecute registers the
 * subscriber first and then calls the repository. The subscriber takes itself off before relaying
 * either WithdrawAcceptedCalls or WithdrawAcceptedRequestsError.
 */
package co.ralbelix.driver.domain.interactors.Requests

import co.ralbelix.driver.data.repository.Requests.RequestsRepository
import co.ralbelix.driver.domain.interactors.BaseUseCase
import co.ralbelix.driver.domain.models.errors.WithdrawAcceptedRequestsError
import co.ralbelix.driver.domain.models.successes.Requests.WithdrawAcceptedCalls
import com.squareup.otto.Subscribe

class WithdrawAcceptedRequestsUseCase(private val repository: RequestsRepository) : BaseUseCase() {

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(response: WithdrawAcceptedCalls) {
            // Unregistering on the first answer makes a run single-shot. Another withdraw needs
            // onExecute again, which registers afresh.
            unregister()
            post(response)
        }

        @Subscribe
        fun onError(error: WithdrawAcceptedRequestsError) {
            unregister()
            post(error)
        }
    }

    override fun onExecute() {
        registerUseCaseSubscriber()
        repository.withdrawAcceptedRequests()
    }
}
