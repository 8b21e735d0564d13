package com.ralsavo.sd3prj.security.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;

import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/**
 * Stores the front camera's intruder photo in the app's files, upright, and saves the lock record
 * with its name; without a photo the record is saved without one.
 */
class LockPictureCallback implements Camera.PictureCallback {
    final AppLockActivity activity;

    LockPictureCallback(AppLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        long time = System.currentTimeMillis();
        String pictureName = time + ".jpg";
        // The front camera's picture comes rotated against the portrait preview
        Bitmap picture = activity.rotateBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), 270);
        try (FileOutputStream out = activity.openFileOutput(pictureName, Context.MODE_PRIVATE)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Timber.e("Error: Save picture fail");
            pictureName = null;
        }
        new SaveAppLockRecordTask().execute(new ItemAppLockRecord(time, activity.packageName, pictureName));
        camera.startPreview();
    }
}
