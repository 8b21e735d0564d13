/*
 * Stores app lock schedules, where each row holds a package name, a from and to time in minutes of
 * the day, and its days list as JSON text. Insert and update share bindColumns, so the first four
 * parameter slots mean the same in both, and update adds the id as the fifth. Every read goes
 * through query, which maps rows back and turns the days text into a list with
 * IntegerListConverter. Each write runs in a transaction, and every method must be called off the
 * main thread.
 */
package com.ralsavo.sd3prj.security.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written access to the ItemAppLockSchedule table; days are kept as JSON text through
 * IntegerListConverter.
 */
public final class ScheduleDaoImpl implements ScheduleDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ItemAppLockSchedule> insertionAdapter;

  /**
   * Matches rows by id alone, so the other fields of the passed schedule are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<ItemAppLockSchedule> deleteAdapter;

  /**
   * Rewrites every column of the row whose id matches; a missing id changes no row and raises no
   * error.
   */
  private final EntityDeletionOrUpdateAdapter<ItemAppLockSchedule> updateAdapter;

  public ScheduleDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ItemAppLockSchedule>(database) {
      @Override
      public String createQuery() {
        // The id column is not listed, so the database gives the new row its id.
        return "INSERT OR ABORT INTO `ItemAppLockSchedule`(`days`,`from_minutes`,`to_minutes`,`package_name`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemAppLockSchedule value) {
        bindColumns(stmt, value);
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ItemAppLockSchedule>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ItemAppLockSchedule` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemAppLockSchedule value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ItemAppLockSchedule>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ItemAppLockSchedule` SET `days` = ?,`from_minutes` = ?,`to_minutes` = ?,`package_name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemAppLockSchedule value) {
        bindColumns(stmt, value);
        stmt.bindLong(5, value.getId());
      }
    };
  }

  /**
   * The slot order must match both the INSERT and the UPDATE column lists: days, from, to,
   * package.
   */
  private static void bindColumns(SupportSQLiteStatement stmt, ItemAppLockSchedule value) {
    // A days list that the converter turns into null is stored as SQL NULL.
    final String _days = IntegerListConverter.toJson(value.getDays());
    if (_days == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, _days);
    }
    stmt.bindLong(2, value.getFrom());
    stmt.bindLong(3, value.getTo());
    if (value.getPackageName() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindString(4, value.getPackageName());
    }
  }

  @Override
  public void insert(ItemAppLockSchedule item) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      insertionAdapter.insert(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(ItemAppLockSchedule... items) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // All given schedules are deleted in one transaction, and ids that match nothing are
      // skipped.
      deleteAdapter.handleMultiple(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(ItemAppLockSchedule item) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      updateAdapter.handle(item);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<ItemAppLockSchedule> getAll() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM ItemAppLockSchedule", 0));
  }

  @Override
  public List<ItemAppLockSchedule> getByPackageName(final String packageName) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ItemAppLockSchedule WHERE package_name = ?", 1);
    // The package name is bound without a null branch, so callers pass a non-null name.
    _statement.bindString(1, packageName);
    return query(_statement);
  }

  @Override
  public List<ItemAppLockSchedule> getByPackageAndRange(final String packageName, final int from, final int to) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
        "SELECT * FROM ItemAppLockSchedule WHERE package_name = ? AND from_minutes <= ? AND to_minutes >= ?", 3);
    _statement.bindString(1, packageName);
    // The bounds are crossed to make an overlap test: a schedule matches when it starts no later
    // than to and ends no earlier than from. For from 600 and to 660, a schedule of 540 to 630
    // matches (540 <= 660, 630 >= 600), while one of 670 to 720 does not.
    _statement.bindLong(2, to);
    _statement.bindLong(3, from);
    return query(_statement);
  }

  /**
   * Takes over the statement and releases it when done, so callers must not reuse it.
   */
  private List<ItemAppLockSchedule> query(RoomSQLiteQuery _statement) {
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDays = CursorUtil.getColumnIndexOrThrow(_cursor, "days");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from_minutes");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to_minutes");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "package_name");
      final List<ItemAppLockSchedule> _result = new ArrayList<ItemAppLockSchedule>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new ItemAppLockSchedule(_cursor.getInt(_cursorIndexOfId),
            IntegerListConverter.fromJson(_cursor.getString(_cursorIndexOfDays)),
            _cursor.getInt(_cursorIndexOfFrom), _cursor.getInt(_cursorIndexOfTo),
            _cursor.getString(_cursorIndexOfPackageName)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
