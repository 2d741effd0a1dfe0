/*
 * Stores the scope and params, then on execute registers a subscriber on the rest bus and starts
 * the credentials login. The subscriber re-posts the AuthorizationLogin or AuthorizationLoginError
 * on the UI bus and then unregisters, so each run handles one answer.
 */
package co.ralbelix.driver.domain.interactors.Account

import co.ralbelix.driver.data.repository.OAuth.OAuthRepository
import co.ralbelix.driver.domain.interactors.BaseUseCase
import co.ralbelix.driver.domain.models.OAuth.AuthorizationLogin
import co.ralbelix.driver.domain.models.errors.OAuth.AuthorizationLoginError
import com.squareup.otto.Subscribe

/**
 * Logs the driver in with the stored credentials.
 */
class AuthorizationLoginUseCase(private val repository: OAuthRepository) : BaseUseCase() {

    private var scope = ""
    private var params: Map<String, String?> = emptyMap()

    override fun setSubscriber(): Any = object {
        @Subscribe
        fun onSuccess(success: AuthorizationLogin) {
            post(success)
            unregister()
        }

        @Subscribe
        fun onError(error: AuthorizationLoginError) {
            post(error)
            unregister()
        }
    }

    override fun onExecute() {
        registerUseCaseSubscriber()
        repository.loginWithCredentials(scope, params)
    }

    /**
     * The fields are set before execute because onExecute reads them; a later call overwrites them
     * for a new run.
     */
    fun loginUserWithLoggedInToken(scope: String, params: Map<String, String?>) {
        this.scope = scope
        this.params = params
        execute()
    }
}
