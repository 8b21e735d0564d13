/*
 * Ignores the callback arguments and has the host fragment open the system folder picker
 * (ACTION_OPEN_DOCUMENT_TREE) with request code 1002.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.content.Intent;

import com.ralsavo.sd3prj.security.device.ResultCallback;

class DocumentTreeOpenCallback extends ResultCallback {

    final AntivirusScanFragment host;

    DocumentTreeOpenCallback(AntivirusScanFragment host) {
        this.host = host;
    }

    @Override
    public void onResult(Object... result) {
        // The chosen tree is delivered to the host's onActivityResult under request code 1002.
        host.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1002);
    }
}
