/*
 * Copies what a content uri names into a file of the app's own through
 * BitmapUtils.createUriFromPath, and returns that file's path.
 */
package co.ralbelix.driver.presentation.utils

import android.content.Context
import android.net.Uri

/**
 * Each call makes a new copy in the cache directory.
 */
object StaticTools {

    /**
     * The path of a file of the app's own that holds what uri names, such as a gallery's picture.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String = BitmapUtils.createUriFromPath(context, uri).path!!
}
