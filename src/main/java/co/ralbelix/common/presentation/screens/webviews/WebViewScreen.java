/*
 * WebViewPresenter drives the page, title and toolbar through these calls. It reads canGoBack to
 * choose between goBack and finishScreen.
 */
package co.ralbelix.common.presentation.screens.webviews;

import co.ralbelix.common.presentation.screens.BaseScreen;

/**
 * A screen that shows a web page under a toolbar.
 */
public interface WebViewScreen extends BaseScreen {
    String getServerTitle();

    void setTitle(String title);

    void loadUrl(String url);

    void setToolbarLeftAction(String iconFont);

    void finishScreen();

    boolean canGoBack();

    void goBack();

    void showApplicationNotFoundError();
}
