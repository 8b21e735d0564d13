/*
 * Build placeholder on the engine branch only: service/ScanResultNotifier names
 * activity.FileDeleteActivity, which the lead brings into the build with DialogHelper. When the
 * real src/main/java/.../activity/FileDeleteActivity.java is built, delete this file and its pom
 * line.
 */
package com.ralsavo.sd3prj.security.activity;

import android.app.Activity;

public class FileDeleteActivity extends Activity {
}
