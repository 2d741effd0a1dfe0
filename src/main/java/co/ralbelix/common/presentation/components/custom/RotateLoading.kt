/*
 * Draws a 270-degree arc that moves 10 degrees each animation frame while started. start shows the
 * view and triggers the first draw, and each onDraw schedules the next one. stop ends the loop
 * because onDraw returns early once isStarted is false.
 */
package co.ralbelix.common.presentation.components.custom

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import co.ralbelix.driver.R

/**
 * A spinning arc that shows while something loads; it is visible only between start() and stop().
 */
class RotateLoading @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        // Three density-independent pixels, for example 6 px at density 2.
        strokeWidth = resources.displayMetrics.density * 3
        color = ContextCompat.getColor(context, R.color.green)
    }
    private val bounds = RectF()
    private var angle = 0f

    var isStarted = false
        private set

    init {
        visibility = INVISIBLE
    }

    fun start() {
        isStarted = true
        visibility = VISIBLE
        invalidate()
    }

    fun stop() {
        isStarted = false
        visibility = INVISIBLE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isStarted) return
        val inset = paint.strokeWidth
        // Insetting by the full stroke width keeps the stroke, which straddles the arc's path,
        // inside the view.
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(bounds, angle, 270f, false, paint)
        // One full turn takes 36 frames; the angle is kept on stop, so a restart resumes where the
        // arc left off.
        angle = (angle + 10) % 360
        postInvalidateOnAnimation()
    }
}
