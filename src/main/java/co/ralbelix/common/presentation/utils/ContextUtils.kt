/*
 * Each method forwards to the top-level bind extension and returns its Lazy unchanged.
 */
package co.ralbelix.common.presentation.utils

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import co.ralbelix.common.presentation.utils.bind as lazyView

/**
 * The lazy view lookups of bind.kt, for callers that name them through this object.
 */
object ContextUtils {
    fun <V : View> bind(activity: Activity, @IdRes id: Int): Lazy<V> = activity.lazyView(id)

    fun <V : View> bind(view: View, @IdRes id: Int): Lazy<V> = view.lazyView(id)

    /**
     * The import alias keeps this call on the top-level extension; a plain bind here would resolve
     * to this member and call itself.
     */
    fun <V : View> Fragment.bind(@IdRes id: Int): Lazy<V> = lazyView(id)
}
