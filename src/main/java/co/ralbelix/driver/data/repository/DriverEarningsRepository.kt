/*
 * Fetches the driver's earnings, balance, weekly transactions and rides, and asks for and executes
 * instant payouts, all through one REST client. Every call returns at once. The answer arrives
 * later in a Retrofit callback, which posts the parsed result or an error event on the rest bus
 * for a use case to pick up. Each request passes its own failure lambda to the shared callback
 * factory, which decides what a failed request turns into, including nothing at all.
 */
package co.ralbelix.driver.data.repository

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.driver.data.clients.DriverEarningsClient
import co.ralbelix.driver.domain.models.errors.BalanceSummaryError
import co.ralbelix.driver.domain.models.errors.BalanceWeeklyTransactionsError
import co.ralbelix.driver.domain.models.errors.DriverEarningsError
import co.ralbelix.driver.domain.models.errors.InstantPaymentExecutionUnexpectedError
import co.ralbelix.driver.domain.models.errors.InstantPaymentFailureResponse
import co.ralbelix.driver.domain.models.errors.InstantPaymentUnexpectedError
import co.ralbelix.driver.domain.repository.DriverEarningsDataSource
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Reached as INSTANCE from Kotlin and Java alike.
 */
class DriverEarningsRepository private constructor() : DriverEarningsDataSource {

    /**
     * Built on first use, so the REST client is created only when the first request is made; every
     * method here shares this one instance.
     */
    private val client by lazy { RestClient.getInstance().create(DriverEarningsClient::class.java) }

    override fun getEarnings() = client.getEarnings(callback { DriverEarningsError() })

    override fun getBalance() = client.getBalance(callback { BalanceSummaryError() })

    override fun getWeeklyTransactions(weekStart: String) =
        client.getWeeklyTransactions(weekStart, callback { BalanceWeeklyTransactionsError() })

    /**
     * A failed request posts nothing: no one waits for a weekly-rides error.
     */
    override fun getWeeklyRides(week: String) = client.getWeeklyRides(week, callback { null })

    /**
     * An error answer that carries the balance is the server refusing the payout; any other is
     * unexpected.
     */
    override fun requestInstantPayment() = client.requestInstantPayment(callback { error ->
        val failure = try {
            // getBodyAs can throw when the body does not convert to that type, and the safe cast
            // gives null for any other result; both cases end as the unexpected error below.
            error.getBodyAs(InstantPaymentFailureResponse::class.java) as? InstantPaymentFailureResponse
        } catch (e: RuntimeException) {
            null
        }
        if (failure?.balanceDetails != null) failure else InstantPaymentUnexpectedError()
    })

    override fun executeInstantPayment() =
        client.executeInstantPayment(emptyMap(), callback { InstantPaymentExecutionUnexpectedError() })

    /**
     * An Error event is filled from the failed request before it is posted.
     */
    private fun <T : Any> callback(failure: (RetrofitError) -> Any?) = object : Callback<T> {
        // T is inferred from the client method's Callback parameter, so the parsed body is posted
        // as its own runtime type.
        override fun success(result: T, response: Response) {
            BusProvider.getRestBusInstance().post(result)
        }

        override fun failure(error: RetrofitError) {
            // A null from the failure lambda posts nothing. An Error subclass is first filled by
            // ErrorMapper from the RetrofitError. Any other object is posted unchanged.
            failure(error)?.let { BusProvider.getRestBusInstance().post(if (it is Error) ErrorMapper().transform(it, error) else it) }
        }
    }

    companion object {
        @JvmField
        val INSTANCE = DriverEarningsRepository()
    }
}
