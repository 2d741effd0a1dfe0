/*
 * Wraps the cancellation-rate fragment as a decorator that delegates the screen interface to it
 * and overrides the positive and negative rate methods. Each override first lets the fragment show
 * the rate. It then recolors the progress bar and fraction text and runs a bar-and-label
 * animation. The views come from the fragment's state. A call with animated false still runs the
 * animation, but with the outer start delay and duration set to zero.
 */
package co.ralbelix.driver.presentation.components.animators

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat

import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.fragments.FragmentCancellationRateDetails
import co.ralbelix.driver.presentation.screens.CancellationRateDetailsScreen
import co.ralbelix.driver.presentation.utils.animatorListener

class CancellationRateDetailsAnimator(private val fragment: FragmentCancellationRateDetails) :
    CancellationRateDetailsScreen by fragment {

    companion object {
        const val BAR_N_LABEL_DELAY = 200L
        const val BAR_N_LABEL_DURATION = 500L
        const val TOTAL_START_DELAY = 350L
        const val BAR_ALPHA_DURATION = 200L
        const val BAR_ALPHA_DELAY = 150L
        const val NO_DURATION = 0L
        const val NO_DELAY = 0L
    }

    /**
     * Lazy, so the fragment's state is first read on the first rate update rather than at
     * construction.
     */
    private val state by lazy { fragment.state }

    override fun showPositiveRate(rate: Int, animated: Boolean) {
        fragment.showPositiveRate(rate)
        // When screenContext is null, only the fragment's own display runs: there is no recoloring
        // and no animation.
        screenContext?.run {
            updateRates(rate, ContextCompat.getColor(this, R.color.mint100), animated)
        }
    }

    override fun showNegativeRate(rate: Int, animated: Boolean) {
        fragment.showNegativeRate(rate)
        screenContext?.run {
            updateRates(rate, ContextCompat.getColor(this, R.color.orange100), animated)
        }
    }

    /**
     * Both gradient ends get the same color, so the bar is one solid color that matches the
     * fraction text.
     */
    private fun updateRates(rate: Int, color: Int, animated: Boolean) {
        state.progress.run {
            setBarProgressGradientStartColor(color)
            setBarProgressGradientEndColor(color)
        }
        state.fraction.setTextColor(color)
        getProgressBarsAndLabelAnimation(rate).apply {
            if (!animated) {
                startDelay = NO_DELAY
                duration = NO_DURATION
            }
            start()
        }
    }

    /**
     * Waits 200 ms, then plays the background and the progress/label set together; when the set
     * ends, the listener fades the bar in.
     */
    private fun getProgressBarsAndLabelAnimation(rate: Int) = AnimatorSet().apply {
        startDelay = BAR_N_LABEL_DELAY
        animateBarsAndLabel(rate)
        addListener(animationListener)
    }

    private fun AnimatorSet.animateBarsAndLabel(rate: Int) {
        playTogether(
            state.progress.animateBackground(
                duration = BAR_N_LABEL_DURATION,
                interpolator = AccelerateInterpolator()
            ),
            animateProgressAndLabel(rate)
        )
    }

    /**
     * Starts 350 ms after its parent begins, so an animated run takes about 200 + 350 + 700 = 1250
     * ms before the end listener fires.
     */
    private fun animateProgressAndLabel(rate: Int) = AnimatorSet().apply {
        playTogether(
            state.progress.animateToProgress(rate, 700),
            getFractionAnimation(rate)
        )
        interpolator = DecelerateInterpolator()
        startDelay = TOTAL_START_DELAY
    }

    /**
     * Given one value, it counts up from 0; a rate of 42 shows 0% through 42%.
     */
    private fun getFractionAnimation(to: Int, duration: Long = 700, delay: Long = NO_DELAY) =
        ValueAnimator.ofInt(to).apply {
            this.duration = duration
            startDelay = delay
            addUpdateListener {
                state.fraction.text = "${it.animatedValue as Int}%"
            }
        }

    /**
     * A getter, so each animation set gets a fresh listener; on end, the bar fades to full opacity
     * over 200 ms after a 150 ms delay.
     */
    private val animationListener
        get() = animatorListener(
            onEnd = {
                state.progress.animate()
                    .alpha(1f)
                    .setDuration(BAR_ALPHA_DURATION)
                    .setStartDelay(BAR_ALPHA_DELAY)
                    .start()
            }
        )
}
