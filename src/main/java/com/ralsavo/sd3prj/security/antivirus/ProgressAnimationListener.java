/*
 * Copies each animated value into the scan fragment's progress bar, so the ring follows the
 * looping animation from startProgressAnimation.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.animation.ValueAnimator;

class ProgressAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    final AntivirusScanFragment fragment;

    ProgressAnimationListener(AntivirusScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        fragment.progressBar.setProgress((float) animator.getAnimatedValue());
    }
}
