/*
 * Reads, adds and clears app lock records in the ItemAppLockRecord table through a RoomDatabase.
 * Writes go through a prepared insertion adapter or a shared delete statement inside a
 * transaction. Reads map each cursor row to an ItemAppLockRecord by column name. Every method
 * asserts that it runs off the main thread.
 */
package com.ralsavo.sd3prj.security.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written access to the ItemAppLockRecord table.
 */
public final class AppLockRecordDaoImpl implements ItemAppLockRecordDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ItemAppLockRecord> insertionAdapter;

  /**
   * A single reusable statement that deleteAll acquires and must release afterwards.
   */
  private final SharedSQLiteStatement deleteAllQuery;

  public AppLockRecordDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new ItemAppLockRecordInsertAdapter(this, database);
    this.deleteAllQuery = new ItemAppLockRecordDeleteAllQuery(this, database);
  }

  @Override
  public void insert(ItemAppLockRecord... items) {
    database.assertNotMainThread();
    // One transaction covers all the items, so if any insert fails, endTransaction runs without
    // the success mark and none of them are kept.
    database.beginTransaction();
    try {
      insertionAdapter.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<ItemAppLockRecord> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ItemAppLockRecord", 0);
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfPictureName = CursorUtil.getColumnIndexOrThrow(_cursor, "pictureName");
      // The list is sized to the row count, and an empty table yields an empty list, not null.
      final List<ItemAppLockRecord> _result = new ArrayList<ItemAppLockRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new ItemAppLockRecord(_cursor.getLong(_cursorIndexOfTime),
            _cursor.getString(_cursorIndexOfPackageName), _cursor.getString(_cursorIndexOfPictureName)));
      }
      return _result;
    } finally {
      // The cursor and the pooled query are both released even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = deleteAllQuery.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // Releasing hands the shared statement back for the next deleteAll, and this happens only
      // after the transaction ends.
      deleteAllQuery.release(_stmt);
    }
  }
}
