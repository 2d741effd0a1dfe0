package co.ralbelix.driver.presentation.screens;

import android.graphics.drawable.BitmapDrawable;

import co.ralbelix.common.presentation.screens.BaseScreen;
import co.ralbelix.driver.domain.models.Resources.VehicleColor;

import java.util.ArrayList;

/**
 * Vehicle color picker contract. The list, the car details and the picked color are each set
 * separately.
 */
public interface VehicleColorPickerScreen extends BaseScreen {

    void setList(ArrayList<VehicleColor> vehicleColorList);

    void setCarDetails(String modelName, int modelYear, String plates);

    /**
     * The picked color arrives as a BitmapDrawable together with its id, which the confirmation
     * hands back to the presenter's updateColor.
     */
    void showDialogColorPicked(BitmapDrawable colorDrawable, String colorId);

    void finishAct();
}
