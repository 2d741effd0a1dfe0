/*
 * Describes a location client failure and whether an activity can resolve it.
 */
package co.ralbelix.common.presentation.utils.location

import android.app.Activity

interface LocationClientError {
    fun isResolvable(): Boolean
    fun startResolution(activity: Activity, requestCode: Int)
}
