/*
 * A plain holder that groups the account with its vehicle, pictures, services, menu, referrals and
 * bonuses settings. type stays null until set and otherwise names one of the AccountStatus values.
 */
package co.ralbelix.driver.domain.models.Account

import co.ralbelix.driver.domain.models.OAuth.Settings.BonusesScreenViews
import co.ralbelix.driver.domain.models.Vehicle

/**
 * The account with the parts the app embeds in its request, and the status that decides where the
 * driver may go.
 */
class AccountResponse {
    var type: AccountStatus? = null
    /**
     * This starts as an empty Account, so its fields can be read before any answer is set.
     */
    var account: Account = Account()
    var vehicle: Vehicle? = null
    var pictures: Pictures? = null
    var optServices: OptServices? = null
    var driverMenu: DriverMenu? = null
    var driverReferrals: DriverReferrals? = null
    /**
     * The default has both flags false and no third value, so code reading the bonuses settings
     * never meets null.
     */
    var bonusesSettings: BonusesScreenViews = BonusesScreenViews(false, false, null)

    enum class AccountStatus {
        ACTIVE,
        REGISTRATION_INCOMPLETE,
        REJECTED_CAR_INSPECTION,
        REJECTED_GENERAL_REASON,
        BLOCKED_CRIMINAL_RECORDS_MISSING,
        BLOCKED_CRIMINAL_RECORDS_UPDATE,
        BLOCKED_WRONG_VERSION
    }
}
