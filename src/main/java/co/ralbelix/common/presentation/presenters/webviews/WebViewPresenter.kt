/*
 * Drives a WebViewScreen from outside. The screen reports load results through setInOfflineMode,
 * onSSLError and onExternalLink and forwards back presses, and the presenter decides what the
 * toolbar, loading indicator and errors show. isInOfflineMode is the only state, and only
 * setInOfflineMode changes it.
 */
package co.ralbelix.common.presentation.presenters.webviews

import co.ralbelix.common.R
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.common.presentation.components.navigation.Navigator
import co.ralbelix.common.presentation.screens.webviews.WebViewScreen

/**
 * Loads one page in its screen. A page that failed to load puts the screen in offline mode, in
 * which back closes the screen rather than walking back through pages that can't load either.
 */
open class WebViewPresenter(
    protected val screen: WebViewScreen,
    private val url: String,
    private val title: String?,
    private val showBackArrow: Boolean,
    private val navigator: Navigator = Navigator
) {
    var isInOfflineMode = false
        private set

    fun initialize() {
        val context = screen.screenContext
        // The left action is a string resource's text, chosen by showBackArrow.
        screen.setToolbarLeftAction(context.getString(if (showBackArrow) R.string.iconBackArrow else R.string.iconClose))
        title?.let { screen.setTitle(it) }
        screen.showLoading()
        screen.loadUrl(url)
    }

    /**
     * Called with false once a page has fully loaded: the toolbar then takes the page's own title
     * unless the caller gave one.
     */
    fun setInOfflineMode(offline: Boolean) {
        isInOfflineMode = offline
        // Either outcome ends the loading shown by initialize.
        screen.hideLoading()
        if (offline) {
            screen.showNoInternetError()
        } else if (title == null) {
            screen.setTitle(screen.serverTitle)
        }
    }

    fun onSSLError() {
        screen.hideLoading()
        // The error is built here, with only its message set, from the SSL error string.
        screen.showSimpleError(Error().apply { message = screen.screenContext.getString(R.string.sslErrorKey) })
    }

    /**
     * A link the web view can't show itself goes to the app that handles it.
     */
    fun onExternalLink(link: String) {
        if (!navigator.navigateToExternalAction(screen.screenContext, link)) {
            screen.showApplicationNotFoundError()
        }
    }

    open fun onBackPressed() {
        // When the history is empty, back also closes the screen.
        if (!isInOfflineMode && screen.canGoBack()) {
            screen.goBack()
        } else {
            screen.finishScreen()
        }
    }
}
