/*
 * Shows a delete confirmation for one scanned file described by the fileName, filePath and
 * fileType extras. onCreate only reads the extras. onResume checks them and closes with a failure
 * toast when any is missing. Otherwise it shows a confirm dialog whose callbacks,
 * DeleteFileCallback and FinishDeleteCallback, receive this activity.
 */
package com.ralsavo.sd3prj.security.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.item.ItemScanFile;

import java.util.Locale;

/**
 * The activity for deleting the malware found by a scan
 */

public class FileDeleteActivity extends AppCompatActivity {
    private String fileName;
    String filePath;
    ItemScanFile.FileType fileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            fileName = intent.getStringExtra("fileName");
            filePath = intent.getStringExtra("filePath");
            // valueOf accepts only an exact FileType constant name.
            fileType = ItemScanFile.FileType.valueOf(intent.getStringExtra("fileType"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back to previous activity if the intent is lack of data
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(filePath) || fileType == null) {
            finish();
            Toast.makeText(this, R.string.antivirus_scan_result_delete_fail, Toast.LENGTH_LONG).show();
            return;
        }
        // For example, the 21-character name MalwareSampleFile.apk becomes MalwareSampleFi... in
        // the dialog. Later resumes show the same text, since the first 15 characters stay the
        // same.
        if (fileName.length() > 15) {
            fileName = fileName.substring(0, 15) + "...";
        }
        // The message shows the name and the single-malware label on one line, and the delete
        // prompt on the next.
        DialogHelper.showConfirm(this, null, String.format(Locale.getDefault(), "%s %s\n%s",
                fileName, getString(R.string.antivirus_scan_result_single_malware),
                getString(R.string.antivirus_scan_result_delete)), new DeleteFileCallback(this), new FinishDeleteCallback(this));
    }
}
