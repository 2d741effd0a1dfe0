/*
 * Opens the driver's bank-account page in the in-app web view, with the bank-account presenter
 * built from the same url, title and back-arrow extras.
 */
package co.ralbelix.driver.presentation.components.activities

import co.ralbelix.common.presentation.components.activities.webviews.InternalWebViewActivity
import co.ralbelix.driver.presentation.presenters.BankAccountWebViewPresenter
import co.ralbelix.driver.presentation.screens.BankAccountWebviewScreen

/**
 * The driver's bank-account page in the in-app web view; it takes the same extras.
 */
class BankAccountWebViewActivity : InternalWebViewActivity(), BankAccountWebviewScreen {

    override fun initPresenter() {
        // A missing url becomes an empty string, and the back arrow is shown unless the extra is
        // false.
        presenter = BankAccountWebViewPresenter(this, intent.getStringExtra(EXTRA_URL).orEmpty(),
            intent.getStringExtra(EXTRA_TITLE), intent.getBooleanExtra(EXTRA_SHOW_BACK_ARROW, true))
    }

    override fun goBackWithJS() {
        // Goes back in the page's own history; the result of the script is discarded.
        webView.evaluateJavascript("window.history.back()", null)
    }
}
