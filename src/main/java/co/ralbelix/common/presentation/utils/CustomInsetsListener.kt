/*
 * Set as a view's AndroidX insets listener, it turns each insets pass into padding and hands the
 * same values to the app's own listener.
 */
package co.ralbelix.common.presentation.utils

import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener as AndroidInsetsListener
import androidx.core.view.WindowInsetsCompat
import java.util.EnumSet

/**
 * Pads the view on the given sides by the system window insets, tells the listener, and consumes
 * the insets when asked to.
 */
class CustomInsetsListener(
    private val sides: EnumSet<Side>,
    private val consume: Boolean,
    private val listener: OnApplyWindowInsetsListener?
) : AndroidInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val applied = Insets(
            if (Side.LEFT in sides) insets.systemWindowInsetLeft else 0,
            if (Side.TOP in sides) insets.systemWindowInsetTop else 0,
            if (Side.RIGHT in sides) insets.systemWindowInsetRight else 0,
            if (Side.BOTTOM in sides) insets.systemWindowInsetBottom else 0
        )
        // The padding is replaced, not added to. Sides outside the set get 0, so with only TOP
        // chosen and insets 0, 63, 0, 126 the view is padded 0, 63, 0, 0 whatever its layout
        // padding was.
        view.setPadding(applied.left, applied.top, applied.right, applied.bottom)
        listener?.onInsetsApplied(applied)
        return if (consume) insets.consumeSystemWindowInsets() else insets
    }
}
