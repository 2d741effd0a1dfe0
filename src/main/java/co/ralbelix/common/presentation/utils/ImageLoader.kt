/*
 * url and into only store values. Each download call starts a new thread that decodes the stream
 * and posts the outcome back through a main-looper Handler.
 */
package co.ralbelix.common.presentation.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import java.net.URL

/**
 * Fetches a picture off the main thread and hands the bitmap, or the failure, to its callbacks on
 * the main thread: ImageLoader().url(url).into(callbacks).download().
 */
class ImageLoader {

    private var url: String? = null
    private var callbacks = BitmapCallbacksAdapter()

    fun url(url: String?) = apply { this.url = url }

    fun into(callbacks: BitmapCallbacksAdapter) = apply { this.callbacks = callbacks }

    fun download() {
        // Read into locals before the thread starts, so changing the builder afterwards doesn't
        // affect this download.
        val url = url
        val callbacks = callbacks
        Thread {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post {
                if (bitmap != null) callbacks.onBitmapLoaded(bitmap) else callbacks.onBitmapFailed(null)
            }
        }.start()
    }

    open class BitmapCallbacksAdapter {
        open fun onBitmapLoaded(bitmap: Bitmap) {}

        open fun onBitmapFailed(errorDrawable: Drawable?) {}
    }
}
