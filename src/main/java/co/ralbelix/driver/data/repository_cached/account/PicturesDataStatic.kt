/*
 * Keeps the pictures in one in-memory instance from getInstance(); hasPictures reports whether a
 * value is set, and clear drops it.
 */
package co.ralbelix.driver.data.repository_cached.account

import co.ralbelix.driver.domain.models.Account.Pictures

class PicturesDataStatic private constructor() {
    var pictures: Pictures? = null

    fun hasPictures() = pictures != null

    fun clear() {
        pictures = null
    }

    companion object {
        private val instance = PicturesDataStatic()

        @JvmStatic
        fun getInstance() = instance
    }
}
