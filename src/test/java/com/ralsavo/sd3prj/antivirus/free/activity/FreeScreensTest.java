package com.ralsavo.sd3prj.antivirus.free.activity;

import static android.os.Looper.getMainLooper;
import static com.ralsavo.sd3prj.antivirus.free.FreeTestSupport.EICAR;
import static com.ralsavo.sd3prj.antivirus.free.FreeTestSupport.app;
import static com.ralsavo.sd3prj.antivirus.free.FreeTestSupport.install;
import static com.ralsavo.sd3prj.antivirus.free.FreeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.FreeTestSupport;
import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;
import com.ralsavo.sd3prj.antivirus.free.util.ScanState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FreeScreensTest {

    @Before
    public void setUp() {
        FreeTestSupport.resetFlags();
    }

    private static Intent nextStarted(Activity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void frontGateHoldsWithoutALicence() throws Exception {
        FrontActivity front = Robolectric.buildActivity(FrontActivity.class).setup().get();
        assertEquals("Checking license…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        waitFor(() -> !ScanState.licenseCheckPending);
        assertFalse(ScanState.licensed);   // no ticket, no KMS host: the gate holds
        assertNull(shadowOf(front).getNextStartedActivity());
    }

    @Test
    public void systemScanListsExcludesAndIncludesBackAndLogsTheScan() throws Exception {
        install("com.example.eicar", "Eicar App", EICAR);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        assertEquals("20240101", ((TextView) scan.findViewById(R.id.scan_signature_version_value)).getText().toString());
        scan.findViewById(R.id.btn_scan_now).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // system scan
        waitFor(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Intent shown = nextStarted(scan, ScanResultActivity.class);

        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class, shown).setup().get();
        assertEquals(1, result.scanItems.size());
        assertEquals("com.example.eicar", result.scanItems.get(0).getPackageName());
        assertEquals("1", ((TextView) result.findViewById(R.id.scan_summary_suspicious_pkg_value)).getText().toString());
        ScanResultActivity.excludeItem(result, 0);
        assertTrue(result.scanItems.get(0).isExcluded());

        ExclusionListActivity exclusion = Robolectric.buildActivity(ExclusionListActivity.class).setup().get();
        waitFor(() -> exclusion.items.size() == 1);
        ExclusionListActivity.includeItem(exclusion, 0);
        assertTrue(exclusion.items.isEmpty());
        assertEquals("", PreferenceHelper.getString(app(), "packages", null, "ExclusionList"));

        ScanLogActivity log = Robolectric.buildActivity(ScanLogActivity.class).setup().get();
        waitFor(() -> log.logEntries.size() == 1);
        assertEquals(1, log.logEntries.get(0).malwareCnt);
        ScanLogActivity.deleteLog(log, 0);
        assertTrue(log.logEntries.isEmpty());
        assertNull(PreferenceHelper.getString(app(), "SCANTIMESTRING", null, "SCANRESULTTIME"));
    }

    @Test
    public void scheduleStoresTimeAndWeekdaysAndSetsTheAlarm() {
        ScanScheduleActivity schedule = Robolectric.buildActivity(ScanScheduleActivity.class).setup().get();
        ListView week = schedule.findViewById(R.id.week_view);
        week.performItemClick(null, 0, 0);
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(days).clickOnItem(0);   // Monday
        days.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        schedule.hourPicker.setValue(10);
        schedule.minutePicker.setValue(30);
        if (schedule.ampmButton.getText().toString().equals("PM")) {
            schedule.ampmButton.performClick();
        }
        schedule.findViewById(R.id.btn_schedule_ok).performClick();
        assertEquals("1,0,0,0,0,0,0,10,30", PreferenceHelper.getString(app(), "ScheduleTime", null, "ScanState"));
        assertNotNull(shadowOf(app().getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertEquals("Scheduled scan:AM 10:30,Mon", ((TextView) schedule.findViewById(R.id.tv_schedule_time)).getText().toString());

        schedule.hourPicker.setValue(0);   // an hour the 1-12 picker does not offer
        schedule.findViewById(R.id.btn_schedule_ok).performClick();
        assertEquals("Choose a time.", latestMessage());
    }

    @Test
    public void bootScanCountdownRunsTenSecondsFromTheLastResume() {
        BootScanActivity.scanDone = false;
        ActivityController<BootScanActivity> boot = Robolectric.buildActivity(BootScanActivity.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        boot.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(app().getString(R.string.dialog_boot_scan_count_down_msg), latestMessage());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(app().getString(R.string.dialog_boot_scan_msg), latestMessage());
    }

    @Test
    public void customScanBrowsesAFolderAndDeletesAFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = FreeTestSupport.write(new File(Environment.getExternalStorageDirectory(), "docs/a.txt"), "text");
        CustomScanActivity custom = Robolectric.buildActivity(CustomScanActivity.class).setup().get();
        ListView list = custom.findViewById(R.id.sd_filelist);
        int docs = custom.entries.indexOf(file.getParentFile().getAbsolutePath());
        list.performItemClick(null, docs, docs);
        assertEquals(file.getParentFile().getAbsolutePath(), custom.currentPath);
        assertEquals(1, custom.entries.size());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);   // delete
        assertFalse(file.exists());
        assertTrue(custom.entries.isEmpty());
    }

    @Test
    public void searchListsAListedNameAndRejectsAnEmptyOne() throws Exception {
        SearchDescActivity search = Robolectric.buildActivity(SearchDescActivity.class).setup().get();
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("Enter an app name to search for.", latestMessage());

        ((EditText) search.findViewById(R.id.search_text)).setText("eicar");
        search.findViewById(R.id.btn_search).performClick();
        Intent shown = nextStarted(search, SearchResultActivity.class);
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, shown).setup().get();
        assertEquals("Search: eicar in the signatures", ((TextView) results.findViewById(R.id.txt_search_list_title)).getText().toString());
        assertEquals(1, ((ListView) results.findViewById(R.id.list_search_result)).getAdapter().getCount());

        Uri suggestions = Uri.parse("content://com.ralsavo.sd3prj.free.service.SearchSuggestionProvider/search_suggest_query");
        waitFor(() -> {
            try (Cursor c = app().getContentResolver().query(suggestions, null, null, new String[] {"ei"}, null)) {
                return c != null && c.getCount() == 1;
            }
        });
    }
}
