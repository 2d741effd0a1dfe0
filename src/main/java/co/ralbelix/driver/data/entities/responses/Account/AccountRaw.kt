/*
 * Holds the parsed account answer and converts it into the event that AccountRepository posts. A
 * read produces the full account response, and a write produces the update result. The field names
 * match the server's snake-case keys, so renaming one breaks parsing unless a serialized name is
 * added.
 */
package co.ralbelix.driver.data.entities.responses.Account

import co.ralbelix.driver.data.entities.mappers.Settings.IncentivesScreenSettingsMapper
import co.ralbelix.driver.data.entities.responses.BonusesScreen
import co.ralbelix.driver.data.entities.responses.DriverResponse
import co.ralbelix.driver.domain.models.Account.Account
import co.ralbelix.driver.domain.models.Account.AccountResponse
import co.ralbelix.driver.domain.models.Account.DriverMenu
import co.ralbelix.driver.domain.models.Account.DriverReferrals
import co.ralbelix.driver.domain.models.Account.OptServices
import co.ralbelix.driver.domain.models.Account.Pictures
import co.ralbelix.driver.domain.models.Account.UpdateAccount
import co.ralbelix.driver.domain.models.Vehicle

/**
 * The account answer: the account, its status and the parts the request embedded.
 */
class AccountRaw : DriverResponse() {
    /**
     * status becomes the response's type after conversion.
     */
    var status: AccountResponse.AccountStatus? = null
    var account: Account? = null
    var vehicle: Vehicle? = null
    var pictures: Pictures? = null
    var opt_services: OptServices? = null
    var driver_menu: DriverMenu? = null
    var driver_referrals: DriverReferrals? = null
    var bonuses_screen: BonusesScreen? = null

    fun toAccountResponse() = AccountResponse().also {
        it.type = status
        // A missing account becomes an empty Account, so listeners get a non-null account. Every
        // other part may stay null.
        it.account = account ?: Account()
        it.vehicle = vehicle
        it.pictures = pictures
        it.optServices = opt_services
        it.driverMenu = driver_menu
        it.driverReferrals = driver_referrals
        // The raw bonuses-screen block becomes the domain incentives screen settings through its
        // mapper.
        it.bonusesSettings = IncentivesScreenSettingsMapper().transform(bonuses_screen)
    }

    /**
     * Only the account is carried over, with the same empty-account default as the full response.
     */
    fun toUpdateAccount() = UpdateAccount().also { it.account = account ?: Account() }
}
