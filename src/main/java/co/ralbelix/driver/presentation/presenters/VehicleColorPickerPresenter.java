/*
 * Lets a driver choose a new color for the vehicle passed in the launching intent. initialize
 * reads the vehicle, shows its details and requests the color list, which fills the screen's list
 * when it arrives. Clicking a color asks for a car image in that color. The picked-color dialog
 * then shows the downloaded image, or a color swatch drawn locally when there is no car image or
 * when the request or download fails. updateColor saves the chosen color id for the vehicle, and
 * on success the presenter moves to the status screen and finishes.
 */
package co.ralbelix.driver.presentation.presenters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import co.ralbelix.common.presentation.components.custom.textview.TaxibeatTextView;
import co.ralbelix.common.presentation.presenters.Presenter;
import co.ralbelix.common.presentation.screens.BaseScreen;
import co.ralbelix.common.presentation.utils.ImageLoader;
import co.ralbelix.common.presentation.utils.ViewUtils;
import co.ralbelix.driver.R;
import co.ralbelix.driver.data.repository.GetCarWithSelectedColorRepository;
import co.ralbelix.driver.data.repository.Resources.ResourcesRepository;
import co.ralbelix.driver.data.repository.VehiclesRepository;
import co.ralbelix.driver.domain.interactors.Account.AccountUseCase;
import co.ralbelix.driver.domain.interactors.Account.UpdateVehicleUseCase;
import co.ralbelix.driver.domain.interactors.GetCarWithSelectedColorUseCase;
import co.ralbelix.driver.domain.interactors.Resources.VehicleColorsUseCase;
import co.ralbelix.driver.domain.models.GetCarWithSelectedColorResponse;
import co.ralbelix.driver.domain.models.Resources.ResourceVehicleColors;
import co.ralbelix.driver.domain.models.Resources.VehicleColor;
import co.ralbelix.driver.domain.models.UpdateVehicle;
import co.ralbelix.driver.domain.models.Vehicle;
import co.ralbelix.driver.domain.models.errors.GetCarWithSelectedColorError;
import co.ralbelix.driver.domain.models.errors.ResourcesError;
import co.ralbelix.driver.domain.models.errors.UpdateVehicleError;
import co.ralbelix.driver.presentation.components.activities.ActVehicleColorPicker;
import co.ralbelix.driver.presentation.navigation.Navigator;
import co.ralbelix.driver.presentation.screens.VehicleColorPickerScreen;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class VehicleColorPickerPresenter extends BasePresenter implements Presenter {

    /**
     * Key under which the launching intent carries the Vehicle as a Serializable extra.
     */
    private static final String EXTRA_VEHICLE = "extra_vehicle";
    private VehicleColorPickerScreen screen;

    private Vehicle vehicle;
    /**
     * Filled by onVehicleColorsReceived and null until the colors arrive.
     */
    private ArrayList<VehicleColor> vehicleColors;

    public VehicleColorPickerPresenter(VehicleColorPickerScreen screen) {
        this.screen = screen;
    }


    /**
     * The vehicle must be read before setCarDetails, which dereferences it. The intent must
     * therefore carry the extra_vehicle extra.
     */
    public void initialize(Intent intent) {
        register();
        vehicle = (Vehicle)intent.getSerializableExtra(EXTRA_VEHICLE);
        getVehicleColorsResource();
        setCarDetails();
    }

    private void setCarDetails() {
        screen.setCarDetails(vehicle.getModelName(),vehicle.getModelYear(),vehicle.getPlates());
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

    private void getVehicleColorsResource() {
        screen.showLoading();
        executeUseCase(new VehicleColorsUseCase(ResourcesRepository.getInstance()));
    }

    @Subscribe
    public void onVehicleColorsReceived(ResourceVehicleColors colors) {
        screen.hideLoading();
        setVehicleColors(colors.getColors());
        fillList();
    }

    /**
     * Errors flagged by hasRetrofitError get the generic no-internet message. All others are
     * passed as-is to showSimpleError.
     */
    @Subscribe
    public void onVehicleColorsReceivedError(ResourcesError error) {
        screen.hideLoading();
        if(error.hasRetrofitError()) {
            screen.showNoInternetError();
        }
        else {
            screen.showSimpleError(error);
        }
    }

    private void setVehicleColors(ArrayList<VehicleColor> vehicleColors) {
        this.vehicleColors = vehicleColors;
    }

    private void fillList() {
        screen.setList(getVehicleColors());
    }

    private ArrayList<VehicleColor> getVehicleColors() {
        return vehicleColors;
    }

    /**
     * The color object also goes into the use case. Its response and its error both expose it
     * through getVehicleColor, which the handlers use to build the dialog.
     */
    public void onColorClicked(VehicleColor vehicleColor) {
        screen.showLoading();
        HashMap<String,String> params = new HashMap<>();
        params.put("id_color",vehicleColor.getId());
        executeUseCase(new GetCarWithSelectedColorUseCase(GetCarWithSelectedColorRepository.getInstance(), params,vehicleColor));
    }

    @Subscribe
    public void onColoredVehicleReceived(GetCarWithSelectedColorResponse response) {
        // When a car image exists, loading stays visible here. It is hidden only once the image
        // download succeeds or fails in setColoredCarImageOnDialog.
        if(response.getHasCar()) {
            setColoredCarImageOnDialog(response);
        }
        else {
            screen.hideLoading();
            screen.showDialogColorPicked(createFailedImageDrawable(response.getVehicleColor()),response.getVehicleColor().getId());
        }
    }

    @Subscribe
    public void onColoredVehicleReceivedError(GetCarWithSelectedColorError error) {
        screen.hideLoading();
        screen.showDialogColorPicked(createFailedImageDrawable(error.getVehicleColor()),error.getVehicleColor().getId());
    }

    /**
     * Each of the two callbacks hides loading and opens the dialog: the downloaded image on
     * success, or the locally drawn swatch on failure.
     */
    private void setColoredCarImageOnDialog(final GetCarWithSelectedColorResponse coloredCarImage) {
        new ImageLoader().url(coloredCarImage.getCar()).into(new ImageLoader.BitmapCallbacksAdapter() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                super.onBitmapLoaded(bitmap);
                screen.hideLoading();
                screen.showDialogColorPicked(new BitmapDrawable(screen.getScreenContext().getResources(),bitmap),coloredCarImage.getVehicleColor().getId());
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                super.onBitmapFailed(errorDrawable);
                screen.hideLoading();
                screen.showDialogColorPicked(createFailedImageDrawable(coloredCarImage.getVehicleColor()), coloredCarImage.getVehicleColor().getId());
            }
        }).download();
    }

    /**
     * Renders an off-screen color row to a bitmap to stand in for the car image. The screen
     * context must be an ActVehicleColorPicker, or the cast throws ClassCastException.
     */
    private BitmapDrawable createFailedImageDrawable(VehicleColor vehicleColor) {
        TaxibeatTextView rowColorView = (TaxibeatTextView) ((ActVehicleColorPicker)screen.getScreenContext()).getLayoutInflater().inflate(R.layout.row_vehicle_color,null);
        rowColorView.setText(vehicleColor.getName());
        // The hex fields are stored without a leading '#'. Color.parseColor throws
        // IllegalArgumentException if the joined string is not a valid color.
        rowColorView.setTextColor(Color.parseColor("#"+vehicleColor.getHexText()));

        StateListDrawable states = new StateListDrawable();
        // An empty state set matches every state, so this rounded background is drawn whatever the
        // view's state.
        states.addState(new int[] {},getNormalBackgroundColor(vehicleColor));
        rowColorView.setBackground(states);

        // The view is never attached to a window, so it is measured at exactly 160 by 60 dp and
        // then laid out by hand. Without layout its width and height stay 0, and
        // Bitmap.createBitmap rejects a zero size.
        rowColorView.measure(View.MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(screen.getScreenContext().getResources(),160f), View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(screen.getScreenContext().getResources(),60f), View.MeasureSpec.EXACTLY));

        rowColorView.layout(0, 0, rowColorView.getMeasuredWidth(), rowColorView.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(rowColorView.getWidth(), rowColorView.getHeight(), Bitmap.Config.ARGB_8888);
        rowColorView.draw(new Canvas(bitmap));
        return new BitmapDrawable(screen.getScreenContext().getResources(), bitmap);
    }

    /**
     * Fills a shape with the color's hex value and rounds its corners by 4 dp, converted to pixels
     * for the current screen density.
     */
    private Drawable getNormalBackgroundColor(VehicleColor color) {
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(Color.parseColor("#"+color.getHex()));
        normal.setCornerRadius(ViewUtils.dpToPx(screen.getScreenContext().getResources(),4f));
        return normal;
    }

    /**
     * Sends the chosen id as id_color against the vehicle read in initialize. The result arrives
     * in onUpdateVehicleResponse or onUpdateVehicleError.
     */
    public void updateColor(String id) {
        HashMap<String,String> params = new HashMap<>();
        params.put("id_color",id);
        executeUseCase(new UpdateVehicleUseCase(vehicle.getId(), params, VehiclesRepository.getInstance()));
    }

    @Subscribe
    public void onUpdateVehicleResponse(UpdateVehicle updateVehicle) {
        // Calls AccountUseCase.clear() before opening the status screen. The picker then finishes,
        // so Back does not return to it.
        AccountUseCase.clear();
        Navigator.getInstance().navigateToStatus(screen.getScreenContext());
        screen.finishAct();
    }

    @Subscribe
    public void onUpdateVehicleError(UpdateVehicleError updateVehicleError) {
        if(updateVehicleError.hasRetrofitError()) {
            screen.showNoInternetError();
        }
        else {
            screen.showSimpleError(updateVehicleError);
        }
    }

}
