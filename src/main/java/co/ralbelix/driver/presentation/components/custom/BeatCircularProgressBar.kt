/*
 * Draws a ring progress view in two layers: a solid track whose sweep grows from 0 to 360 degrees,
 * and over it an arc of progress × 3.6 degrees filled with a sweep gradient. The two animate
 * methods return their animators without starting them, so the caller decides when to start or
 * chain them. Each frame stores the new value and invalidates, and onDraw repaints from those
 * fields. Colour setters also invalidate, so a change shows on the next frame.
 */
package co.ralbelix.driver.presentation.components.custom

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import co.ralbelix.driver.R

/**
 * A ring: its background track is drawn in as it animates, and over it an arc for the progress
 * (0–100), painted with a gradient from the start to the end colour.
 */
class BeatCircularProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Readable from outside, but changed only by animateToProgress; it is meant as 0–100, one unit
     * being 3.6 degrees.
     */
    var progress = 0
        private set

    /**
     * Starts at 0, so the track is not drawn until animateBackground runs.
     */
    private var backgroundSweep = 0f
    @ColorInt private var startColor = ContextCompat.getColor(context, R.color.mint100)
    /**
     * Until an end colour is set the gradient runs from mint to mint, a flat colour.
     */
    @ColorInt private var endColor = startColor
    private val bounds = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // 6 dp in pixels: 18 px at density 3.
        strokeWidth = 6 * resources.displayMetrics.density
    }

    fun setBarProgressGradientStartColor(@ColorInt color: Int) {
        startColor = color
        invalidate()
    }

    fun setBarProgressGradientEndColor(@ColorInt color: Int) {
        endColor = color
        invalidate()
    }

    /**
     * Draws the track in (or, reversed, out).
     */
    fun animateBackground(duration: Long, delay: Long = 0, interpolator: TimeInterpolator = LinearInterpolator(), reverse: Boolean = false): Animator =
        ValueAnimator.ofFloat(if (reverse) 360f else 0f, if (reverse) 0f else 360f).apply {
            this.duration = duration
            startDelay = delay
            this.interpolator = interpolator
            addUpdateListener {
                backgroundSweep = it.animatedValue as Float
                invalidate()
            }
        }

    /**
     * Moves the arc from its current progress to the given one (reversed, from the given one back
     * to 0).
     */
    fun animateToProgress(progress: Int, duration: Long, delay: Long = 0, interpolator: TimeInterpolator? = null, reverse: Boolean = false): Animator =
        ValueAnimator.ofInt(if (reverse) progress else this.progress, if (reverse) 0 else progress).apply {
            this.duration = duration
            startDelay = delay
            interpolator?.let { this.interpolator = it }
            addUpdateListener {
                this@BeatCircularProgressBar.progress = it.animatedValue as Int
                invalidate()
            }
        }

    override fun onDraw(canvas: Canvas) {
        // Insets by half the stroke so the stroke is not clipped at the edges; an 18 px stroke
        // gives a 9 px inset.
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        // The shader must be cleared, or the track would be painted with the previous frame's
        // gradient instead of its colour.
        paint.shader = null
        paint.color = ContextCompat.getColor(context, R.color.navy10)
        // -90 starts at 12 o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(bounds, -90f, backgroundSweep, false, paint)
        // A SweepGradient starts its colours at 3 o'clock, so the colour seam sits there, not at
        // the arc's start.
        paint.shader = SweepGradient(bounds.centerX(), bounds.centerY(), startColor, endColor)
        // Progress 25 sweeps 90 degrees, a quarter ring.
        canvas.drawArc(bounds, -90f, progress * 3.6f, false, paint)
    }
}
