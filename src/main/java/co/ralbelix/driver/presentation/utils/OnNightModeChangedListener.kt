/*
 * AutoNightModeManager calls this with the new state each time it changes.
 */
package co.ralbelix.driver.presentation.utils

interface OnNightModeChangedListener {
    fun onNightModeChanged(night: Boolean)
}
