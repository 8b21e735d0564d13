package com.ralsavo.sd3prj.security.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.item.ItemScanFile;

import java.util.List;

/**
 * Shows the app's dialogs, one at a time: each new dialog replaces the one in {@link #dialog}.
 * Callbacks get the pressed button (DialogInterface.BUTTON_POSITIVE is -1) unless said otherwise.
 */
public class DialogHelper {

    public static Dialog dialog;

    private static DialogInterface.OnClickListener forward(final ResultCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (callback != null) {
                    callback.onResult(which);
                }
            }
        };
    }

    private static void show(AlertDialog.Builder builder) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = builder.create();
        dialog.show();
    }

    private static AlertDialog.Builder builder(Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message);
    }

    /**
     * A message with an OK button; the callback runs when it is pressed.
     */
    public static void showMessage(Activity activity, String title, String message, ResultCallback callback) {
        show(builder(activity, title, message).setPositiveButton(android.R.string.ok, forward(callback)));
    }

    public static void showMessage(Activity activity, String message, boolean cancelable, ResultCallback callback) {
        show(builder(activity, null, message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, forward(callback)));
    }

    /**
     * OK runs the confirm callback, Cancel the cancel callback.
     */
    public static void showConfirm(Activity activity, String title, String message, ResultCallback confirm, ResultCallback cancel) {
        show(builder(activity, title, message).setCancelable(false)
                .setPositiveButton(android.R.string.ok, forward(confirm))
                .setNegativeButton(android.R.string.cancel, forward(cancel)));
    }

    /**
     * No network: retry answers BUTTON_POSITIVE (-1), close answers BUTTON_NEGATIVE.
     */
    public static void showNetworkDialog(Activity activity, ResultCallback callback) {
        show(builder(activity, activity.getString(R.string.app_issue_title), activity.getString(R.string.app_issue_network))
                .setCancelable(false)
                .setPositiveButton(R.string.general_retry, forward(callback))
                .setNegativeButton(R.string.general_close, forward(callback)));
    }

    public static void showAbout(Activity activity) {
        show(builder(activity, activity.getString(R.string.app_name), activity.getString(R.string.app_about))
                .setPositiveButton(android.R.string.ok, null));
    }

    /**
     * The stored licence: its type, its status and whether it has expired.
     */
    public static void showLicenseCheck(Activity activity) {
        License license = License.getLicense();
        String message = activity.getString(R.string.app_license_none);
        if (license != null) {
            message = activity.getString(R.string.app_license_info, license.getType(), license.getStatus(),
                    activity.getString(license.isExpired() ? R.string.app_license_expired : R.string.app_license_valid));
        }
        show(builder(activity, activity.getString(R.string.app_license_title), message)
                .setPositiveButton(android.R.string.ok, null));
    }

    /**
     * A threat found by a scan: delete it, or report it to the cloud.
     */
    public static void showScanFile(Activity activity, ItemScanFile file, ResultCallback delete, ResultCallback report) {
        show(builder(activity, file.getFileName(), file.getPath())
                .setPositiveButton(R.string.general_delete, forward(delete))
                .setNeutralButton(R.string.general_report, forward(report))
                .setNegativeButton(android.R.string.cancel, null));
    }

    /**
     * A time picker; the callback gets (hour, minute).
     */
    public static void showChoice(Activity activity, int hour, int minute, ResultCallback callback) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        activity.runOnUiThread(new ShowTimePickerTask(activity, callback, hour, minute));
    }

    /**
     * Check boxes; the listener follows each tick, OK runs the callback.
     */
    public static void showCheckboxChoice(Activity activity, String[] items, boolean[] checked,
                                          DialogInterface.OnMultiChoiceClickListener listener, ResultCallback callback) {
        show(new AlertDialog.Builder(activity).setMultiChoiceItems(items, checked, listener)
                .setPositiveButton(android.R.string.ok, forward(callback))
                .setNegativeButton(android.R.string.cancel, null));
    }

    /**
     * The app lock schedule: days (0 = Sunday) and a from-to time in minutes of the day; the
     * callback gets (boolean[] days, Integer from, Integer to).
     */
    public static void showMultiChoice(Activity activity, List<Integer> days, int from, int to, ResultCallback callback) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        activity.runOnUiThread(new ScheduleDialogTask(activity, days, from, to, callback));
    }

    public static void showImage(Activity activity, Bitmap bitmap, ResultCallback callback) {
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        show(new AlertDialog.Builder(activity).setView(imageView)
                .setPositiveButton(android.R.string.ok, forward(callback)));
    }

    /**
     * A new password: stored encrypted as SPData (GeneralSPSet marks it set), then the callback
     * runs. An empty one is not taken.
     */
    public static void showPasswordSet(final Activity activity, final ResultCallback callback) {
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_password, null);
        show(builder(activity, activity.getString(R.string.app_security_password_set), null).setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String password = ((EditText) view.findViewById(R.id.et_password)).getText().toString();
                        if (!TextUtils.isEmpty(password) && DeviceUtils.saveEncryptedString("SPData", password)) {
                            PrefsHelper.putBoolean("GeneralSPSet", true, "GeneralCategory");
                            if (callback != null) {
                                callback.onResult(which);
                            }
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /**
     * The callback runs only when the typed password matches the stored one.
     */
    public static void showPasswordVerify(final Activity activity, final ResultCallback callback) {
        final View view = activity.getLayoutInflater().inflate(R.layout.dialog_password, null);
        show(builder(activity, activity.getString(R.string.app_security_password_verify), null).setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String password = ((EditText) view.findViewById(R.id.et_password)).getText().toString();
                        if (!TextUtils.isEmpty(password) && password.equals(DeviceUtils.readEncryptedString("SPData"))) {
                            if (callback != null) {
                                callback.onResult(which);
                            }
                        } else {
                            Toast.makeText(activity, R.string.app_security_password_incorrect, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /**
     * A line of text, starting from the given one; OK gives the callback the typed text.
     */
    public static void showTextInput(Activity activity, String text, final ResultCallback callback) {
        final EditText input = new EditText(activity);
        input.setText(text);
        show(new AlertDialog.Builder(activity).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onResult(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /**
     * A message from a string resource with an OK button; the callback runs when it is pressed.
     */
    public static void showMessageResId(Activity activity, int messageResId, ResultCallback callback) {
        showMessage(activity, activity.getString(messageResId), false, callback);
    }

    /**
     * Cloud scan consent: agreeing stores AntivirusScanCloudAgree and then calls back; declining
     * only closes the dialog.
     */
    public static void showCloudAgreement(Activity activity, final ResultCallback callback) {
        show(builder(activity, activity.getString(R.string.antivirus_scan_settings_cloud), activity.getString(R.string.app_privacy_policy))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        PrefsHelper.putBoolean("AntivirusScanCloudAgree", true, "AntivirusCategory");
                        callback.onResult(which);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    public static void showProgress(Activity activity) {
        if (activity == null) {
            return;
        }
        dismissDialogs();
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.general_loading));
        progressDialog.setCancelable(false);
        dialog = progressDialog;
        progressDialog.show();
    }

    public static void dismissDialogs() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
