/*
 * Reads the whole whitelist in one query, turning each row's domain column into an ItemWhitelist;
 * no other column is read.
 */
package com.ralsavo.sd3prj.security.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.ralsavo.sd3prj.security.item.ItemWhitelist;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written access to the ItemWhitelist table.
 */
public final class WhitelistDaoImpl implements WhitelistDao {
  private final RoomDatabase database;

  public WhitelistDaoImpl(RoomDatabase database) {
    this.database = database;
  }

  @Override
  public List<ItemWhitelist> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ItemWhitelist", 0);
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      // The domain column is looked up by name, so a schema without it throws before any row is
      // read.
      final int _cursorIndexOfDomain = CursorUtil.getColumnIndexOrThrow(_cursor, "domain");
      final List<ItemWhitelist> _result = new ArrayList<ItemWhitelist>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new ItemWhitelist(_cursor.getString(_cursorIndexOfDomain)));
      }
      // An empty table gives an empty list, and the finally block still closes the cursor and
      // releases the statement.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
