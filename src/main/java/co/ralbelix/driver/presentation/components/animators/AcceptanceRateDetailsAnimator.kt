/*
 * Stands in front of FragmentAcceptanceRateDetails as its AcceptanceRateDetailsScreen. Each screen
 * call is forwarded to the fragment. A rate update also recolors and animates the circular bar and
 * its percentage label. The outer set waits 200 ms, then runs the 500 ms background animation. At
 * the same time it runs an inner set that waits a further 350 ms and then animates the bar and the
 * label over 700 ms. When the outer set is done, the bar fades to full opacity. With animated
 * false, the outer delay and the durations are set to 0.
 */
package co.ralbelix.driver.presentation.components.animators

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import co.ralbelix.common.domain.models.errors.Error
import co.ralbelix.driver.R
import co.ralbelix.driver.presentation.components.custom.BeatCircularProgressBar
import co.ralbelix.driver.presentation.components.fragments.FragmentAcceptanceRateDetails
import co.ralbelix.driver.presentation.screens.AcceptanceRateDetailsScreen
import co.ralbelix.driver.presentation.utils.animatorListener

internal class AcceptanceRateDetailsAnimator(
    private val fragment: FragmentAcceptanceRateDetails,
) : AcceptanceRateDetailsScreen {
  companion object {
    const val TOTAL_START_DELAY: Long = 350
    const val NO_DURATION: Long = 0
    const val BAR_N_LABEL_DELAY: Long = 200
    const val BAR_N_LABEL_DURATION: Long = 500
    const val NO_DELAY: Long = 0
    const val BAR_ALPHA_DURATION: Long = 200
    /**
     * This works out to 150 ms, so the fade waits slightly less than its own 200 ms duration.
     */
    const val BAR_ALPHA_DELAY: Long = BAR_ALPHA_DURATION - 50
  }

  /**
   * The state is read from the fragment on first use and then cached, so a later replacement of
   * fragment.state is not picked up here.
   */
  private val state: FragmentAcceptanceRateDetails.State by lazy { this.fragment.state }

  override fun showPositiveRate(
      rate: Int,
      animated: Boolean,
  ) {
    this.fragment.showPositiveRate(rate)

    // The fragment is updated first. The recolor and animation happen only when a screen context
    // exists, so a detached fragment gets the new rate without the bar change.
    this.getScreenContext()?.let { context ->
      this.updateRates(rate, ContextCompat.getColor(context, R.color.mint100), animated)
    }
  }

  override fun showNegativeRate(
      rate: Int,
      animated: Boolean,
  ) {
    this.fragment.showNegativeRate(rate)

    // Same path as a positive rate; only the color differs, orange100 instead of mint100.
    this.getScreenContext()?.let { context ->
      this.updateRates(rate, ContextCompat.getColor(context, R.color.orange100), animated)
    }
  }

  override fun showRides(
      accepted: Int,
      total: Int,
  ) {
    this.fragment.showRides(accepted, total)
  }

  override fun getAppContext(): Context? {
    return this.fragment.getAppContext()
  }

  override fun getScreenContext(): Context? {
    return this.fragment.getScreenContext()
  }

  override fun showSimpleError(error: Error) {
    this.fragment.showSimpleError(error)
  }

  override fun showNoInternetError() {
    this.fragment.showNoInternetError()
  }

  override fun hideLoading() {
    this.fragment.hideLoading()
  }

  override fun showLoading() {
    this.fragment.showLoading()
  }

  private fun updateRates(
      rate: Int,
      color: Int,
      animated: Boolean,
  ) {
    val view: BeatCircularProgressBar = this.state.progress

    // Start and end of the gradient get the same color, so the bar is a single solid color.
    view.setBarProgressGradientStartColor(color)
    view.setBarProgressGradientEndColor(color)
    this.state.fraction.setTextColor(color)

    val animatorSet = getProgressBarAndLabelAnimation(rate)

    if (!animated) {
      // setDuration on a set applies to its child animations, so both the background and the
      // progress/label pair are set to 0 ms.
      animatorSet.startDelay = NO_DELAY
      animatorSet.setDuration(NO_DURATION)
    }

    animatorSet.start()
  }

  private fun getProgressBarAndLabelAnimation(rate: Int): AnimatorSet {
    val animatorSet = AnimatorSet()

    animatorSet.apply {
      // Everything in this set begins 200 ms after start is called.
      this.startDelay = BAR_N_LABEL_DELAY

      animateBarsAndLabel(this, rate)
      this.addListener(getAnimationListener())
    }

    return animatorSet
  }

  private fun animateBarsAndLabel(
      animatorSet: AnimatorSet,
      progress: Int,
  ) {
    val backgroundAnimator: Animator =
        this.state.progress.animateBackground(
            BAR_N_LABEL_DURATION,
            NO_DELAY,
            AccelerateInterpolator(),
            false,
        )
    val progressAndLabel: AnimatorSet = this.animateProgressAndLabel(progress)

    // Background and progress run side by side. Because of the inner 350 ms delay, with animation
    // on the background fills from 200 to 700 ms and the progress runs from 550 to 1250 ms.
    animatorSet.playTogether(backgroundAnimator, progressAndLabel)
  }

  private fun animateProgressAndLabel(progress: Int): AnimatorSet {
    val animatorSet = AnimatorSet()
    val duration: Long = 700
    val delay: Long = NO_DELAY

    animatorSet.apply {
      this.playTogether(
          state.progress.animateToProgress(progress, duration, delay, null, false),
          getFractionAnimation(progress, duration, delay),
      )

      // A decelerate interpolator set on the inner set applies to both the bar and the label, so
      // they slow down together as they reach the rate.
      this.interpolator = DecelerateInterpolator()
      this.startDelay = TOTAL_START_DELAY
    }

    return animatorSet
  }

  private fun getFractionAnimation(
      progress: Int,
      duration: Long,
      delay: Long,
  ): ValueAnimator {
    // With a single value the animator ends at rate. For example, 80 leaves the label reading
    // "80%", rewritten on every frame.
    return ValueAnimator.ofInt(progress).apply {
      this.duration = duration
      this.startDelay = delay

      addUpdateListener { animator ->
        val animatedValue = animator.animatedValue as Int
        this@AcceptanceRateDetailsAnimator.state.fraction.text = "$animatedValue%"
      }
    }
  }

  private fun getAnimationListener(): Animator.AnimatorListener {
    return animatorListener {
      // The bar fades to alpha 1 over 200 ms after a 150 ms delay.
      this@AcceptanceRateDetailsAnimator.state.progress.animate().alpha(1f)
          .setDuration(BAR_ALPHA_DURATION).setStartDelay(BAR_ALPHA_DELAY).start()
    }
  }
}
