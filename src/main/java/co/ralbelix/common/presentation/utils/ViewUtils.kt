/*
 * Static helpers that read a view's screen position and the display density, and turn
 * density-independent lengths into whole pixels.
 */
package co.ralbelix.common.presentation.utils

import android.content.res.Resources
import android.view.View
import kotlin.math.roundToInt

object ViewUtils {

    /**
     * The view's x and y on the screen, in pixels.
     */
    @JvmStatic
    fun getLocationOnScreen(view: View): IntArray = IntArray(2).also { view.getLocationOnScreen(it) }

    /**
     * The screen density in dots per inch, as the server takes it.
     */
    @JvmStatic
    fun getIntDensity(resources: Resources): Int = resources.displayMetrics.densityDpi

    /**
     * Multiplies by the density scale and rounds to the nearest pixel: 10dp at a scale of 2.75
     * gives 27.5, which becomes 28.
     */
    @JvmStatic
    fun dpToPx(resources: Resources, dp: Float): Int = (dp * resources.displayMetrics.density).roundToInt()
}
