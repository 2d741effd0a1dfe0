/*
 * Builds solid-color backgrounds whose pressed state is a darker shade of the given color, and
 * reads a color from a theme attribute. The pressed shade keeps hue and saturation and lowers the
 * HSV value by 15 percent.
 */
package co.ralbelix.common.presentation.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public class ColorUtil {
    public static Drawable getSelector(int normalColor) {
        final StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, getPressedDrawable(normalColor));
        // The empty state set matches any state, so it must be added after the pressed entry or it
        // would shadow it.
        stateListDrawable.addState(new int[0], getNormalDrawable(normalColor));
        return stateListDrawable;
    }

    private static Drawable getPressedDrawable(int normalColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(normalColor, hsv);
        // Lowers brightness by 15 percent of itself. For example, a value of 0.8 becomes 0.8 -
        // 0.12 = 0.68.
        hsv[2] -= (hsv[2] * 0.15);
        int pressedColor = Color.HSVToColor(hsv);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(pressedColor);
        return drawable;
    }

    private static Drawable getNormalDrawable(int normalColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(normalColor);
        return drawable;
    }

    public static int getStyleAttributeColorValue(Context context, int attributeResId, int defaultColor) {
        TypedValue typedValue = new TypedValue();
        // When the attribute resolves, its resource id is looked up. Otherwise defaultColor is
        // passed to getColor in that place.
        return ContextCompat.getColor(context, context.getTheme().resolveAttribute(attributeResId, typedValue, true)
                ? typedValue.resourceId : defaultColor);
    }
}
