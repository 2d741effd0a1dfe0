/*
 * A cache hit answers at once, on the caller's thread. A miss starts an ImageLoader download whose
 * callbacks arrive on the main thread, store the bitmap and forward it. Instances hold only an
 * application context, and the cache is shared by all of them.
 */
package co.ralbelix.common.presentation.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.LruCache
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * Downloads pictures through ImageLoader and keeps them in memory under their key. A failed
 * download hands back the placeholder.
 */
class ImageDownloadUtils private constructor(private val context: Context) {

    interface ImageDownloadListener {
        fun onImageDownloadCompleted(bitmap: Bitmap)

        fun onImageDownloadFailed(errorDrawable: Drawable?)
    }

    fun downloadImage(url: String?, key: String?, @DrawableRes placeholder: Int, listener: ImageDownloadListener) {
        // A null key skips the cache both ways, so that image is downloaded every time.
        key?.let { cache.get(it) }?.let { return listener.onImageDownloadCompleted(it) }
        ImageLoader().url(url).into(object : ImageLoader.BitmapCallbacksAdapter() {
            override fun onBitmapLoaded(bitmap: Bitmap) {
                key?.let { cache.put(it, bitmap) }
                listener.onImageDownloadCompleted(bitmap)
            }

            // ImageLoader's failure drawable is ignored; the placeholder resource is passed on
            // instead.
            override fun onBitmapFailed(errorDrawable: Drawable?) =
                listener.onImageDownloadFailed(ContextCompat.getDrawable(context, placeholder))
        }).download()
    }

    companion object {
        /**
         * With LruCache's default size of one per entry, this keeps the 16 most recently used
         * bitmaps.
         */
        private val cache = LruCache<String, Bitmap>(16)

        @JvmStatic
        fun get(context: Context) = ImageDownloadUtils(context.applicationContext)
    }
}
