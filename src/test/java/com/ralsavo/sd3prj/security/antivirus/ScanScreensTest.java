/*
 * Robolectric tests drive the free main screen and its scan, record and settings fragments against
 * a local VendorServer. Before each test, setUp clears the ScanEngine singleton and the static
 * dialog, points the server-host preference at the server, and builds MainFreeActivity. The tests
 * click views and dialog buttons, idling the main looper so posted work runs. waitFor polls for
 * background results such as a finished signature load or filled scan records. The full scan test
 * chains a licence, server authentication, a signature load, a storage walk, and then the report
 * and delete actions on the one record found.
 */
package com.ralsavo.sd3prj.security.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.activity.FileDeleteActivity;
import com.ralsavo.sd3prj.security.activity.MainFreeActivity;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.engine.ScanEngine;
import com.ralsavo.sd3prj.security.engine.SignatureLoadTask;
import com.ralsavo.sd3prj.security.response.ResponseParser;
import com.ralsavo.sd3prj.security.response.ServerApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.function.BooleanSupplier;

import stub.VendorServer;

/** The free main screen with the scan screen, its records and settings, and the delete prompt. */
@RunWith(RobolectricTestRunner.class)
public class ScanScreensTest {
    /**
     * Started in setUp and stopped in tearDown, around every test.
     */
    private VendorServer server;
    /**
     * Built fresh in setUp; most tests act on this instance, while the recreation and
     * delete-prompt tests build their own activities.
     */
    private MainFreeActivity activity;

    @Before
    public void setUp() {
        // Nulling the static singleton makes getInstance build a new engine, so scan state left by
        // an earlier test cannot carry over; the licence-gate test relies on this when it asserts
        // the engine is idle.
        ReflectionHelpers.setStaticField(ScanEngine.class, "instance", null);
        // dialog() reads this static field, so clearing it stops a test from clicking a dialog
        // left over from an earlier test.
        DialogHelper.dialog = null;
        server = VendorServer.start();
        // Set before the activity is built, so any request made while the screen is created
        // already goes to the local server.
        PrefsHelper.putString("SpfsServerHost", server.baseUrl(), "SpfsCategory");
        activity = Robolectric.buildActivity(MainFreeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times with a 20 ms sleep, so the wait lasts roughly 10 s plus idling time;
     * the final assert makes a timeout fail the test instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Idling runs the callbacks that background threads posted to the main thread, so
            // their results can become visible to the condition.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The cast fails if the app last registered a dialog that is not an AlertDialog.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) DialogHelper.dialog;
    }

    /**
     * Creates any missing parent folders and writes the text as UTF-8, replacing an existing file
     * of the same name.
     */
    private static File write(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** An APK-like file that the package manager reads as the archive of package pkg. */
    private static File apk(File dir, String name, String pkg) throws Exception {
        // The content opens with the ZIP local-header bytes, followed by the package name, so each
        // archive has its own bytes and its own SHA-1.
        File file = write(dir, name, "PK\3\4" + pkg);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file.getPath();
        // Registers the info with the shadow package manager, so asking for the archive info of
        // this path returns it without any real archive parsing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
        return file;
    }

    /**
     * Idling after the click lets the dialog's handlers, and any dialog they post, finish before
     * the test reads DialogHelper.dialog again.
     */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecreatedScreenKeepsOneScanFragment() {
        // A second activity, separate from the one built in setUp, so that recreating it touches
        // nothing else.
        ActivityController<MainFreeActivity> controller = Robolectric.buildActivity(MainFreeActivity.class).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment manager restores saved fragments on recreation, so if the activity added
        // its scan fragment again anyway, two fragments would sit in fl_content and the count
        // would be 2.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fl_content).count());
    }

    @Test
    public void scanWithoutLicenceStopsAtTheGate() {
        // No licence is set in this test, so the scan icon shows the expired-licence message
        // instead of starting a scan.
        activity.findViewById(R.id.iv_icon).performClick();
        assertEquals(activity.getString(R.string.app_license_expired),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // Confirming the first dialog leads to a second one with the no-licence text, and the
        // engine has still not started a scan.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.app_license_none),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(ScanEngine.getInstance(activity).isIdle());
    }

    @Test
    public void scanFindsTheListedFileThenRecordsDeleteAndReport() throws Exception {
        // A subscribed trial licence lets the scan get past the licence gate.
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        // With this preference off, the test expects exactly one record, for the listed download
        // file.
        PrefsHelper.putBoolean("AntivirusScanSystem", false, "AntivirusCategory");
        File folder = new File(Environment.getExternalStorageDirectory(), "Download");
        // Two archives go into Download, but only bad.apk's hash is registered with the server
        // below, so good.apk must not appear in the records.
        File bad = apk(folder, "bad.apk", "com.bad.app");
        apk(folder, "good.apk", "com.good.app");
        // The server matches lowercase hex SHA-1 digests of the whole file, so this hashes exactly
        // the bytes that apk() wrote.
        server.addMalwareSha1(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(bad.toPath()))), "Trojan.AndroidOS.Fake.a");
        // Stores the SCS credential, which the signature download needs.
        assertTrue(ResponseParser.parseCredentialSCS(ServerApi.requestAmAuth()));
        // A one-element array, because the anonymous callback can capture only effectively final
        // locals while still changing the value.
        boolean[] loaded = {false};
        new SignatureLoadTask(new com.ralsavo.sd3prj.security.engine.ScanCallback() {
            @Override
            public void reportState(int progress, ScanState state) {
                // The OR keeps the flag true once any success is reported, even if later states
                // arrive.
                loaded[0] |= state == ScanState.STATE_SUCCESS;
            }
        }).execute();
        waitFor(() -> loaded[0]);

        // the File walk of the storage (below Q; Robolectric serves SDK 35 only)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // SDK_INT is a static field that stays set, so the finally block restores 35 even when the
        // wait below times out.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            activity.findViewById(R.id.iv_icon).performClick();
            // The scan counts as finished once the record fragment has been added under its tag.
            waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("AntivirusRecordFragment") != null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        AntivirusRecordFragment records = (AntivirusRecordFragment) activity.getSupportFragmentManager().findFragmentByTag("AntivirusRecordFragment");
        // One item means the bad archive is listed and the good one is not.
        waitFor(() -> records.adapter.getItemCount() == 1);
        RecyclerView list = records.getView().findViewById(R.id.rv_content);
        // RecyclerView creates no child views until it is measured and laid out, and nothing draws
        // under Robolectric, so without this getChildAt(0) would be null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // Opens the action dialog for row 0; its neutral button reports the file and its positive
        // button deletes it.
        new ScanResultClickListener(records).onItemClick(list.getChildAt(0), 0);

        click(DialogInterface.BUTTON_NEUTRAL);   // report
        // The report reaches the server in the background, so the test polls until the server has
        // recorded it.
        waitFor(() -> !server.reports().isEmpty());
        assertTrue(server.reports().get(0).contains("com.bad.app"));

        // The first dialog closed after the report click, so the row is clicked again to get the
        // delete choice.
        new ScanResultClickListener(records).onItemClick(list.getChildAt(0), 0);
        click(DialogInterface.BUTTON_POSITIVE);   // delete
        assertFalse(bad.exists());
        // A second layout rebinds the changed row, so its suggestion text shows the new status.
        list.layout(0, 0, 480, 800);
        assertEquals(activity.getString(R.string.antivirus_scan_result_status_uninstall),
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_suggestion_value)).getText().toString());
    }

    @Test
    public void settingsSwitchTheAlarms() {
        // The settings screen is opened with a valid licence in place.
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        activity.findViewById(R.id.b_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AntivirusSettingsFragment settings = (AntivirusSettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("AntivirusSettingsFragment");
        AlarmManager alarms = activity.getSystemService(AlarmManager.class);
        CheckBoxPreference update = settings.findPreference("AntivirusScanUpdate");
        assertTrue(update.isChecked());   // on by default, as the code reads it
        // A null next alarm after unchecking means no alarm is left at all, so the scheduled scan
        // alarm is also off at the start.
        update.performClick();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        update.performClick();
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Unchecked again, so the alarm checks below see only what the schedule option sets.
        update.performClick();

        CheckBoxPreference schedule = settings.findPreference("AntivirusScanScheduleOnTime");
        schedule.performClick();
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // Enabling the schedule also fills in the summary of the time preference.
        assertNotNull(settings.findPreference("AntivirusScanScheduleTime").getSummary());
        schedule.performClick();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void aboutAndTwoPressExit() {
        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertTrue(dialog().isShowing());
        // The first back press only shows the exit toast; the second one, straight after it,
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deletePromptDeletesOnConfirmAndKeepsOnCancel() throws Exception {
        // Both files sit in the app's own files folder; only the prompt that gets the positive
        // button may delete its file.
        File kept = write(RuntimeEnvironment.getApplication().getFilesDir(), "kept.apk", "x");
        File gone = write(RuntimeEnvironment.getApplication().getFilesDir(), "gone.apk", "y");
        for (File file : new File[]{kept, gone}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDeleteActivity.class)
                    .putExtra("fileName", file.getName()).putExtra("filePath", file.getPath()).putExtra("fileType", "TYPE_FILE");
            // Each prompt is its own activity and registers its dialog in DialogHelper, so click()
            // acts on the prompt just built.
            FileDeleteActivity prompt = Robolectric.buildActivity(FileDeleteActivity.class, intent).setup().get();
            click(file == gone ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
            // Both the confirm and the cancel button close the prompt.
            assertTrue(prompt.isFinishing());
        }
        assertTrue(kept.exists());
        assertFalse(gone.exists());
    }
}
