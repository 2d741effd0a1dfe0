/*
 * Lazy view lookups by id for activities, views and fragments. Each delegate finds its view on
 * first read and then keeps it, without synchronization, so reads should stay on one thread.
 */
package co.ralbelix.common.presentation.utils

import android.app.Activity
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment

/**
 * Looks a view up on first read, once the activity has its content.
 */
fun <V : View> Activity.bind(@IdRes id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }

/**
 * Searches this view's own tree, so the child must already be inflated into it before the first
 * read.
 */
fun <V : View> View.bind(@IdRes id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { findViewById<V>(id) }

/**
 * Looks a view up in the fragment's view, so it must be read after onCreateView.
 */
fun <V : View> Fragment.bind(@IdRes id: Int): Lazy<V> = lazy(LazyThreadSafetyMode.NONE) { requireView().findViewById<V>(id) }
