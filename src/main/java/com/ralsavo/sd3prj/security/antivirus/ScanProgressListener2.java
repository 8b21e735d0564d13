package com.ralsavo.sd3prj.security.antivirus;

import android.animation.ValueAnimator;

/**
 * Copies each animation frame's value into the scan progress bar.
 */
class ScanProgressListener2 implements ValueAnimator.AnimatorUpdateListener {
    final AntivirusScanFragment fragment;

    ScanProgressListener2(AntivirusScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        fragment.progressBar.setProgress((float) animator.getAnimatedValue());
    }
}
