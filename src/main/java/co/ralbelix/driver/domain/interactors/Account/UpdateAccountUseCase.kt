/*
 * Sends account changes to the data source and, on success, writes the returned account into the
 * account store that AccountUseCase's cache reads, then posts the result. Nothing is ever served
 * from cache, so each call reaches the data source.
 */
package co.ralbelix.driver.domain.interactors.Account

import co.ralbelix.driver.data.repository_cached.account.AccountDataStatic
import co.ralbelix.driver.domain.interactors.CachedDataManager
import co.ralbelix.driver.domain.interactors.ReusableUseCase
import co.ralbelix.driver.domain.models.Account.UpdateAccount
import co.ralbelix.driver.domain.models.errors.UpdateAccountError
import co.ralbelix.driver.domain.repository.AccountDataSource
import com.squareup.otto.Subscribe

class UpdateAccountUseCase(private val dataSource: AccountDataSource):
    ReusableUseCase(), CachedDataManager<UpdateAccount> {

    private var mapValues: Map<String, String>? = null

    /**
     * Execution is blocked until updateAccount has supplied the values.
     */
    override fun isExecutable() = mapValues != null

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onUpdateAccountResponse(response: UpdateAccount) {
            setCachedData(response)
            post(response)
            onResponseReceived()
        }

        @Subscribe
        fun onUpdateAccountError(error: UpdateAccountError) {
            post(error)
            onResponseReceived()
        }
    }

    override fun getCachedData(): UpdateAccount? = null

    override fun setCachedData(response: UpdateAccount) {
        AccountDataStatic.getInstance().setAccount(response.account)
    }

    override fun hasCachedData() = false

    override fun invokeDataSource() {
        dataSource.updateAccount(mapValues)
    }

    /**
     * The values are stored before initiateExecution so that isExecutable passes and
     * invokeDataSource sends them. They stay set after the response.
     */
    fun updateAccount(mapValues: Map<String, String>) {
        this.mapValues = mapValues
        initiateExecution()
    }
}
