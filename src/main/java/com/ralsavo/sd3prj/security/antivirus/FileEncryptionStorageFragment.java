/*
 * Builds the volume picker once the view exists: onViewCreated walks the helper's volumes in
 * order, skips unmounted ones and ones with no usable root, and adds one button per remaining
 * volume to ll_storage. Each button keeps its own root string and a flag telling whether that root
 * is a file path or a tree URI string. A tap swaps the browser fragment into fl_content with slide
 * animations and a back stack entry, so Back returns to this list. If no volume qualifies, the
 * list stays empty.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.item.ItemStorageVolume;

import java.util.Locale;

/**
 * Lists the mounted storage volumes that can be browsed: the primary volume by its path below Q,
 * and every volume with a persisted document tree grant by that tree. A tap opens the file browser
 * on the chosen root.
 */
public class FileEncryptionStorageFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_encryption_storage, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout storageList = view.findViewById(R.id.ll_storage);
        for (ItemStorageVolume volume : DeviceUtils.getStorageVolumes()) {
            if (!volume.isMounted()) {
                continue;
            }

            // Declared final so the click listener below can capture them; each loop pass gets its
            // own pair, so a button always opens its own volume, not the last one seen.
            final String rootPath;
            final boolean isUri;
            // From Q on, the primary volume also goes through the grant check below, so without a
            // persisted grant it is skipped like any other volume.
            if (volume.isPrimary() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                isUri = false;
            } else if (DeviceUtils.hasPersistedUriPermission(volume.getUri())) {
                // The granted tree is the volume URI with an encoded ':' appended, its root.
                rootPath = volume.getUri().toString() + "%3A";
                isUri = true;
            } else {
                continue;
            }

            Button button = new Button(context);
            // The primary volume gets a fixed label; any other fills its UUID into the sdcard
            // format string using the default locale.
            button.setText(volume.isPrimary() ? getString(R.string.privacymanager_fileencryption_storage_default) : String.format(Locale.getDefault(), getString(R.string.privacymanager_fileencryption_storage_sdcard), volume.getUuid()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                    fragmentTransaction.replace(R.id.fl_content, FileEncryptionBrowserFragment.newInstance(rootPath, isUri), FileEncryptionBrowserFragment.class.getSimpleName());
                    fragmentTransaction.addToBackStack(FileEncryptionBrowserFragment.class.getSimpleName());
                    fragmentTransaction.commit();
                }
            });
            storageList.addView(button);
        }
    }
}
