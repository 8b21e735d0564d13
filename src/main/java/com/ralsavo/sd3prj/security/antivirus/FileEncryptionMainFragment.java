/*
 * Entry page of file encryption. The encrypt button goes through EncryptButtonClickListener, and
 * the PIN dialogs report to StorageCheckCallback, which runs checkStorageVolumes. That check stops
 * at the first mounted volume lacking a persisted tree grant, shows a hint, and on dismissal opens
 * the system folder picker with request code 1002. onActivityResult persists the picked grant and
 * reruns the check, so volumes are granted one per round until none is missing, and then
 * FileEncryptionStorageFragment is pushed onto the back stack.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.item.ItemStorageVolume;

import java.util.List;
import java.util.Locale;
import timber.log.Timber;

public class FileEncryptionMainFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_encryption_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One callback instance is shared by the verify and set PIN dialogs, so either leads to
        // the storage check.
        StorageCheckCallback callback = new StorageCheckCallback(this);

        View encryptButton = view.findViewById(R.id.b_encrypt);
        encryptButton.setOnClickListener(new EncryptButtonClickListener(this, callback));
    }

    final void checkStorageVolumes() {
        // Cleared when a volume lacks access; only when it stays true does the check navigate
        // onward.
        boolean allGranted = true;

        List<ItemStorageVolume> volumes = DeviceUtils.getStorageVolumes();
        for (ItemStorageVolume volume : volumes) {
            // Unmounted volumes are skipped and never block navigation.
            if (!volume.isMounted()) {
                continue;
            }

            // check and request access permission on primary storage volume if necessary
            if (volume.isPrimary() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DeviceUtils.hasPersistedUriPermission(volume.getUri())) {
                // Stopping at the first missing grant shows a single hint; remaining volumes are
                // checked again when onActivityResult reruns this method.
                allGranted = false;
                DialogHelper.showMessage(activity, null, getString(R.string.antivirus_scan_storage_default_hint), new OpenDocumentTreeCallback(this));
                break;
            }

            // check and request access permission on external storage volume if necessary
            if (volume.isRemovable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !DeviceUtils.hasPersistedUriPermission(volume.getUri())) {
                allGranted = false;
                // The hint is formatted with the volume's UUID so the user can tell which card to
                // pick in the folder picker.
                DialogHelper.showMessage(activity, null, String.format(Locale.getDefault(), getString(R.string.antivirus_scan_storage_sdcard_hint), volume.getUuid()), new OpenSdCardTreeCallback(this));
                break;
            }
        }

        if (allGranted) {
            // Replacing the content and adding a back-stack entry makes back return to this page.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            fragmentTransaction.replace(R.id.fl_content, new FileEncryptionStorageFragment(), FileEncryptionStorageFragment.class.getSimpleName());
            fragmentTransaction.addToBackStack(FileEncryptionStorageFragment.class.getSimpleName());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.d("Status: onActivityResult = %d,%d, %s", requestCode, resultCode, (data == null) ? null : data.getData());

        // A cancelled picker does not match RESULT_OK, so no re-check runs and the user stays here
        // until pressing the button again.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && data != null && data.getData() != null) {
                context.getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // Reruns the check so the next missing volume is prompted, or navigation happens once
            // all have grants.
            checkStorageVolumes();
        }
    }
}
