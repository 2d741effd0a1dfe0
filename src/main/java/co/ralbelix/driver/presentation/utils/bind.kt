/*
 * Lazy view lookup: findViewById runs on first access, after setContentView, and never again.
 */
package co.ralbelix.driver.presentation.utils

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes

fun <V : View> Activity.bind(@IdRes id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }
