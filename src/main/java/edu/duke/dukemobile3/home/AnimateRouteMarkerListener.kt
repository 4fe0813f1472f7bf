/*
 * When the observed animation ends, this cancels the held ValueAnimator, which may be a different
 * animator from the one that ended.
 */
package edu.duke.dukemobile3.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

internal class AnimateRouteMarkerListener(private val valueAnimator: ValueAnimator) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)

        valueAnimator.cancel();
    }
}
