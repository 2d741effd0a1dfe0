/*
 * A singleton that runs the account calls and turns each asynchronous answer into an event on the
 * rest bus. Callers get no return value and must subscribe to the bus instead. Success posts the
 * converted account or update result. Failure posts the matching error type, which ErrorMapper
 * fills from the Retrofit error.
 */
package co.ralbelix.driver.data.repository.Account

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.driver.data.clients.AccountClient
import co.ralbelix.driver.data.entities.responses.Account.AccountRaw
import co.ralbelix.driver.domain.models.errors.GetAccountError
import co.ralbelix.driver.domain.models.errors.UpdateAccountError
import co.ralbelix.driver.domain.repository.AccountDataSource
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

object AccountRepository : AccountDataSource {

    /**
     * Built on first use, so RestClient must be set up before any call; the same client serves
     * every call after that.
     */
    private val client by lazy { RestClient.getInstance().create(AccountClient::class.java) }

    override fun getAccount(params: Map<String, String>) {
        client.getAccount(params, object : Callback<AccountRaw> {
            override fun success(raw: AccountRaw, response: Response) {
                BusProvider.getRestBusInstance().post(raw.toAccountResponse())
            }

            override fun failure(error: RetrofitError) {
                // The error type tells listeners which of the two calls failed.
                BusProvider.getRestBusInstance().post(ErrorMapper().transform(GetAccountError(), error))
            }
        })
    }

    override fun updateAccount(params: Map<String, String>?) {
        // A null map is sent as no fields rather than failing.
        client.updateAccount(params.orEmpty(), object : Callback<AccountRaw> {
            override fun success(raw: AccountRaw, response: Response) {
                BusProvider.getRestBusInstance().post(raw.toUpdateAccount())
            }

            override fun failure(error: RetrofitError) {
                BusProvider.getRestBusInstance().post(ErrorMapper().transform(UpdateAccountError(), error))
            }
        })
    }
}
