/*
 * Holds the privacy data in memory for the app's run; getData returns null until a value is set
 * and after clear.
 */
package co.ralbelix.driver.data.repository_cached.privacy

import co.ralbelix.driver.domain.models.Account.Privacy

object PrivacyDataStatic {
    private var data: Privacy? = null

    fun setData(privacy: Privacy?) {
        data = privacy
    }

    fun getData(): Privacy? = data

    fun clear() {
        data = null
    }
}
