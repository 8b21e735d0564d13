package com.ralsavo.sd3prj.security.antivirus;

/**
 * Copies each animation frame's value into the scan progress bar.
 */
class ScanProgressListener2 implements b.c.a.E.b_2 {
    final AntivirusScanFragment fragment;

    ScanProgressListener2(AntivirusScanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(b.c.a.E animator) {
        fragment.progressBar.setProgress((float) animator.i());
    }
}
