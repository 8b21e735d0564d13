package com.ralsavo.sd3prj.security.antivirus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;

import java.io.File;

/**
 * Shows the picture saved for a tapped lock record, or a toast when its file is gone.
 */
class ShowRecordPictureListener implements RecyclerTouchListener.RecyclerClickListener {
    final AppLockRecordsFragment fragment;

    ShowRecordPictureListener(AppLockRecordsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position indexes the adapter list directly, so it has to still be in range when the
        // tap arrives.
        ItemAppLockRecord record = fragment.adapter.records.get(position);
        // Record pictures are looked up by name inside the app's private files directory.
        // A record saved without a picture has no name, and counts as a missing file.
        File pictureFile = record.getPictureName() == null ? null : new File(fragment.activity.getFilesDir().getPath(), record.getPictureName());
        if (pictureFile != null && pictureFile.exists()) {
            // The bitmap is decoded on the main thread, and its full size is kept in memory.
            Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
            DialogHelper.showImage(fragment.activity, bitmap, null);
        } else {
            Toast.makeText(fragment.activity, R.string.privacymanager_applock_record_not_exist,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
    }
}
