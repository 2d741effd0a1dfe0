/*
 * Each listener method forwards the Animator to its lambda. The ones not given are empty, so
 * animatorListener { ... } reacts only to the end of the animation.
 */
package co.ralbelix.driver.presentation.utils

import android.animation.Animator

/**
 * An Animator.AnimatorListener made of lambdas, onEnd last so it can trail the call.
 */
fun animatorListener(
    onStart: (Animator) -> Unit = {},
    onCancel: (Animator) -> Unit = {},
    onRepeat: (Animator) -> Unit = {},
    onEnd: (Animator) -> Unit = {}
) = object : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = onStart(animation)
    override fun onAnimationCancel(animation: Animator) = onCancel(animation)
    override fun onAnimationRepeat(animation: Animator) = onRepeat(animation)
    override fun onAnimationEnd(animation: Animator) = onEnd(animation)
}
