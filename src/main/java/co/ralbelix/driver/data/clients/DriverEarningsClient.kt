/*
 * Retrofit calls for the driver's earnings, balance, weekly transactions and weekly rides, plus
 * the two steps of an instant payout. Every call is asynchronous and answers through its callback.
 * The payout uses one path twice: a GET first returns a confirmation, and a POST with a body then
 * executes it. The GET must come before the POST.
 */
package co.ralbelix.driver.data.clients

import co.ralbelix.driver.domain.models.DriverEarnings
import co.ralbelix.driver.domain.models.DriverWeeklyRides
import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetails
import co.ralbelix.driver.domain.models.driver_earnings.balance.BalanceDetailsTransactions
import co.ralbelix.driver.domain.models.driver_earnings.instant_payment.InstantPaymentConfirmationResponse
import co.ralbelix.driver.domain.models.driver_earnings.instant_payment.InstantPaymentExecutionResponse
import retrofit.Callback
import retrofit.http.Body
import retrofit.http.GET
import retrofit.http.POST
import retrofit.http.Query

interface DriverEarningsClient {
    @GET("/driver/earnings")
    fun getEarnings(callback: Callback<DriverEarnings>)

    @GET("/driver/balance")
    fun getBalance(callback: Callback<BalanceDetails>)

    /**
     * week_start and week are sent as plain strings, so their format is up to the caller.
     */
    @GET("/driver/balance/transactions")
    fun getWeeklyTransactions(@Query("week_start") weekStart: String, callback: Callback<BalanceDetailsTransactions>)

    @GET("/driver/rides")
    fun getWeeklyRides(@Query("week") week: String, callback: Callback<DriverWeeklyRides>)

    @GET("/driver/balance/instant_payout")
    fun requestInstantPayment(callback: Callback<InstantPaymentConfirmationResponse>)

    @POST("/driver/balance/instant_payout")
    fun executeInstantPayment(@Body body: Map<String, String>, callback: Callback<InstantPaymentExecutionResponse>)
}
