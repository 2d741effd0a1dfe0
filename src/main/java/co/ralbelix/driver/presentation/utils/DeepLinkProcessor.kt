/*
 * The id strings in the companion are what a link's action must carry. The when has no else
 * branch, so an unknown id, or one that differs in case, does nothing.
 */
package co.ralbelix.driver.presentation.utils

import android.content.Context
import co.ralbelix.common.presentation.utils.DeepLinkHandler
import co.ralbelix.driver.presentation.navigation.Navigator
import co.ralbelix.driver.presentation.presenters.DefaultPresenter

/**
 * Runs a deep link's action on the main screen: the screen's own actions through [handler], the
 * referrals tab through [navigator]. Other actions are ignored.
 */
class DeepLinkProcessor(private val context: Context,
                        private val navigator: Navigator,
                        private val handler: CustomDeepLinkHandler) : DeepLinkHandler.Processor {

    /**
     * Implemented by the screen that receives the links; each method runs the action it is named
     * for.
     */
    interface CustomDeepLinkHandler {
        fun onBalance()
        fun onChangeEmail()
        fun onBlog()
        fun onSurge()
    }

    override fun process(action: DeepLinkHandler.DeepLinkAction) {
        when (action.id) {
            BALANCE -> handler.onBalance()
            CHANGE_EMAIL -> handler.onChangeEmail()
            BLOG -> handler.onBlog()
            SURGE -> handler.onSurge()
            // This uses the context given at construction, not one taken from the action.
            DRIVER_REFERRAL -> navigator.navigateToStatus(context, DefaultPresenter.Input.createForReferrals())
        }
    }

    companion object {
        const val BALANCE = "balance"
        const val CHANGE_EMAIL = "change_email"
        const val BLOG = "blog"
        const val SURGE = "surge"
        const val DRIVER_REFERRAL = "driver_referral"
    }
}
