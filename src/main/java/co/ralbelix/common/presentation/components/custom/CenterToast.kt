/*
 * Builds a centred toast with a custom view and cuts it short after a chosen time. makeText
 * inflates the layout and fills in the icon and text; show displays the toast and schedules its
 * cancellation on the main looper.
 */
package co.ralbelix.common.presentation.components.custom

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import co.ralbelix.common.R

/**
 * A toast in the middle of the screen: an icon-font glyph above a message, shown for a given time.
 */
class CenterToast private constructor(private val toast: Toast, private val durationMs: Int) {

    fun show() {
        toast.show()
        // The toast is set to LENGTH_LONG, so cancelling can only end it earlier; a durationMs
        // longer than that does not extend it.
        Handler(Looper.getMainLooper()).postDelayed({ toast.cancel() }, durationMs.toLong())
    }

    companion object {
        @JvmStatic
        fun makeText(context: Context, icon: String, text: String, durationMs: Int): CenterToast {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_center_toast, null)
            view.findViewById<TextView>(R.id.centerToastIcon).text = icon
            view.findViewById<TextView>(R.id.centerToastText).text = text
            @Suppress("DEPRECATION")
            val toast = Toast(context.applicationContext).apply {
                this.view = view
                duration = Toast.LENGTH_LONG
                setGravity(Gravity.CENTER, 0, 0)
            }
            return CenterToast(toast, durationMs)
        }
    }
}
