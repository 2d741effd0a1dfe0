package co.ralbelix.driver.presentation.screens;

import co.ralbelix.common.presentation.screens.webviews.WebViewScreen;

/**
 * Adds one back action, goBackWithJS, to everything inherited from WebViewScreen.
 */
public interface BankAccountWebviewScreen extends WebViewScreen {
    void goBackWithJS();
}
