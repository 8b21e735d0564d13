package com.ralsavo.sd3prj.security.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.item.ItemScanFile;

/**
 * Shows the app's dialogs, one at a time: each new dialog replaces the one in {@link #dialog}.
 * Callbacks get the pressed button (DialogInterface.BUTTON_POSITIVE is -1) unless said otherwise.
 */
public class DialogHelper {

    public static Dialog dialog;

    private static ProgressDialog progressDialog;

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
     * A new app password; OK stores a non-empty one (encrypted under "SPData", GeneralSPSet set)
     * and runs the callback.
     */
    public static void showPasswordSet(Activity activity, final ResultCallback callback) {
        final EditText input = passwordInput(activity);
        show(new AlertDialog.Builder(activity).setTitle(R.string.general_password_set).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String password = input.getText().toString();
                        if (!TextUtils.isEmpty(password) && DeviceUtils.saveEncryptedString("SPData", password)) {
                            PrefsHelper.putBoolean("GeneralSPSet", true, "GeneralCategory");
                            callback.onResult(which);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /**
     * The app password; the callback runs only when the typed password matches the stored one.
     */
    public static void showPasswordVerify(Activity activity, final ResultCallback callback) {
        final EditText input = passwordInput(activity);
        show(new AlertDialog.Builder(activity).setTitle(R.string.general_password_verify).setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        String password = input.getText().toString();
                        if (!TextUtils.isEmpty(password) && password.equals(DeviceUtils.readEncryptedString("SPData"))) {
                            callback.onResult(which);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    private static EditText passwordInput(Activity activity) {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        return input;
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

    public static void showProgress(Activity activity) {
        if (activity == null) {
            return;
        }
        dismissDialogs();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.general_loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissDialogs() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
