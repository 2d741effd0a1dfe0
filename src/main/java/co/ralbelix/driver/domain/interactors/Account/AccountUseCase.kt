/*
 * Loads the driver's account and its embedded resources, serving them from in-memory stores when
 * every store is filled and otherwise asking the data source. A network result reaches the
 * anonymous subscriber, which writes it into the static stores and shared preferences before
 * posting it. getCachedData rebuilds the same response from those stores. Both paths finish with
 * onResponseReceived, and clear empties the stores so the next getAccount goes to the data source.
 */
package co.ralbelix.driver.domain.interactors.Account

import co.ralbelix.common.domain.interactors.SharedPrefsUseCase
import co.ralbelix.driver.data.repository_cached.account.AccountDataStatic
import co.ralbelix.driver.data.repository_cached.account.BonusesSettingsDataStatic
import co.ralbelix.driver.data.repository_cached.account.DriverMenuDataStatic
import co.ralbelix.driver.data.repository_cached.account.DriverReferralsDataStatic
import co.ralbelix.driver.data.repository_cached.account.OptServicesDataStatic
import co.ralbelix.driver.data.repository_cached.account.PicturesDataStatic
import co.ralbelix.driver.data.repository_cached.account.VehicleDataPref
import co.ralbelix.driver.data.repository_cached.account.VehicleDataStatic
import co.ralbelix.driver.data.repository_cached.privacy.PrivacyDataStatic
import co.ralbelix.driver.domain.interactors.CachedDataManager
import co.ralbelix.driver.domain.interactors.ReusableUseCase
import co.ralbelix.driver.domain.models.Account.AccountResponse
import co.ralbelix.driver.domain.models.errors.GetAccountError
import co.ralbelix.driver.domain.repository.AccountDataSource
import com.squareup.otto.Subscribe
import java.util.HashMap

class AccountUseCase(private val dataSource: AccountDataSource):
    ReusableUseCase(), CachedDataManager<AccountResponse> {

    private val params: MutableMap<String, String> = HashMap()

    init {
        // This single comma-separated value under the embed key asks the data source to include
        // these related resources in the account response. It is set once per instance and sent
        // unchanged on every fetch.
        params["embed"] = "pictures,vehicles,documents,screensaver,driver_menu,driver_referrals,driver_rating,driver_incentives"
    }

    override fun invokeDataSource() {
        // The cached path posts and completes synchronously, without waiting on the bus.
        if (hasCachedData()) {
            post(getCachedData())
            onResponseReceived()
        } else {
            dataSource.getAccount(params)
        }
    }

    public override fun setSubscriber(): Any = object {
        @Subscribe
        fun onAccountResponse(response: AccountResponse) {
            setCachedData(response)
            post(response)
            onResponseReceived()
        }

        @Subscribe
        fun onAccountError(error: GetAccountError) {
            post(error)
            onResponseReceived()
        }
    }

    fun getAccount() = initiateExecution()

    override fun setCachedData(response: AccountResponse) {
        AccountDataStatic.getInstance().setAccount(response.account)
        VehicleDataStatic.getInstance().vehicle = response.vehicle
        PicturesDataStatic.getInstance().pictures = response.pictures
        OptServicesDataStatic.getInstance().optServices = response.optServices
        DriverMenuDataStatic.getInstance().driverMenu = response.driverMenu
        DriverReferralsDataStatic.getInstance().driverReferrals = response.driverReferrals
        BonusesSettingsDataStatic.setSettings(response.bonusesSettings)
        // Privacy is kept in its own store, and getCachedData copies it back onto the account.
        response.account?.let {
            PrivacyDataStatic.setData(it.privacy)
        }
        response.vehicle?.let {
            VehicleDataPref().setVehicle(it)
        }
        val sharedPrefs = SharedPrefsUseCase()
        response.driverReferrals?.let {
            sharedPrefs.run {
                savePref("referrals_enabled", it.enabled)
                savePref("referrals_webview_url", it.webViewLink)
                savePref("active_referrals_campaign", it.isActiveCampaignExists)
                savePref("referrals_ammount", it.amount)
            }
        } ?: run {
            sharedPrefs.savePref("referrals_enabled", false)
        }
        sharedPrefs.savePref("SINCHUID", response.account.sinchUid)
    }

    override fun getCachedData(): AccountResponse {
        val cachedData = AccountResponse()
        cachedData.account = AccountDataStatic.getInstance().account.apply {
            privacy = PrivacyDataStatic.getData()
        }
        cachedData.vehicle = VehicleDataStatic.getInstance().vehicle
        cachedData.pictures = PicturesDataStatic.getInstance().pictures
        cachedData.optServices = OptServicesDataStatic.getInstance().optServices
        cachedData.driverMenu = DriverMenuDataStatic.getInstance().driverMenu
        cachedData.driverReferrals = DriverReferralsDataStatic.getInstance().driverReferrals
        // The non-null assertion relies on hasCachedData, which checks
        // BonusesSettingsDataStatic.hasSettings before invokeDataSource calls this method.
        cachedData.bonusesSettings = BonusesSettingsDataStatic.getSettings()!!
        return cachedData
    }

    /**
     * True only when all seven stores hold data. Privacy and the vehicle preference are not
     * checked.
     */
    override fun hasCachedData() = AccountDataStatic.getInstance().hasAccount()
        && VehicleDataStatic.getInstance().hasVehicle()
        && PicturesDataStatic.getInstance().hasPictures()
        && OptServicesDataStatic.getInstance().hasOptServices()
        && DriverMenuDataStatic.getInstance().hasDriverMenu()
        && DriverReferralsDataStatic.getInstance().hasDriverReferrals()
        && BonusesSettingsDataStatic.hasSettings()

    companion object {
        // Exposed as a static method for Java callers. Clearing the account store alone is already
        // enough to make hasCachedData false.
        @JvmStatic
        fun clear() {
            AccountDataStatic.getInstance().clear()
            VehicleDataStatic.getInstance().clear()
            PicturesDataStatic.getInstance().clear()
            OptServicesDataStatic.getInstance().clear()
            DriverMenuDataStatic.getInstance().clear()
            DriverReferralsDataStatic.getInstance().clear()
            PrivacyDataStatic.clear()
            BonusesSettingsDataStatic.clear()
        }
    }
}
