package com.ralsavo.sd3prj.security.antivirus;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/**
 * Opens the system app details page for the package at the tapped row.
 */
class AppDetailsItemListener implements RecyclerTouchListener.RecyclerClickListener {
    final PermissionListFragment fragment;

    AppDetailsItemListener(PermissionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter list directly, so it has to still be in range when the
        // tap arrives.
        Uri packageUri = Uri.parse("package:" + fragment.adapter.permissions.get(position).getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        fragment.startActivity(intent);
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
