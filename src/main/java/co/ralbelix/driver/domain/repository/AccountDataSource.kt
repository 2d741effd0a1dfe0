/*
 * Account fetch and update, each sending its params and answering asynchronously; the update's
 * params may be null.
 */
package co.ralbelix.driver.domain.repository

/**
 * Answers go on the rest bus: AccountResponse or GetAccountError, UpdateAccount or
 * UpdateAccountError.
 */
interface AccountDataSource {
    fun getAccount(params: Map<String, String>)

    fun updateAccount(params: Map<String, String>?)
}
