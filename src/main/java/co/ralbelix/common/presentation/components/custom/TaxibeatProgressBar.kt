/*
 * Draws a horizontal bar: View draws the background first, then the progress drawable is stretched
 * from the left edge over the given share of the width. Setting progress or the drawable redraws
 * the view.
 */
package co.ralbelix.common.presentation.components.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * A bar that fills the given fraction (0 to 1) of its width with its progress drawable, over the
 * view's own background.
 */
class TaxibeatProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private var progressDrawable: Drawable? = null

    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    fun setProgressBackgroundDrawable(@DrawableRes drawable: Int) {
        progressDrawable = ContextCompat.getDrawable(context, drawable)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        progressDrawable?.run {
            // Progress is clamped only here, so stored values outside 0 to 1 stay as given. With
            // width 200, progress 0.25 gives a right bound of 50, and 1.5 fills all 200.
            setBounds(0, 0, (width * progress.coerceIn(0f, 1f)).toInt(), height)
            draw(canvas)
        }
    }
}
