/*
 * Drives a registration screen that shows a web page and lets the driver upload an avatar and
 * document photos. initialize fetches the account, and the response builds the registration URL
 * from the stored token and an optional referral code, then fills in a missing email from the
 * device. Click handlers set the shared fields stepAvatar, stepDoc, slot, slot_name and docPart
 * and open a picker, camera or upload screen. handleResult then routes the returned image into an
 * upload use case, and the @Subscribe handlers read those same fields to update the matching
 * status. Finishing registration records a registration position once, and an expired token
 * triggers a fresh login that reloads the page.
 */
package co.ralbelix.driver.presentation.presenters;

import android.accounts.AccountManager;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import co.ralbelix.common.domain.models.Location.LatLng;
import co.ralbelix.common.domain.models.Location.Location;
import co.ralbelix.common.presentation.components.navigation.Navigator;
import co.ralbelix.common.presentation.presenters.Presenter;
import co.ralbelix.common.presentation.screens.BaseScreen;
import co.ralbelix.common.presentation.utils.ViewUtils;
import co.ralbelix.driver.R;
import co.ralbelix.driver.data.repository.Account.AccountRepository;
import co.ralbelix.driver.data.repository.Account.UploadFileRepository;
import co.ralbelix.driver.data.repository.OAuth.OAuthRepository;
import co.ralbelix.driver.domain.interactors.Account.AccountUseCase;
import co.ralbelix.driver.domain.interactors.Account.AuthorizationLoginUseCase;
import co.ralbelix.driver.domain.interactors.Account.UpdateAccountUseCase;
import co.ralbelix.driver.domain.interactors.Account.UploadAvatarUseCase;
import co.ralbelix.driver.domain.interactors.Account.UploadDocUseCase;
import co.ralbelix.driver.domain.interactors.Account.UploadFileUseCase;
import co.ralbelix.driver.domain.models.Account.Account;
import co.ralbelix.driver.domain.models.Account.AccountResponse;
import co.ralbelix.driver.domain.models.Account.UploadAvatarResponse;
import co.ralbelix.driver.domain.models.Account.UploadDocResponse;
import co.ralbelix.driver.domain.models.Account.UploadDocumentResponse;
import co.ralbelix.driver.domain.models.OAuth.AuthorizationLogin;
import co.ralbelix.driver.domain.models.errors.GetAccountError;
import co.ralbelix.driver.domain.models.errors.UpdateAccountError;
import co.ralbelix.driver.domain.models.errors.UploadAvatarError;
import co.ralbelix.driver.domain.models.errors.UploadDocError;
import co.ralbelix.driver.domain.models.errors.UploadDocumentError;
import co.ralbelix.driver.presentation.screens.RegistrationScreen;
import co.ralbelix.driver.presentation.utils.BitmapUtils;
import co.ralbelix.driver.presentation.utils.DocumentUploadDetails;
import co.ralbelix.driver.presentation.utils.PhoneUtils;
import co.ralbelix.driver.presentation.utils.StaticTools;

import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RegistrationPresenter extends BasePresenter implements Presenter {

    private RegistrationScreen screen;

    private Navigator navigator;
    private Account account;

    /**
     * Status values handed to the screen's showStatus methods; the screen decides how each one is
     * shown.
     */
    private final String FLAG_LOADING = "LOADING";
    private final String FLAG_ERROR = "ERROR";
    private final String FLAG_SUCCESS = "SUCCESS";
    /**
     * Same value as Android's Activity.RESULT_OK, so results from the camera, gallery and crop
     * screens compare against it.
     */
    private final int RESULT_OK = -1;

    /**
     * Each request code must be distinct because handleResult dispatches on the code alone; avatar
     * gallery picks use GALLERY_INTENT_CALLED, while document picks use
     * REQUEST_CODE_DOCUMENT_LIBRARY.
     */
    private final int REQUEST_CODE_DOCUMENT_LIBRARY = 100;
    private final int REQUEST_CODE_DOCUMENT_CAMERA = 200;
    private final int REQUEST_CODE_NEW_DOCUMENT = 400;
    private final int REQUEST_CODE_PHOTO_UPLOAD = 500;
    private final int REQUEST_AVATAR_IMAGE_CAMERA = 300;
    private final int GALLERY_INTENT_CALLED = 20000;
    /**
     * Holds the Uri of the file the document camera is told to write to.
     */
    Uri pathCamera;
    /**
     * The click handlers set these fields and sendFile and the upload handlers read them later, so
     * a new click before a response arrives changes which slot that response updates.
     */
    String slot, slot_name, file_to_upload;
    /**
     * Part index passed to UploadDocUseCase and to DocumentUploadDetails; it stays 0 until
     * clickedUploadDoc sets it.
     */
    int docPart;
    /**
     * Whether the web page can go back, as last reported by viewRendered; backPressed and the
     * toolbar icon follow it.
     */
    private boolean hasHistory;

    /**
     * Only locks the orientation; no request is made until initialize is called.
     */
    public RegistrationPresenter(RegistrationScreen screen, Navigator navigator) {
        this.screen = screen;
        this.navigator = navigator;

        forcePortraitOrientation();
    }

    @Override
    protected BaseScreen getScreen() {
        return screen;
    }

    @Override
    public void destroy() {
        unregister();
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    public void initialize() {
        // register runs before the account request so the @Subscribe handlers below are in place
        // when the result is posted.
        register();
        getAccountResponse();
    }

    public void getAccountResponse() {
        // Of the handlers shown, only onGetAccountError calls hideLoading.
        screen.showLoading();
        AccountUseCase accountUseCase = new AccountUseCase(AccountRepository.INSTANCE);
        executeUseCase(accountUseCase);
    }

    @Subscribe
    public void onGetAccountResponse(AccountResponse accountResponse) {
        // The account is stored first because checkDevicePrimaryEmail reads it through getAccount.
        setAccount(accountResponse.getAccount());
        StringBuilder builder = new StringBuilder();
        builder.append(accountResponse.getDriverMenu().getRegistrationUrl());
        builder.append("&urlToken=");
        builder.append(getSharedPreferencesString("Token"));
        String referralCode = getSharedPreferencesString("referral_code");
        if (referralCode != null && !referralCode.trim().isEmpty()) {
            builder.append("&referral=");
            builder.append(referralCode);
        }

        screen.loadRegistrationURL(builder.toString());
        checkDevicePrimaryEmail();
    }

    /**
     * Sends the device email only when the account's email is null or empty and the device has a
     * matching account; otherwise nothing is sent.
     */
    private void checkDevicePrimaryEmail() {
        if ((getAccount().getEmail() == null || getAccount().getEmail().equals("")) && getPrimaryDeviceEmail() != null) {
            Map<String, String> param = new HashMap<>();
            param.put("email", getPrimaryDeviceEmail());
            UpdateAccountUseCase accountUseCase = new UpdateAccountUseCase(AccountRepository.INSTANCE);
            accountUseCase.updateAccount(param);
        }
    }

    /**
     * Returns the name of the first account of that type, or null when the device has none.
     */
    private String getPrimaryDeviceEmail() {
        android.accounts.Account[] accounts = AccountManager.get(getScreen().getScreenContext()).getAccountsByType("com.google");
        if (accounts.length > 0) {
            return accounts[0].name;
        }
        return null;
    }

    @Subscribe
    public void onGetAccountError(GetAccountError accountError) {
        screen.hideLoading();
        screen.showNoInternetErrorAndExit();
    }

    public void sendAvatar() {

        screen.showStatusAvatarUpload(FLAG_LOADING);
        UploadAvatarUseCase avatarUseCase = new UploadAvatarUseCase(BitmapUtils.createCompressedFile(avatar), UploadFileRepository.getInstance());
        executeUseCase(avatarUseCase);
    }

    @Subscribe
    public void onUploadAvatarResponse(UploadAvatarResponse uploadAvatarResponse) {
        screen.showStatusAvatarUpload(FLAG_SUCCESS);
        screen.showStatusPhotoUpload(FLAG_SUCCESS);
    }

    @Subscribe
    public void onUploadAvatarError(UploadAvatarError uploadAvatarError) {

        screen.showStatusAvatarUpload(FLAG_ERROR);
        screen.showStatusPhotoUpload(FLAG_ERROR);
    }

    @Subscribe
    public void onUploadDocError(UploadDocError uploadDocError) {
        screen.showStatusDocumentUpload(slot_name, FLAG_ERROR);
    }

    /**
     * document is the camera's target file or the picked library file; avatar is the cropped file
     * returned by the crop screen.
     */
    File document = null, avatar = null;

    /**
     * stepAvatar decides whether camera and library clicks take the avatar route or the document
     * route; stepDoc decides which use case sendFile builds.
     */
    boolean stepAvatar = false, stepDoc = false;


    /**
     * Routes each activity result by its request code. Avatar images go through a crop step before
     * upload, while document images are uploaded straight away.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PHOTO_UPLOAD:
                if (resultCode == RESULT_OK) {
                    screen.showStatusPhotoUpload(FLAG_SUCCESS);
                }
                break;
            case REQUEST_CODE_NEW_DOCUMENT:
                break;
            // Gallery picks and the avatar camera share this branch. Example: a gallery pick
            // returns (20000, -1) and opens the crop screen under code 300; the crop then returns
            // (300, RESULT_OK_FROM_CROP) and the avatar is uploaded.
            case GALLERY_INTENT_CALLED:
            case REQUEST_AVATAR_IMAGE_CAMERA: {
                // Custom camera result codes only come back for the camera request
                if (requestCode == REQUEST_AVATAR_IMAGE_CAMERA) {
                    if (resultCode == UploadPhotoPresenter.RESULT_OK_FROM_CROP) {
                        try {
                            // The crop screen returns the file in the "result_file" extra; a
                            // missing extra throws and is reported as a connection error.
                            avatar = (File) data.getExtras().get("result_file");
                            sendAvatar();
                        } catch (Exception e) {
                            e.printStackTrace();
                            screen.showNoInternetError();
                        }
                    } else if (resultCode == 333) {
                        try {
                            getNavigator().navigateToTaxibeatCamera(screen.getScreenContext(), REQUEST_AVATAR_IMAGE_CAMERA);
                        } catch (Exception e) {
                            e.printStackTrace();
                            screen.showNoInternetError();
                        }
                    }
                }
                // RESULT_OK with a content Uri, from either request, is converted to a file Uri
                // and sent to cropping.
                if (resultCode == RESULT_OK) {
                    getNavigator().navigateToCropImage(screen.getScreenContext(), REQUEST_AVATAR_IMAGE_CAMERA, BitmapUtils.createUriFromPath(screen.getScreenContext(), data.getData()));
                }
                break;
            }
            // The camera wrote to the document file chosen in clickedOpenCamera, so no Intent data
            // is read here.
            case REQUEST_CODE_DOCUMENT_CAMERA: {
                if (resultCode == RESULT_OK) {
                    try {
                        if (stepDoc) {
                            // sendFile reads the file into a smaller bitmap while it builds the
                            // use case, which happens before the delete below removes the file.
                            sendFile();
                        } else {
                            sendFile();
                        }
                        document.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                        screen.showNoInternetError();
                    }
                }
                break;
            }
            case REQUEST_CODE_DOCUMENT_LIBRARY: {
                if (resultCode == RESULT_OK) {
                    try {
                        // The picked content Uri is resolved to a file path; if that fails, the
                        // exception is caught and shown as a connection error.
                        document = new File(StaticTools.getPath(screen.getScreenContext(), data.getData()));
                        sendFile();
                    } catch (Exception e) {
                        e.printStackTrace();
                        screen.showNoInternetError();
                    }
                }
            }
        }
    }

    // Will execute open camera
    public void clickedOpenCamera() {
        // The picker dialog is closed before navigating, whichever route is taken.
        screen.hidePickImageDialog();
        if (stepAvatar) {
            getNavigator().navigateToTaxibeatCamera(screen.getScreenContext(), REQUEST_AVATAR_IMAGE_CAMERA);
        } else {
            // The camera output file goes to the external cache when storage is mounted, and to
            // the internal cache otherwise.
            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                document = new File(screen.getScreenContext().getExternalCacheDir(), file_to_upload + ".jpeg");
            } else {
                document = new File(screen.getScreenContext().getCacheDir(), file_to_upload + ".jpeg");
            }
            if (document != null) {
                pathCamera = Uri.fromFile(document);
                // The camera is given the file Uri so it writes the photo there, and the result
                // returns under REQUEST_CODE_DOCUMENT_CAMERA.
                getNavigator().navigateToAndroidCamera(screen.getScreenContext(), REQUEST_CODE_DOCUMENT_CAMERA, Uri.fromFile(document));
            }
        }
    }

    /* Will execute open library */
    public void clickedOpenLibrary() {
        screen.hidePickImageDialog();
        // The request code chosen here decides which handleResult branch receives the picked
        // image.
        if (stepAvatar) {
            getNavigator().navigateToLibrary(screen.getScreenContext(), GALLERY_INTENT_CALLED);
        } else {
            getNavigator().navigateToLibrary(screen.getScreenContext(), REQUEST_CODE_DOCUMENT_LIBRARY);
        }
    }

    /**
     * With stepDoc true, this builds UploadDocUseCase with slot_name and docPart and shows no
     * loading status; a success then calls changeStep. Otherwise it shows loading for slot_name
     * and builds UploadFileUseCase with a slot such as "slot_3".
     */
    void sendFile() {
        if (stepDoc) {
            UploadDocUseCase docUseCase = new UploadDocUseCase(slot_name, BitmapUtils.createSmallerBitmap(document), docPart, UploadFileRepository.getInstance());
            executeUseCase(docUseCase);
        } else {
            screen.showStatusDocumentUpload(slot_name, FLAG_LOADING);
            UploadFileUseCase uploadFile = new UploadFileUseCase(slot, slot_name, BitmapUtils.createSmallerBitmap(document), UploadFileRepository.getInstance());
            executeUseCase(uploadFile);
        }
    }

    @Subscribe
    public void onUploadDocResponse(UploadDocResponse uploadDocResponse) {
        screen.changeStep(slot_name);
    }

    @Subscribe
    public void onUploadDocumentResponse(UploadDocumentResponse uploadDocumentResponse) {
        screen.showStatusDocumentUpload(slot_name, FLAG_SUCCESS);
    }

    @Subscribe
    public void onUploadDocumentError(UploadDocumentError uploadDocumentError) {
        screen.showStatusDocumentUpload(slot_name, FLAG_ERROR);
    }

    /**
     * Example: slot 3 and name "license" store "slot_3" and "license". Both step flags are
     * cleared, so later camera or library results go through UploadFileUseCase.
     */
    public void clickedUploadDocument(int slot, String slot_name) {
        stepDoc = false;
        stepAvatar = false;
        this.slot_name = slot_name;
        this.slot = "slot_" + slot;
        screen.showPickImageDialog();
    }

    /**
     * Opens a separate document upload screen instead of the picker, passing slot_name as both of
     * the first two details.
     */
    public void clickedUploadDoc(String slot_name, int docPart) {
        stepDoc = true;
        stepAvatar = false;

        DocumentUploadDetails documentUploadDetails = new DocumentUploadDetails(slot_name, slot_name, screen.getWebViewTitle(), docPart, false, false);

        this.slot_name = slot_name;
        this.docPart = docPart;
        getNavigator().navigateToDocumentsUpload(screen.getScreenContext(), documentUploadDetails);
    }

    /**
     * Only stepAvatar is set here, and docPart passes whatever value was last stored.
     */
    public void clickedUploadPhoto() {
        stepAvatar = true;

        DocumentUploadDetails documentUploadDetails = new DocumentUploadDetails(screen.getAppContext().getResources().getString(R.string.editAvatarButtonKey), "avatar", screen.getWebViewTitle(), docPart, false, false);
        getNavigator().navigateToAvatarUpload(screen.getScreenContext(), documentUploadDetails);
    }

    public void clickedUploadAvatar() {
        // The picker opened next will take the avatar route because stepAvatar is set.
        stepAvatar = true;
        screen.showPickImageDialog();
    }

    /**
     * The registration position is saved first, the analytics events are sent at most once
     * (guarded by a stored flag), and then the final screen opens and this one closes.
     */
    public void finishedRegistration() {
        saveUsersRegistrationPosition();
        if (!getSharedPreferencesBoolean("has_sent_docs_received")) {
            analyticsSingularSendEvent("Docs_received");
            analyticsFacebookSendEvent("fb_mobile_complete_registration");
            storeSharedPreferences("has_sent_docs_received", true);
        }
        getNavigator().navigateToFinalRegistrationScreen(screen.getScreenContext());
        screen.finishScreen();
    }

    /**
     * Sends the last stored coordinates only when no position is stored locally and the account
     * says none is saved on the server.
     */
    private void saveUsersRegistrationPosition() {
        LatLng usersRegistrationPosition = getSharedPreferencesLatLng("users_registration_position");
        if (usersRegistrationPosition.hasNoCoordinates() && !getAccount().isRegPositionSaved()) {
            Location location = getLastFromPrefs();
            LatLng loc = location.getPosition();
            Map<String, String> param = new HashMap<>();
            param.put("reg_lat", loc.getLatString());
            param.put("reg_lng", loc.getLonString());
            UpdateAccountUseCase accountUseCase = new UpdateAccountUseCase(AccountRepository.INSTANCE);
            accountUseCase.updateAccount(param);
        }
    }

    @Subscribe
    public void onUpdateAccountError(UpdateAccountError updateAccountError) {
        // This runs for any account update failure, including the email update, and keeps the same
        // position locally as "lat,lng" so later checks find coordinates.
        LatLng usersRegistrationPosition = getSharedPreferencesLatLng("users_registration_position");
        if (usersRegistrationPosition.hasNoCoordinates() && !getAccount().isRegPositionSaved()) {
            try {
                Location location = getLastFromPrefs();
                LatLng loc = location.getPosition();
                storeSharedPreferences("users_registration_position", loc.getLatString() + "," + loc.getLonString());
            } catch (NullPointerException e) {
                // ignore
            }
        }
    }

    /**
     * The page reports whether it has history; that choice sets both the toolbar icon and what
     * back does.
     */
    public void viewRendered(boolean hasHistory) {
        setHasHistory(hasHistory);
        if (hasHistory()) {
            screen.setToolbarBackIcon();
        } else {
            screen.setToolbarXIcon();
        }
    }

    public void backPressed() {
        if (hasHistory()) {
            screen.goBack();
        } else {
            screen.finishScreen();
        }
    }

    private boolean hasHistory() {
        return hasHistory;
    }

    private void setHasHistory(boolean hasHistory) {
        this.hasHistory = hasHistory;
    }

    /**
     * Logs in again with the stored credentials; onAuthorizationResponse then reloads the page.
     */
    public void onTokenExpired() {
        doLogin();
    }

    private void doLogin() {
        Map<String, String> params = new HashMap<>();

        params.put("grant_type", "password");
        params.put("region", getSharedPreferencesString("countryLogin"));
        params.put("username", getSharedPreferencesString("USERNAME"));
        params.put("password", getSharedPreferencesString("PASSWORD"));
        params.put("udid", PhoneUtils.getUDIDIMEI(screen.getScreenContext()));
        params.put("locale", PhoneUtils.getLocale());
        params.put("platform", "android");
        params.put("device", PhoneUtils.getDevice());
        params.put("os_version", PhoneUtils.getOSVersion());
        params.put("app_version", PhoneUtils.getApplicationVersion(screen.getScreenContext()));
        params.put("push_token", getSharedPreferencesString("pushToken"));

        String lastHeatmapZonesVersion = getSharedPreferencesString("last_heatmap_zones_version_datetime");
        // The heatmap version is sent only when a non-empty value is stored.
        if (lastHeatmapZonesVersion != null && !lastHeatmapZonesVersion.isEmpty()) {
            params.put("last_heatmap_version_datetime", lastHeatmapZonesVersion);
        }

        try {
            // If the density lookup throws, the key is left out and the login still goes ahead.
            params.put("device_density", ViewUtils.getIntDensity(screen.getScreenContext().getResources()) + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        LatLng loc = getLastFromPrefs().getPosition();
        // Coordinates are sent only when both are nonzero. Example: lat 0.0 and lng 23.7 send
        // empty strings for both.
        if (loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {

            params.put("lat", loc.getLatString());
            params.put("lng", loc.getLonString());

        } else {
            params.put("lat", "");
            params.put("lng", "");
        }

        AuthorizationLoginUseCase authorizationLoginUseCase = new AuthorizationLoginUseCase(OAuthRepository.INSTANCE);
        authorizationLoginUseCase.loginUserWithLoggedInToken("settings,resource/heatmap_zones", params);

    }

    @Subscribe
    public void onAuthorizationResponse(AuthorizationLogin authorizationLogin) {
        // The page is blanked before the account is fetched again, and onGetAccountResponse then
        // loads the URL with the token stored by the new login.
        screen.loadRegistrationURL("about:blank");
        getAccountResponse();
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    @NonNull
    private Location getLastFromPrefs() {
        Location location = new Location(true);
        LatLng loc = new LatLng(getSharedPreferencesDouble("latitude"), getSharedPreferencesDouble("longtitude"));
        location.setPosition(loc);
        location.setSpeed(getSharedPreferencesFloat("speed"));
        location.setBearing(getSharedPreferencesInt("bearing"));
        location.setAltitude(getSharedPreferencesFloat("altitude"));
        return location;
    }

    public void navigateToExternalDialer(String url) {
        // Uses the navigator field directly rather than getNavigator.
        navigator.navigateToExternalAction(screen.getScreenContext(), url);
    }

    @Override
    public void onReloginError() {

    }

    @Override
    public String getAnalyticsScreenName() {
        return null;
    }
}
