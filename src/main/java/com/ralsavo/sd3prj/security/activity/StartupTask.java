/*
 * Runs the app's startup sequence off the main thread as stages, and each stage is guarded by
 * isCancelled(). The stages are a version check that can send the user to the store and cancel the
 * task, a refresh of the service credential, a license step, a first-time install of the scan
 * signature database, and a restart of background services with a one-time load of site
 * categories. A failing stage returns its ApiResult at once, which skips the later stages. A full
 * run ends with a 200 "Done" result, and onPostExecute passes the result to the StartupCallback.
 */
package com.ralsavo.sd3prj.security.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.credential.BaseCredential;
import com.ralsavo.sd3prj.security.credential.CredentialProvider;
import com.ralsavo.sd3prj.security.credential.CredentialSCS;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.iab.BillingManager;
import com.ralsavo.sd3prj.security.credential.iab.IABPurchase;
import com.ralsavo.sd3prj.security.database.LCRoomDatabase;
import com.ralsavo.sd3prj.security.device.AntivirusScheduler;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.engine.ScanCallback;
import com.ralsavo.sd3prj.security.engine.ScanEngine;
import com.ralsavo.sd3prj.security.item.ItemCategory;
import com.ralsavo.sd3prj.security.response.ApiResult;
import com.ralsavo.sd3prj.security.response.ResponseParser;
import com.ralsavo.sd3prj.security.response.ServerApi;
import com.ralsavo.sd3prj.security.service.AntivirusDownloadService;
import com.ralsavo.sd3prj.security.service.AppLockService;
import com.ralsavo.sd3prj.security.service.PackageStatusService;
import com.ralsavo.sd3prj.security.service.ScreenOnOffService;
import com.ralsavo.sd3prj.security.service.UrlFilterContentObserverService;

import timber.log.Timber;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class StartupTask extends AsyncTask<Void, Void, ApiResult> {

    private StartupCallback resultCallback;
    /**
     * Passed to the signature download, and told of success with a value of 100 once the new
     * database is installed.
     */
    private ScanCallback signatureState;
    /**
     * Used only in the purchase-based license case, and only when it is non-null and connected.
     */
    private BillingManager iabChecker;

    public StartupTask(BillingManager iabChecker, ScanCallback signatureState, StartupCallback resultCallback) {
        this.iabChecker = iabChecker;
        this.signatureState = signatureState;
        this.resultCallback = resultCallback;
    }

    /**
     * Once cancelled, every later stage is skipped and the method falls through to the final Done
     * result, which onPostExecute then discards.
     */
    @Override
    protected ApiResult doInBackground(Void... params) {
        ApiResult result;
        if (!isCancelled()) {
            // A failed version request, or a successful one that holds no version, ends the whole
            // task with that result.
            result = ServerApi.getApkVersion();
            if (result.isOk()) {
                String currentVersion = ResponseParser.parseCurrentVersion(result);
                if (!TextUtils.isEmpty(currentVersion)) {
                    // The previous version falls back to a built-in default when none was saved.
                    String preVersion = PrefsHelper.getString("SpfsPreVersion", "v5.0.3", "SpfsCategory");
                    // The dot-separated groups are compared as integers from the left, a missing
                    // group counting as 0. For example, "1.2.10" is newer than "v1.2.9".
                    String[] current = currentVersion.replaceAll("v", "").split("\\.");
                    String[] previous = preVersion.replaceAll("v", "").split("\\.");
                    // newer stays 0 while the groups are equal; the loop stops at the first group
                    // that differs, and its sign tells which side is higher.
                    int newer = 0;
                    for (int i = 0; newer == 0 && i < Math.max(current.length, previous.length); i++) {
                        newer = Integer.compare(i < current.length ? Integer.parseInt(current[i]) : 0,
                                i < previous.length ? Integer.parseInt(previous[i]) : 0);
                    }
                    if (newer > 0) {
                        // The store app's market URI is tried first, and if no activity can handle
                        // it, the same listing opens as a web URL. NEW_TASK is required because
                        // the intent is started from the application context and not from an
                        // activity.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=" + LCApplication.getInstance().getAppContext().getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            LCApplication.getInstance().getAppContext().startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + LCApplication.getInstance().getAppContext().getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            LCApplication.getInstance().getAppContext().startActivity(intent);
                        }
                        // Cancelling here stops the rest of startup from running while the user is
                        // sent to update.
                        cancel(true);
                    }
                } else {
                    return result;
                }
            } else {
                return result;
            }
        }

        if (!isCancelled()) {
            // A missing or expired service credential is requested again, and a failed request or
            // an unparsable response ends the task with that result. A valid stored credential is
            // only logged.
            CredentialSCS credentialSCS = CredentialSCS.getCredentialSCS();

            if (credentialSCS == null || credentialSCS.isExpired()) {
                result = ServerApi.requestAmAuth();
                if (result.isOk()) {
                    if (ResponseParser.parseCredentialSCS(result)) {
                        Timber.d(CredentialSCS.getCredentialSCS().toString());
                    } else {
                        return result;
                    }
                } else {
                    return result;
                }
            } else {
                Timber.d(credentialSCS.toString());
            }
        }

        if (!isCancelled()) {
            License license = License.getLicense();
            if (license != null) {
                Timber.d(license.toString());
            }

            // the credential flavour built in is "Cred_Free"
            int credentialType = "Cred_Free".hashCode() != -1627043139 ? -1 : 0;
            // credentialType is 0 only when the string's hash equals the constant, and -1
            // otherwise; -1 matches no case below, so the license is left as it is.
            switch (credentialType) {
                case 0:
                    // With no stored license, a trial license marked as subscribed is created with
                    // a 0 argument.
                    if (license == null) {
                        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
                    }

                    break;
                case 1:
                    // Case 1 authenticates again only when the license is missing or expired and a
                    // credential is stored. A failed request ends the task, and a successful one
                    // applies the subscription to the license.
                    BaseCredential baseCredential = CredentialProvider.getCredential();

                    if (license == null || license.isExpired()) {
                        if (baseCredential != null) {
                            result = ServerApi.authenticateFet();
                            if (result.isOk()) {
                                ResponseParser.applyLicenseSubscription(result);
                            } else {
                                return result;
                            }
                        }
                    }
                    break;
                case 2:
                    // Case 2 sends the first purchase's product id and token, or null for both
                    // when the list is empty, and applies the returned license status. A null or
                    // disconnected billing client skips the request.
                    if (license == null || license.isExpired()) {
                        String sku = null;
                        String purchaseToken = null;
                        if (iabChecker != null && iabChecker.isConnected()) {
                            List<IABPurchase> purchases = iabChecker.getPurchases();
                            IABPurchase purchase = purchases.size() > 0 ? purchases.get(0) : null;
                            sku = purchase == null ? null : purchase.getProductId();
                            purchaseToken = purchase == null ? null : purchase.getPurchaseToken();

                            result = ServerApi.getExpiredDate(sku, purchaseToken);
                            if (result.isOk()) {
                                ResponseParser.applyLicenseStatus(result);
                            } else {
                                return result;
                            }
                        }
                    }
            }
        }

        if (!isCancelled()) {
            // The signature database is installed only while the stored previous signature version
            // still equals its default. After one install succeeds, later startups skip this
            // stage.
            String preVersion = PrefsHelper.getString("AntivirusScanSigPreVersion", "0000000000", "AntivirusCategory");
            if (preVersion.equals("0000000000")) {
                Context context;
                ScanEngine engine;
                FileInputStream fis = null;
                ScanCallback.ScanState state = ServerApi.downloadSigFile(signatureState);
                // A download state other than success or failure leaves this stage without effect.
                switch (state) {
                    case STATE_SUCCESS:
                        context = LCApplication.getInstance().getAppContext();
                        engine = ScanEngine.getInstance(context);
                        engine.initialize(context);

                        try {
                            // The downloaded data is read from the app-private file avraw. Only
                            // when the engine accepts it is the new signature version copied into
                            // the previous version and the update time stored.
                            fis = context.openFileInput("avraw");
                            if (engine.updateDatabase(fis)) {
                                String newVersion = PrefsHelper.getString("AntivirusScanSigNewVersion", "0000000000", "AntivirusCategory");
                                PrefsHelper.putString("AntivirusScanSigPreVersion", newVersion, "AntivirusCategory");
                                String updateTime = DeviceUtils.formatTimestamp(System.currentTimeMillis());
                                PrefsHelper.putString("AntivirusScanUpdateLastCheck", updateTime, "AntivirusCategory");
                                signatureState.reportState(100, ScanCallback.ScanState.STATE_SUCCESS);
                            } else {
                                return new ApiResult(-1, null, "Failed to update signature");
                            }
                        } catch (FileNotFoundException e) {
                            // A missing file is only printed, and startup then continues with no
                            // new database and no error result.
                            e.printStackTrace();
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs on every path out of the try, including the early return, so
                            // deletion of the downloaded file is attempted after each install
                            // attempt.
                            File avSignature = new File(context.getFilesDir(), "avraw");
                            avSignature.delete();
                        }
                        break;
                    case STATE_FAILED:
                        return new ApiResult(-1, null, "Failed to download signature");
                }
            }
        }

        if (!isCancelled()) {

            Context context = LCApplication.getInstance().getAppContext();

            Intent serviceIntent;
            // Each service is stopped before it is started, so a running instance is created again
            // and does not just receive another start command.
            serviceIntent = new Intent(context, AntivirusDownloadService.class);
            context.stopService(serviceIntent);
            context.startService(serviceIntent);

            serviceIntent = new Intent(context, PackageStatusService.class);
            context.stopService(serviceIntent);
            context.startService(serviceIntent);

            AntivirusScheduler.cancelAlarm(11);
            AntivirusScheduler.scheduleUpdate();

            AntivirusScheduler.cancelAlarm(10);
            AntivirusScheduler.scheduleScan();

            License license = License.getLicense();
            // The app lock services run only when the license includes the feature, usage access
            // is granted and at least one app lock entry is saved.
            if (license != null && license.isServiceAvailable(License.LicenseFeature.APP_LOCK)) {
                LCRoomDatabase database = LCApplication.getInstance().getDatabase();
                if (DeviceUtils.hasUsageStatsPermission() && database.itemAppLockDao().getAll().size() > 0) {
                    serviceIntent = new Intent(context, AppLockService.class);
                    context.stopService(serviceIntent);
                    context.startService(serviceIntent);

                    serviceIntent = new Intent(context, ScreenOnOffService.class);
                    context.stopService(serviceIntent);
                    context.startService(serviceIntent);
                }

            }

            // Only started below API 21
            if (license != null && license.isServiceAvailable(License.LicenseFeature.URL_FILTER)
                    && DeviceUtils.isAccessibilityServiceEnabled()
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                serviceIntent = new Intent(context, UrlFilterContentObserverService.class);
                context.stopService(serviceIntent);
                context.startService(serviceIntent);
            }

            LCRoomDatabase database = LCApplication.getInstance().getDatabase();
            List<ItemCategory> categories = database.itemCategoryDao().getAll();

            // The category table is filled only while it is empty. The asset file is copied to app
            // storage if it is not there yet, and then it is parsed.
            if (categories.size() == 0) {
                File categoryFile = new File(context.getFilesDir().getPath(), "uf_category_8groups_v2.tab");
                if (!categoryFile.exists()) {
                    try {
                        DeviceUtils.copyStream(context.getAssets().open("uf_category_8groups_v2.tab"), context.openFileOutput("uf_category_8groups_v2.tab", Context.MODE_PRIVATE));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(categoryFile)))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        // Lines that start with # are skipped. Every other line holds a site id
                        // and a category id separated by a space, so "123 4" adds
                        // ItemCategory(123, 4). A row with an empty field or category 0 is
                        // skipped.
                        if (!line.startsWith("#")) {
                            String siteId = line.split(" ")[0];
                            String categoryId = line.split(" ")[1];

                            if (TextUtils.isEmpty(siteId) || TextUtils.isEmpty(categoryId) || categoryId.equals("0")) {
                                continue;
                            }
                            ItemCategory itemCategory = new ItemCategory(Integer.parseInt(siteId), Integer.parseInt(categoryId));
                            categories.add(itemCategory);
                        }
                    }
                    // All rows are written in one insert at the end. Any exception, such as a line
                    // with no space, skips the insert and leaves the table empty, so the next
                    // startup tries the load again.
                    database.itemCategoryDao().insert(categories);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The stored FCM token is only read and logged here, and it is an empty string when
            // none is saved.
            String fcmToken = PrefsHelper.getString("SpfsFcmId", "", "SpfsCategory");
            Timber.d("FCM Token = %s", fcmToken);
        }

        return new ApiResult(200, "Done", null);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(ApiResult result) {
        super.onPostExecute(result);
        // A cancelled task, such as one that sent the user to the store, never reports to the
        // callback.
        if (isCancelled()) {
            return;
        }

        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }
}
