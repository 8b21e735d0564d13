/*
 * Robolectric tests for the app lock feature: the lock list, the services that watch the app in
 * front, the lock screen and its records, the schedules that leave an app open, and the privacy
 * home screen that gates them. setUp installs one launcher app with two requested permissions and
 * an icon, plus a home-screen activity; tearDown clears the static dialogs and licence. Fragments
 * are hosted in a bare Host activity, lists are laid out at a fixed size so rows can be found and
 * tapped, and background work is awaited with waitFor, which runs the main looper between checks.
 * Results are read from the Room database, the shadow application's started and stopped services
 * and activities, toasts and DialogHelper's static dialog.
 */
package com.ralsavo.sd3prj.security.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.activity.AppLockActivity;
import com.ralsavo.sd3prj.security.activity.MainPremiumActivity;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.database.LCRoomDatabase;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.item.ItemAppLock;
import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;
import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;
import com.ralsavo.sd3prj.security.service.AppLockService;
import com.ralsavo.sd3prj.security.service.ScreenOnOffService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private static final String GAME = "com.example.game";

    /**
     * A bare activity whose only content is an fl_content frame, so fragments that expect that
     * container can be placed on their own.
     */
    public static class Host extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            content.setId(R.id.fl_content);
            setContentView(content);
        }
    }

    private Application app;
    private LCRoomDatabase db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        License.clearLicense(); // cached across tests
        db = LCApplication.getInstance().getDatabase();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = GAME;
        // The two requested permissions feed the permission list test, which expects them shown as
        // Location and Messages.
        game.requestedPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.READ_SMS"};
        pm.installPackage(game);
        pm.setApplicationIcon(GAME, new ColorDrawable(Color.RED));
        // A launcher activity for the game and a separate home activity are registered through
        // intent filters.
        addActivity(pm, new ComponentName(GAME, GAME + ".Main"), Intent.CATEGORY_LAUNCHER);
        addActivity(pm, new ComponentName("com.example.home", "com.example.home.Home"), Intent.CATEGORY_HOME);
    }

    private static void addActivity(ShadowPackageManager pm, ComponentName component, String category) {
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        // CATEGORY_DEFAULT is added because implicit activity lookups limited to default matches
        // skip filters without it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(component, filter);
    }

    @After
    public void tearDown() {
        // the dialogs and the licence are kept in statics
        DialogHelper.dismissDialogs();
        License.clearLicense();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about ten seconds; a
        // timeout ends in the failed assert below.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's view exists when host returns.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitNow();
        return host;
    }

    /**
     * Exact measure specs give every list the same fixed 480 by 800 pixel size.
     */
    private static final int EXACT_480 = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
    private static final int EXACT_800 = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);

    private static RecyclerView list(View root) {
        RecyclerView rv = root.findViewById(R.id.rv_content);
        // A layout pass at that size creates the visible rows, so positions can be resolved to
        // views right after.
        rv.measure(EXACT_480, EXACT_800);
        rv.layout(0, 0, 480, 800);
        return rv;
    }

    private static <T extends View> T row(View root, int position, int id) {
        // findViewByPosition returns null for rows outside the laid-out 800-pixel height, so only
        // visible positions work here.
        return list(root).getLayoutManager().findViewByPosition(position).findViewById(id);
    }

    // a finger tap on a row, through RecyclerTouchListener
    private static void tap(View root, int position) {
        RecyclerView rv = list(root);
        View row = rv.getLayoutManager().findViewByPosition(position);
        long t = SystemClock.uptimeMillis();
        // Down and up at the row's centre, 50 ms apart, are short enough to count as a tap and not
        // a long press.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void licence() {
        // A subscribed trial licence, enough for the licence-gated screens below.
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private static Fragment shown(FragmentActivity host) {
        // Pending transactions run first, so a fragment just placed is the one returned.
        host.getSupportFragmentManager().executePendingTransactions();
        return host.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) DialogHelper.dialog;
    }

    private static void typePassword(String password) {
        ((EditText) dialog().findViewById(R.id.et_password)).setText(password);
        ok();
    }

    private static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted, such as the next dialog or a started task.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockingAnAppStoresItAndStartsTheServices() throws Exception {
        licence();
        Host host = host(new AppLockSettingsHost());
        // AppLockSettingsHost holds the list as a child fragment tagged with its class's simple
        // name.
        AppLockListFragment list = (AppLockListFragment) host.getSupportFragmentManager().findFragmentById(R.id.fl_content)
                .getChildFragmentManager().findFragmentByTag(AppLockListFragment.class.getSimpleName());
        // Only the game is expected in the list once it has loaded.
        waitFor(() -> list.adapter.getItemCount() == 1);
        // Clicking the lock icon toggles the lock in a background task, so the result is awaited
        // through the row's schedule icon.
        row(list.getView(), 0, R.id.iv_lock).performClick();
        // the row turns locked once the task is done
        waitFor(() -> row(list.getView(), 0, R.id.iv_schedule).getVisibility() == View.VISIBLE);
        // Locking inserts one row for the package and starts AppLockService, then
        // ScreenOnOffService, in that order.
        assertEquals(1, db.itemAppLockDao().findByPackageName(GAME).size());
        ShadowApplication shadowApp = shadowOf(app);
        assertEquals(AppLockService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(ScreenOnOffService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        // a second click unlocks: the entry goes and, with no app left, both services stop
        while (shadowApp.getNextStoppedService() != null) ;
        // Stop records left from earlier were drained just above, so the stops read below come
        // from this click alone.
        row(list.getView(), 0, R.id.iv_lock).performClick();
        waitFor(() -> row(list.getView(), 0, R.id.iv_schedule).getVisibility() == View.INVISIBLE);
        assertTrue(db.itemAppLockDao().getAll().isEmpty());
        assertEquals(AppLockService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(ScreenOnOffService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void screenOffStopsTheLockServiceAndScreenOnStartsIt() {
        // Creating the service is enough for it to react to screen broadcasts; no start command is
        // sent.
        ServiceController<ScreenOnOffService> screen = Robolectric.buildService(ScreenOnOffService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Screen off stops the lock service and starts nothing; screen on starts it again.
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Destroying the controller ends the service before the next test.
        screen.destroy();
    }

    @Test
    public void lockedAppInFrontStartsTheLockScreenOutsideItsSchedules() throws Exception {
        licence();
        db.itemAppLockDao().insert(new ItemAppLock(GAME));
        // all day, every day: the app stays unlocked
        db.itemAppLockScheduleDao().insert(new ItemAppLockSchedule(Arrays.asList(0, 1, 2, 3, 4, 5, 6), 0, 1439, GAME));
        // A usage record for the game, last used now, makes it the app in front; the timestamps
        // span all time so any query window includes it.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(GAME)
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(System.currentTimeMillis()).build());

        // Started once; the service keeps checking while the looper is idled below.
        ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
        try {
            // About a second with nothing to wait for: the expected result is that no activity
            // starts, so a fixed pause replaces waitFor.
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNull(shadowOf(app).getNextStartedActivity());

            // overnight from 23:59: the part after midnight belongs to the day before, which is listed
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
            ItemAppLockSchedule schedule = db.itemAppLockScheduleDao().getAll().get(0);
            // DAY_OF_WEEK runs from 1 for Sunday to 7, so today is 0 to 6 with Sunday 0, and
            // (today + 6) % 7 is yesterday, e.g. Sunday 0 gives Saturday 6.
            schedule.setDays(Arrays.asList((today + 6) % 7));
            schedule.setFrom(1439);
            schedule.setTo(1439);
            db.itemAppLockScheduleDao().update(schedule);
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNull(shadowOf(app).getNextStartedActivity());

            // listed for tomorrow only: locked now
            schedule.setDays(Arrays.asList((today + 1) % 7));
            // (today + 1) % 7 is tomorrow, e.g. Saturday 6 gives Sunday 0; the running service
            // picks up the edited row, so the test waits for the lock screen.
            db.itemAppLockScheduleDao().update(schedule);
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent lock = shadowOf(app).getNextStartedActivity();
            // The lock screen names the app it guards in the packageName extra.
            assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
            assertEquals(GAME, lock.getStringExtra("packageName"));
        } finally {
            service.destroy();
            Thread.sleep(600);
        }
    }

    @Test
    public void appLockRowWithoutLicenceKeepsItsNoticeAfterTheSwap() {
        // setUp cleared the licence, so the app lock row is opened without one.
        MainPremiumActivity main = Robolectric.buildActivity(MainPremiumActivity.class).setup().get();
        main.onItemClick(main.findViewById(R.id.lv_drawer), null, 3, 3);
        // Idling a full second lets work posted with a delay run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shown(main) instanceof AppLockSettingsHost);
        assertTrue(dialog().isShowing());
        assertEquals(app.getString(R.string.app_license_expired), message());
    }

    @Test
    public void wrongPasswordSavesARecordAndTheRightOneLetsTheAppThrough() throws Exception {
        // The lock password is stored encrypted under SPData before the lock screen opens.
        DeviceUtils.saveEncryptedString("SPData", "1234");
        AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class,
                new Intent(app, AppLockActivity.class).putExtra("packageName", GAME)).setup().get();
        EditText input = activity.findViewById(R.id.et_auth);

        input.setText("0000");
        activity.findViewById(R.id.b_auth).performClick();
        // The toast shows at once, but the record is saved in the background, hence the wait.
        assertEquals(activity.getString(R.string.app_security_password_incorrect), ShadowToast.getTextOfLatestToast());
        waitFor(() -> db.itemAppLockRecordDao().getAll().size() == 1);
        assertEquals(GAME, db.itemAppLockRecordDao().getAll().get(0).getPackageName());
        // The record is stored without a picture name.
        assertNull(db.itemAppLockRecordDao().getAll().get(0).getPictureName());
        assertFalse(activity.isFinishing());

        input.setText("1234");
        activity.findViewById(R.id.b_auth).performClick();
        assertTrue(activity.isFinishing());
        // After the right password the guarded package is saved under
        // PrivacyManagerAppLockPassPkg.
        assertEquals(GAME, PrefsHelper.getString("PrivacyManagerAppLockPassPkg", null, "PrivacyManagerCategory"));
    }

    @Test
    public void recordsListShowsPicturesAndDeletesAll() throws Exception {
        // A 4 by 4 PNG is written to the app's files under the name record 1 points to, so that
        // row has a picture to open.
        try (FileOutputStream out = app.openFileOutput("1.png", 0)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Three records with times 1 to 3: one with a picture, one without, and one for a package
        // that is not installed.
        db.itemAppLockRecordDao().insert(new ItemAppLockRecord(1L, GAME, "1.png"), new ItemAppLockRecord(2L, GAME, null),
                new ItemAppLockRecord(3L, "com.example.removed", null));
        AppLockRecordsFragment records = new AppLockRecordsFragment();
        host(records);
        waitFor(() -> records.adapter.getItemCount() == 3);
        // an app removed since keeps its own row: its package name and time
        assertEquals("com.example.removed", ((TextView) row(records.getView(), 2, R.id.tv_name)).getText().toString());
        // The row's time uses DeviceUtils.formatTimestamp, so the same call gives the expected
        // text.
        assertEquals(DeviceUtils.formatTimestamp(3L), ((TextView) row(records.getView(), 2, R.id.tv_time)).getText().toString());
        // Row 0 has a picture, so a tap opens it in a dialog.
        tap(records.getView(), 0);
        assertTrue(dialog().isShowing());
        dialog().dismiss();
        // a record without a picture only says so
        tap(records.getView(), 1);
        assertEquals(app.getString(R.string.privacymanager_applock_record_not_exist), ShadowToast.getTextOfLatestToast());

        // Delete all empties both the list and the table.
        records.getView().findViewById(R.id.b_delete).performClick();
        waitFor(() -> records.adapter.getItemCount() == 0);
        assertTrue(db.itemAppLockRecordDao().getAll().isEmpty());
    }

    @Test
    public void schedulesAreAddedEditedRefusedWhenOverlappingAndDeleted() throws Exception {
        db.itemAppLockDao().insert(new ItemAppLock(GAME));
        AppLockScheduleFragment schedules = AppLockScheduleFragment.newInstance(GAME);
        host(schedules);
        // the first load ends with the loading dialog gone
        waitFor(() -> DialogHelper.dialog == null);
        View root = schedules.getView();

        // The add dialog opens filled with its default window.
        root.findViewById(R.id.b_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8:00 AM", ((TextView) dialog().findViewById(R.id.tv_from)).getText().toString());
        ok();
        waitFor(() -> schedules.adapter.getItemCount() == 1);
        ItemAppLockSchedule stored = db.itemAppLockScheduleDao().getByPackageName(GAME).get(0);
        // The defaults are days 1 to 5, from minute 480 to minute 1080: 480 / 60 = 8 gives 8:00 AM
        // and 1080 / 60 = 18 gives 6:00 PM.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), stored.getDays());
        assertEquals(480, stored.getFrom());
        assertEquals(1080, stored.getTo());
        assertEquals("8:00 AM-6:00 PM", ((TextView) row(root, 0, R.id.tv_time)).getText().toString());

        // the same window again clashes on its days
        root.findViewById(R.id.b_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the unchanged defaults tries the same days and times again.
        ok();
        waitFor(() -> app.getString(R.string.privacymanager_applock_schedule_list_duplicated).equals(ShadowToast.getTextOfLatestToast()));
        // The clash is refused before anything is stored, so the table still holds one row.
        assertEquals(1, db.itemAppLockScheduleDao().getAll().size());

        // editing a row: Sunday added
        waitFor(() -> schedules.adapter.getItemCount() == 1);
        // A tap on the row opens its edit dialog; child 0 of the week strip is day 0, Sunday.
        tap(root, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((LinearLayout) dialog().findViewById(R.id.ll_week)).getChildAt(0).performClick();
        ok();
        waitFor(() -> DialogHelper.dialog == null);   // the update's callback has run
        assertTrue(db.itemAppLockScheduleDao().getAll().get(0).getDays().contains(0));

        // a long press on a row opens nothing
        View first = list(root).getLayoutManager().findViewByPosition(0);
        long t = SystemClock.uptimeMillis();
        float x = first.getLeft() + first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        list(root).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling a second between down and up lets the long-press timeout pass, so the up ends a
        // long press, not a tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list(root).dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogHelper.dialog);

        // Delete first switches the list to select mode; the row is ticked and OK removes it.
        root.findViewById(R.id.b_delete).performClick();
        waitFor(() -> schedules.adapter.getItemCount() == 1);
        ((CheckBox) row(root, 0, R.id.cb_select)).setChecked(true);
        root.findViewById(R.id.b_ok).performClick();
        waitFor(() -> db.itemAppLockScheduleDao().getAll().isEmpty());

        // a delete hands back this app's schedules only, not another app's
        db.itemAppLockDao().insert(new ItemAppLock("com.example.other"));
        db.itemAppLockScheduleDao().insert(new ItemAppLockSchedule(Arrays.asList(1), 0, 60, "com.example.other"));
        List<List<ItemAppLockSchedule>> left = new ArrayList<>();
        new ScheduleTask(ScheduleTask.ScheduleOperation.DELETE, GAME, new ScheduleListCallback() {
            @Override
            void onScheduleList(List<ItemAppLockSchedule> scheduleList) {
                left.add(scheduleList);
            }
        }).execute();
        waitFor(() -> !left.isEmpty());
        // The game has no schedules left, so an empty list shows the other app's row was not
        // returned.
        assertTrue(left.get(0).isEmpty());
    }

    private void usageAccess(int mode) {
        // Sets the usage-stats app-op for this app's own uid and package, which the privacy home
        // screen checks before opening the lock list.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    @Test
    public void privacyHomeGatesOnLicenceThenPasswordAndUsageAccess() throws Exception {
        db.itemAppLockDao().insert(new ItemAppLock(GAME));
        PrivacyHomeFragment home = new PrivacyHomeFragment();
        Host host = host(home);
        // The count shows the one locked app once it has loaded.
        waitFor(() -> "1".equals(home.countView.getText().toString()));

        // without a licence: the notice, then the licence dialog
        home.getView().findViewById(R.id.b_enable).performClick();
        // Without a licence the enable button first shows the expired notice, and OK on it leads
        // to the licence dialog.
        assertEquals(app.getString(R.string.app_license_expired), message());
        ok();
        assertEquals(app.getString(R.string.app_license_none), message());

        licence();
        usageAccess(AppOpsManager.MODE_IGNORED);
        home.getView().findViewById(R.id.b_enable).performClick();
        // With no password set yet, enabling asks for one; it is stored encrypted under SPData.
        typePassword("1234");
        assertEquals("1234", DeviceUtils.readEncryptedString("SPData"));
        // no usage access: the warning leads to its settings
        assertEquals(app.getString(R.string.privacymanager_applock_main_warning), message());
        ok();
        // OK on the warning opens the usage access settings for a result.
        ShadowActivity.IntentForResult settings = shadowOf(host).getNextStartedActivityForResult();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", settings.intent.getAction());

        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Returning from settings with access now allowed opens the lock list.
        shadowOf(host).receiveResult(settings.intent, 0, null);
        assertTrue(shown(host) instanceof AppLockListFragment);

        // the records need the password once set
        host.getSupportFragmentManager().popBackStackImmediate();
        // After popping the back stack, the home fragment is looked up again from the container.
        PrivacyHomeFragment back = (PrivacyHomeFragment) shown(host);
        back.getView().findViewById(R.id.b_record).performClick();
        typePassword("9999");
        // A wrong password only shows a toast; the right one on the next try opens the records.
        assertEquals(app.getString(R.string.app_security_password_incorrect), ShadowToast.getTextOfLatestToast());
        back.getView().findViewById(R.id.b_record).performClick();
        typePassword("1234");
        assertTrue(shown(host) instanceof AppLockRecordsFragment);
    }

    @Test
    public void permissionListShowsInstalledAppsPermissionsAndOpensTheirDetails() throws Exception {
        licence();
        PrivacyHomeFragment home = new PrivacyHomeFragment();
        Host host = host(home);
        home.getView().findViewById(R.id.b_permission).performClick();
        PermissionListFragment permissions = (PermissionListFragment) shown(host);
        // One row is expected: the game.
        waitFor(() -> permissions.adapter.getItemCount() == 1);

        // The two requested permissions are shown by group label, joined with a comma.
        assertEquals("Location, Messages", ((TextView) row(permissions.getView(), 0, R.id.tv_permission)).getText().toString());
        tap(permissions.getView(), 0);
        // A tap opens the system details screen for that package.
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + GAME, details.getDataString());
    }
}
