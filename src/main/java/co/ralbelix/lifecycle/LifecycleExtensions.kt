/*
 * Reports the app as minimized whenever the shared lifecycle is in any state except RESUMED; the
 * receiver itself is never read.
 */
@file:JvmName("LifecycleExtensions")

package co.ralbelix.lifecycle

import android.app.Application
import androidx.lifecycle.Lifecycle

internal fun Application.isMinimized(): Boolean = BeatLifecycleOwner
    .lifecycle
    .currentState
    .equals(Lifecycle.State.RESUMED).not()
