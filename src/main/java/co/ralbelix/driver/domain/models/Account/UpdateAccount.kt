/*
 * Wraps an Account under the key account. It starts with an empty Account rather than null.
 */
package co.ralbelix.driver.domain.models.Account

class UpdateAccount {
    var account: Account = Account()
}
