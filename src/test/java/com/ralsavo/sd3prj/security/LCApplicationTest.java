/*
 * Robolectric tests for the security app's Application and its Room database.
 * LCApplication.getInstance() is the application Robolectric created, and every test reaches the
 * DAOs through its getDatabase(). Rows are written through a DAO or raw SQL and read back the
 * other way, covering the lock list, lock records, categories, schedules, the call block list and
 * call records.
 */
package com.ralsavo.sd3prj.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;

import com.ralsavo.sd3prj.security.database.LCRoomDatabase;
import com.ralsavo.sd3prj.security.database.ScheduleDao;
import com.ralsavo.sd3prj.security.item.ItemAppLock;
import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;
import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;
import com.ralsavo.sd3prj.security.item.ItemCallRecord;
import com.ralsavo.sd3prj.security.item.ItemCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LCApplicationTest {

    private LCRoomDatabase db() {
        return LCApplication.getInstance().getDatabase();
    }

    @Test
    public void startsWithDatabaseAndChannels() {
        // Robolectric creates the manifest's application class, so the singleton must be that same
        // object.
        assertSame(RuntimeEnvironment.getApplication(), LCApplication.getInstance());
        Set<String> tables = new HashSet<>();
        // sqlite_master lists the tables of the open database; only names are collected and
        // containsAll is used, so extra tables do not fail the check.
        try (Cursor c = db().getOpenHelper().getReadableDatabase().query("SELECT name FROM sqlite_master WHERE type = 'table'")) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        assertTrue(tables.containsAll(Arrays.asList("ItemCallBlock", "ItemCallRecord", "ItemAppLock",
                "ItemAppLockRecord", "ItemAppLockSchedule", "ItemCategory")));
        NotificationManager nm = LCApplication.getInstance().getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("RALSAVO_NOTIFY"));
        // RALSAVO_SERVICE is checked for its visible name, RALSAVO_NOTIFY only for being
        // registered.
        assertEquals("Security", nm.getNotificationChannel("RALSAVO_SERVICE").getName());
    }

    @Test
    public void appLockAndRecordsAndCategories() {
        db().itemAppLockDao().insert(new ItemAppLock("com.example.game"));
        assertEquals(1, db().itemAppLockDao().getAll().size());
        assertEquals("com.example.game", db().itemAppLockDao().findByPackageName("com.example.game").get(0).getPackageName());
        // A new object carrying only the package name is enough to delete the stored row, so the
        // delete matches on a field set from that name.
        db().itemAppLockDao().delete(new ItemAppLock("com.example.game"));
        assertTrue(db().itemAppLockDao().getAll().isEmpty());

        db().itemAppLockRecordDao().insert(new ItemAppLockRecord(1000L, "com.example.game", "p.jpg"));
        assertEquals("p.jpg", db().itemAppLockRecordDao().getAll().get(0).getPictureName());
        db().itemAppLockRecordDao().deleteAll();
        assertTrue(db().itemAppLockRecordDao().getAll().isEmpty());

        db().itemCategoryDao().insert(Arrays.asList(new ItemCategory(5, 2), new ItemCategory(9, 3)));
        assertEquals(2, db().itemCategoryDao().getAll().size());
        // The first constructor argument is matched as the category id and the second returned as
        // the group id: asking for category 9 gives [3], not [2].
        assertEquals(Collections.singletonList(3), db().itemCategoryDao().findGroupIdsByCategoryIds(new Integer[]{9}));
    }

    @Test
    public void schedulesFollowTheirLockedApp() {
        ScheduleDao dao = db().itemAppLockScheduleDao();
        db().itemAppLockDao().insert(new ItemAppLock("com.example.chat"));
        // Days 1 and 2 from minute 480 to minute 600, tied to the package locked just above.
        dao.insert(new ItemAppLockSchedule(Arrays.asList(1, 2), 480, 600, "com.example.chat"));
        ItemAppLockSchedule stored = dao.getByPackageName("com.example.chat").get(0);
        assertEquals(Arrays.asList(1, 2), stored.getDays());
        // overlapping ranges are found, others not
        assertEquals(1, dao.getByPackageAndRange("com.example.chat", 590, 700).size());
        // A range starting at 601, one past the stored end of 600, finds nothing.
        assertTrue(dao.getByPackageAndRange("com.example.chat", 601, 700).isEmpty());
        // Passing the stored id makes this an update of the same row instead of a second schedule.
        dao.update(new ItemAppLockSchedule(stored.getId(), Arrays.asList(3), 700, 800, "com.example.chat"));
        assertEquals(700, dao.getAll().get(0).getFrom());
        // unlocking the app drops its schedules (ON DELETE CASCADE)
        db().itemAppLockDao().delete(new ItemAppLock("com.example.chat"));
        assertTrue(dao.getAll().isEmpty());
    }

    @Test
    public void callBlockListAndRecords() {
        SupportSQLiteDatabase sql = db().getOpenHelper().getWritableDatabase();
        // The block entry goes in by raw SQL on the writable database, so only the DAO's lookup by
        // number is exercised.
        sql.execSQL("INSERT INTO ItemCallBlock(name, phone) VALUES (?, ?)", new Object[]{"Spam", "0912345678"});
        assertEquals("Spam", db().itemCallBlockDao().getByNumber("0912345678").get(0).getName());
        assertTrue(db().itemCallBlockDao().getByNumber("0900000000").isEmpty());

        db().itemCallRecordDao().insert(Collections.singletonList(new ItemCallRecord("Spam", "0912345678", 42L)));
        // Columns are read by index in the order of the SELECT: 1 is phone and 2 is time.
        try (Cursor c = sql.query("SELECT name, phone, time FROM ItemCallRecord")) {
            assertTrue(c.moveToFirst());
            assertEquals("0912345678", c.getString(1));
            assertEquals(42L, c.getLong(2));
        }
    }
}
