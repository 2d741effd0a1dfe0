/*
 * Turns a picked picture into an upload file. createUriFromPath copies it into the app's cache,
 * createSmallerBitmap decodes and shrinks it, and createCompressedFile writes the shrunk bitmap as
 * a JPEG.
 */
package co.ralbelix.driver.presentation.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/**
 * Prepares the pictures the driver picks for their upload.
 */
object BitmapUtils {

    /**
     * This is the longest side allowed, in pixels, after scaling.
     */
    private const val MAX_SIDE = 1024
    private const val JPEG_QUALITY = 80

    /**
     * The picture scaled down to at most MAX_SIDE pixels a side and written as a JPEG to a new
     * file in the app's cache.
     */
    @JvmStatic
    fun createCompressedFile(file: File): File = File.createTempFile("upload", ".jpg").also { out ->
        FileOutputStream(out).use { createSmallerBitmap(file).compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
    }

    /**
     * Scales so the longer side becomes MAX_SIDE and keeps the aspect ratio. For example,
     * 4000×3000 gives a scale of 0.256 and a result of 1024×768.
     */
    @JvmStatic
    fun createSmallerBitmap(file: File): Bitmap {
        val bitmap = BitmapFactory.decodeFile(file.path)
        val scale = MAX_SIDE.toFloat() / maxOf(bitmap.width, bitmap.height)
        // A scale of 1 or more means the picture already fits, so it is returned as decoded and
        // never enlarged.
        return if (scale >= 1) bitmap
        else Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt(), (bitmap.height * scale).toInt(), true)
    }

    /**
     * A file Uri of the app's own copy of the picture that uri names (the camera's or the
     * gallery's), for the crop screen.
     */
    @JvmStatic
    fun createUriFromPath(context: Context, uri: Uri): Uri {
        // A timestamp in the name gives each pick its own file instead of overwriting the last
        // one.
        val file = File(context.cacheDir, "picked_" + System.currentTimeMillis() + ".jpg")
        // use closes both streams, even when the copy throws.
        context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return Uri.fromFile(file)
    }
}
