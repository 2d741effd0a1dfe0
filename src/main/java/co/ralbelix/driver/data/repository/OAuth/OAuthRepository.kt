/*
 * Both logins share one callback. On success it writes what the app needs from the answer into
 * preferences, and only then posts a bare success event, so subscribers read the token and flags
 * from preferences rather than from the event. The two calls differ only in which success and
 * error objects they post. A failure writes nothing.
 */
package co.ralbelix.driver.data.repository.OAuth

import co.ralbelix.common.data.clients.RestClient
import co.ralbelix.common.data.entities.mappers.ErrorMapper
import co.ralbelix.common.domain.executors.BusProvider
import co.ralbelix.driver.data.clients.OAuthClient
import co.ralbelix.driver.data.entities.mappers.Settings.SettingsMapper
import co.ralbelix.driver.data.entities.responses.OAuth.OAuthRaw
import co.ralbelix.driver.data.repository.SharedPreferences.SharedPrefsRepository
import co.ralbelix.driver.domain.models.OAuth.AuthorizationLogin
import co.ralbelix.driver.domain.models.OAuth.PlainLogin
import co.ralbelix.driver.domain.models.errors.OAuth.AuthorizationLoginError
import co.ralbelix.driver.domain.models.errors.OAuth.PlainLoginError
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

/**
 * Logs in with the driver's credentials (a "logged in" token) or as the app alone (a "logged out"
 * token). The token is kept for the requests that follow, and the flags of the settings the answer
 * embeds go to the preferences the screens read; the outcome goes on the rest bus.
 */
object OAuthRepository {

    private val client by lazy { RestClient.getInstance().create(OAuthClient::class.java) }

    /**
     * Posts AuthorizationLogin on success and an AuthorizationLoginError filled from the
     * RetrofitError on failure; AuthorizationLoginUseCase listens for these two types.
     */
    fun loginWithCredentials(scope: String, params: Map<String, String?>) =
        client.login(scope, params, callback({ AuthorizationLogin() }, { ErrorMapper().transform(AuthorizationLoginError(), it) }))

    /**
     * Same flow, posting PlainLogin or a filled PlainLoginError, which PlainLoginUseCase listens
     * for.
     */
    fun loginWithoutCredentials(scope: String, params: Map<String, String?>) =
        client.login(scope, params, callback({ PlainLogin() }, { ErrorMapper().transform(PlainLoginError(), it) }))

    private fun callback(success: () -> Any, failure: (RetrofitError) -> Any) = object : Callback<OAuthRaw> {
        override fun success(raw: OAuthRaw, response: Response) {
            // The token is stored before the settings are checked, so it is saved even when the
            // answer carries no settings.
            SharedPrefsRepository.getInstance().writeToPreferences(RestClient.TOKEN_KEY, raw.access_token)
            // When the mapper returns null, none of the flags below are written and the previously
            // stored values stay as they were; the success event is still posted.
            SettingsMapper().transform(raw.settings)?.let {
                SharedPrefsRepository.getInstance().writeToPreferences("auto_block_after_soat_update_enabled", it.isAutoBlockAfterSOATUpdateEnabled)
                // These flags are read from the raw settings; only the auto-block flag above comes
                // from the mapped object.
                raw.settings?.run {
                    // Each pair is written under its own key. A key left out of this map is no
                    // longer refreshed at login and keeps its last stored value.
                    mapOf("stats_enabled" to statsEnabled, "show_native_my_balance" to showNativeMyBalance, "tax_id_enabled" to taxIdEnabled,
                        "avatar_update_enabled" to avatarUpdateEnabled, "soat_update_enabled" to soatUpdateEnabled,
                        "criminal_update_enabled" to criminalUpdateEnabled, "tag_update_enabled" to tagUpdateEnabled,
                        "night_mode_allowed" to nightModeAllowed, "car_color" to carColor
                    ).forEach { (key, on) -> SharedPrefsRepository.getInstance().writeToPreferences(key, on) }
                    SharedPrefsRepository.getInstance().writeToPreferences("blog_menu_url", blogMenuUrl)
                    SharedPrefsRepository.getInstance().writeToPreferences("tips", tips)
                }
                // The key, secret and environment are written only when the mapped settings
                // contain this nested object.
                it.sinchSettings?.let { sinch ->
                    SharedPrefsRepository.getInstance().writeToPreferences("sinch_key", sinch.key)
                    SharedPrefsRepository.getInstance().writeToPreferences("sinch_secret", sinch.secret)
                    SharedPrefsRepository.getInstance().writeToPreferences("sinch_environment", sinch.environment)
                }
            }
            // Posted after every write, so a subscriber that reads preferences on this event sees
            // the new token.
            BusProvider.getRestBusInstance().post(success())
        }

        override fun failure(error: RetrofitError) {
            BusProvider.getRestBusInstance().post(failure(error))
        }
    }
}
