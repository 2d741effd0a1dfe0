package co.ralbelix.driver.presentation.screens;

/**
 * Adds one back action, goBackWithJS, to everything inherited from WebviewScreen.
 */
public interface BankAccountWebviewScreen extends WebviewScreen {
    void goBackWithJS();
}
