/*
 * Runs the screen where a driver views and replaces the profile photo. initialize calls register()
 * and then requests the account, and the driver and car picture URLs it returns are downloaded
 * into the screen. Use-case results come back through the @Subscribe methods. A new photo goes
 * from camera or gallery to cropping, and each step returns through handleResult. The last step
 * stores the cropped file in avatar and uploads a compressed copy, and a successful upload reloads
 * the driver image from the URL that comes back.
 */
package co.ralbelix.driver.presentation.presenters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import co.ralbelix.common.presentation.presenters.Presenter;
import co.ralbelix.common.presentation.screens.BaseScreen;
import co.ralbelix.common.presentation.utils.ImageDownloadUtils;
import co.ralbelix.driver.R;
import co.ralbelix.driver.data.repository.Account.AccountRepository;
import co.ralbelix.driver.data.repository.Account.UploadFileRepository;
import co.ralbelix.driver.domain.interactors.Account.AccountUseCase;
import co.ralbelix.driver.domain.interactors.Account.UploadAvatarUseCase;
import co.ralbelix.driver.domain.models.Account.AccountResponse;
import co.ralbelix.driver.domain.models.Account.UploadAvatarResponse;
import co.ralbelix.driver.domain.models.errors.GetAccountError;
import co.ralbelix.driver.domain.models.errors.UploadAvatarError;
import co.ralbelix.driver.presentation.navigation.Navigator;
import co.ralbelix.driver.presentation.screens.UploadPhotoScreen;
import co.ralbelix.driver.presentation.utils.BitmapUtils;

import com.squareup.otto.Subscribe;

import java.io.File;

public class UploadPhotoPresenter extends BasePresenter implements Presenter {

    UploadPhotoScreen screen;

    /**
     * Same value as Android's Activity.RESULT_OK (-1). handleResult compares result codes against
     * it.
     */
    private final int RESULT_OK = -1;
    private final int REQUEST_AVATAR_IMAGE_CAMERA = 300;
    private final int GALLERY_INTENT_CALLED = 20000;

    /**
     * Set only from the crop result in handleResult. sendAvatar reads it, so it must be set before
     * an upload starts.
     */
    File avatar = null;

    /**
     * Result code on the camera request meaning a cropped file is ready in the "result_file"
     * extra.
     */
    public static final int RESULT_OK_FROM_CROP = 222;

    public UploadPhotoPresenter(UploadPhotoScreen screen) {
        this.screen = screen;
        setOrientation();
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
    public void resume() {

    }

    @Override
    public void pause() {

    }


    @Override
    public String getAnalyticsScreenName() {
        return null;
    }

    @Override
    public void onReloginError() {

    }





    public void initialize(){
        register();
        getAccountResponse();
    }

    public void getAccountResponse(){
        screen.showLoading();
        executeUseCase(new AccountUseCase(AccountRepository.INSTANCE));
    }


    /**
     * Loading is hidden both here and in onGetAccountError, so the spinner from getAccountResponse
     * ends on either outcome.
     */
    @Subscribe
    public void onGetAccountResponse(AccountResponse accountResponse){
        screen.hideLoading();
        loadDriverAvatar(accountResponse.getPictures().getAvatar());
        loadCarAvatar(accountResponse.getPictures().getCar());
    }


    @Subscribe
    public void onGetAccountError(GetAccountError accountError){
        screen.hideLoading();
    }

    public void sendAvatar() {
        screen.showLoading();
        // The upload sends a copy compressed by BitmapUtils, not the cropped file itself.
        File compressedFile = BitmapUtils.createCompressedFile(avatar);
        executeUseCase(new UploadAvatarUseCase(compressedFile, UploadFileRepository.getInstance()));
    }

    @Subscribe
    public void onUploadAvatarResponse(UploadAvatarResponse uploadAvatarResponse) {
        screen.hideLoading();
        loadDriverAvatar(uploadAvatarResponse.getAccountPictures().getAvatar());
    }

    /**
     * Every upload error, whatever its cause, is shown as the no-internet error.
     */
    @Subscribe
    public void onUploadAvatarError(UploadAvatarError uploadAvatarError) {
        screen.hideLoading();
        screen.showNoInternetError();
    }

    public void clickedUploadAvatar() {
        screen.showPickImageDialog();
    }


    /**
     * Trace by result code on the camera request: 222 uploads the cropped file, 333 reopens the
     * camera, and -1 matches neither branch, so it falls through to start cropping. A gallery
     * result of -1 starts cropping too.
     */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_AVATAR_IMAGE_CAMERA:
                if (resultCode == RESULT_OK_FROM_CROP) {
                    try {
                        // Null data or extras throw here. Errors from sendAvatar also land in the
                        // catch, which shows the no-internet error.
                        avatar = (File) data.getExtras().get("result_file");
                        sendAvatar();
                    } catch (Exception e) {
                        e.printStackTrace();
                        screen.showNoInternetError();
                    }
                }else if(resultCode == 333){
                    try {
                        getNavigator().navigateToTaxibeatCamera(screen.getScreenContext(),REQUEST_AVATAR_IMAGE_CAMERA);
                    } catch (Exception e) {
                        e.printStackTrace();
                        screen.showNoInternetError();
                    }
                }
                // camera and gallery results both continue to cropping
            case GALLERY_INTENT_CALLED:
                // Only RESULT_OK passes. Codes 222 and 333 fall through from the camera case and
                // fail this check. Cropping is started with the camera request code, so its result
                // returns to the first case of this switch.
                if(resultCode == RESULT_OK)
                    getNavigator().navigateToCropImage(screen.getScreenContext(),REQUEST_AVATAR_IMAGE_CAMERA,BitmapUtils.createUriFromPath(screen.getScreenContext(), data.getData()));
                break;
            default:
                break;
        }
    }


    /**
     * The pick dialog is hidden before leaving for the camera, so it is gone when the result
     * returns.
     */
    public void clickedOpenCamera() {
        screen.hidePickImageDialog();
        Navigator.getInstance().navigateToTaxibeatCamera(screen.getScreenContext(),REQUEST_AVATAR_IMAGE_CAMERA);
    }

    public void clickedOpenLibrary() {
        screen.hidePickImageDialog();
        Navigator.getInstance().navigateToLibrary(screen.getScreenContext(),GALLERY_INTENT_CALLED);
    }


    public void onCloseClicked(){
        screen.cancelAndFinish();
    }

    /**
     * The URL is passed as both of the first two arguments. On a failed download nothing is set,
     * so the screen keeps its current image.
     */
    public void loadDriverAvatar(String url){
        ImageDownloadUtils.get(getScreen().getScreenContext()).downloadImage(url, url, R.drawable.transparent, new ImageDownloadUtils.ImageDownloadListener() {
            @Override
            public void onImageDownloadCompleted(Bitmap bitmap) {
                screen.setDriverAvatar(bitmap);
            }

            @Override
            public void onImageDownloadFailed(Drawable errorDrawable) {

            }
        });
    }

    /**
     * Same download flow as loadDriverAvatar, but the bitmap goes to the car image.
     */
    public void loadCarAvatar(String url){
        ImageDownloadUtils.get(getScreen().getScreenContext()).downloadImage(url, url, R.drawable.transparent, new ImageDownloadUtils.ImageDownloadListener() {
            @Override
            public void onImageDownloadCompleted(Bitmap bitmap) {
                screen.setCarAvatar(bitmap);
            }

            @Override
            public void onImageDownloadFailed(Drawable errorDrawable) {

            }
        });
    }


}
