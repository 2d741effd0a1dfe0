/*
 * Helpers for window insets. One builds an Insets that has only a top value. The other installs a
 * CustomInsetsListener on a view through ViewCompat for the chosen sides.
 */
package co.ralbelix.common.presentation.utils

import android.view.View

import androidx.annotation.Px
import androidx.core.view.ViewCompat

import java.util.EnumSet

object InsetsUtils {

fun getDefaultTopInset(@Px top: Int): Insets {
    return Insets(0, top, 0, 0)
}

/**
 * JvmOverloads gives Java a three-argument form with a null listener; ViewCompat replaces any
 * listener already set on the view.
 */
@JvmOverloads
fun applyInsetsToView(
    view: View,
    consume: Boolean,
    sides: EnumSet<Side>,
    listener: OnApplyWindowInsetsListener? = null
) {
    ViewCompat.setOnApplyWindowInsetsListener(
        view,
        CustomInsetsListener(
            sides,
            consume,
            listener
        )
    )
}

/**
 * EnumSet.noneOf needs the element class, which reified T supplies; duplicate elements collapse in
 * the set.
 */
private inline fun <reified T : Enum<T>> enumSetOf(vararg elements: T): EnumSet<T> {
    return EnumSet.noneOf(T::class.java).apply {
        addAll(elements)
    }
}
}
