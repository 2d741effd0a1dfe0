package co.ralbelix.common.presentation.components.custom

import android.os.SystemClock
import android.view.View

/**
 * A click listener that lets one click through and drops any that follow within a second, so a
 * double tap opens a screen only once.
 */
abstract class OnSingleClickListener : View.OnClickListener {

    /**
     * Starting one interval in the past lets the first click through, even right after boot.
     */
    private var lastClickTime = -MIN_CLICK_INTERVAL

    abstract fun onSingleClick(v: View?)

    override fun onClick(v: View?) {
        val now = SystemClock.elapsedRealtime()
        // Dropped clicks do not restart the window: of clicks at 5000, 5400 and 6000 ms, the first
        // and third pass.
        if (now - lastClickTime < MIN_CLICK_INTERVAL) return
        lastClickTime = now
        onSingleClick(v)
    }

    companion object {
        private const val MIN_CLICK_INTERVAL = 1000L
    }
}
