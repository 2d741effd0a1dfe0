/*
 * Stores the scope and params, then on execute registers a subscriber on the rest bus and starts
 * the login without credentials. The subscriber re-posts the PlainLogin or PlainLoginError on the
 * UI bus and then unregisters, so each run handles one answer.
 */
package co.ralbelix.driver.domain.interactors.Account

import co.ralbelix.driver.data.repository.OAuth.OAuthRepository
import co.ralbelix.driver.domain.interactors.BaseUseCase
import co.ralbelix.driver.domain.models.OAuth.PlainLogin
import co.ralbelix.driver.domain.models.errors.OAuth.PlainLoginError
import com.squareup.otto.Subscribe

/**
 * Logs the app in without a driver.
 */
class PlainLoginUseCase(private val repository: OAuthRepository) : BaseUseCase() {

    private var scope = ""
    private var params: Map<String, String?> = emptyMap()

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(success: PlainLogin) {
            post(success)
            unregister()
        }

        @Subscribe
        fun onError(error: PlainLoginError) {
            post(error)
            unregister()
        }
    }

    override fun onExecute() {
        registerUseCaseSubscriber()
        repository.loginWithoutCredentials(scope, params)
    }

    /**
     * The fields are set before execute because onExecute reads them; a later call overwrites them
     * for a new run.
     */
    fun loginUserWithLoggedOutToken(scope: String, params: Map<String, String?>) {
        this.scope = scope
        this.params = params
        execute()
    }
}
