/*
 * Changes only the back key of the shared WebViewPresenter.
 */
package co.ralbelix.driver.presentation.presenters

import co.ralbelix.common.presentation.presenters.webviews.WebViewPresenter
import co.ralbelix.driver.presentation.screens.BankAccountWebviewScreen

/**
 * The bank-account page keeps its own steps: back goes through the page's script, so the page
 * sees it, and closes the screen once the page has nothing to go back to.
 */
class BankAccountWebViewPresenter(
    private val bankAccountScreen: BankAccountWebviewScreen,
    url: String,
    title: String?,
    showBackArrow: Boolean
) : WebViewPresenter(bankAccountScreen, url, title, showBackArrow) {

    override fun onBackPressed() {
        // In offline mode back closes the screen even when the page has history behind it.
        if (!isInOfflineMode && screen.canGoBack()) {
            // Kept as its own field because goBackWithJS belongs to BankAccountWebviewScreen, not
            // to the base screen.
            bankAccountScreen.goBackWithJS()
        } else {
            screen.finishScreen()
        }
    }
}
