/*
 * The registration web page's view. It loads a URL, reports upload status for the avatar, the
 * photo or a named document slot, moves between slots by name, and switches the toolbar between a
 * back icon and an X icon.
 */
package co.ralbelix.driver.presentation.screens;

import co.ralbelix.common.presentation.screens.BaseScreen;

/**
 * The registration page in a web view. Upload flags are "LOADING", "SUCCESS" and "ERROR".
 */
public interface RegistrationScreen extends BaseScreen {

    void loadRegistrationURL(String url);

    void goBack();

    String getWebViewTitle();

    void showNoInternetErrorAndExit();

    void showStatusAvatarUpload(String flag);

    void showStatusPhotoUpload(String flag);

    /**
     * slotName says which document slot the flag belongs to, since several documents can be in
     * progress.
     */
    void showStatusDocumentUpload(String slotName, String flag);

    void changeStep(String slotName);

    void showPickImageDialog();

    void hidePickImageDialog();

    void setToolbarBackIcon();

    void setToolbarXIcon();

    void finishScreen();
}
