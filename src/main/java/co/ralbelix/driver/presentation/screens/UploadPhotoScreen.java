/*
 * The photo upload view: a dialog for picking the image, and previews of the driver's picture and
 * the car's picture as bitmaps.
 */
package co.ralbelix.driver.presentation.screens;

import android.graphics.Bitmap;

import co.ralbelix.common.presentation.screens.BaseScreen;

public interface UploadPhotoScreen extends BaseScreen {

    void showPickImageDialog();

    void hidePickImageDialog();

    void cancelAndFinish();

    void setDriverAvatar(Bitmap avatar);

    void setCarAvatar(Bitmap car);
}
