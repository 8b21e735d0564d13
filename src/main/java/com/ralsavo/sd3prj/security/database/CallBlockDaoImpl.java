/*
 * Looks up call block entries by phone number with one parameterised query. Each matching row's
 * id, name and phone are mapped into an ItemCallBlock.
 */
package com.ralsavo.sd3prj.security.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.ralsavo.sd3prj.security.item.ItemCallBlock;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-written access to the ItemCallBlock table.
 */
public final class CallBlockDaoImpl implements CallBlockDao {
  private final RoomDatabase database;

  public CallBlockDaoImpl(RoomDatabase database) {
    this.database = database;
  }

  @Override
  public List<ItemCallBlock> getByNumber(final String number) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ItemCallBlock WHERE phone = ?", 1);
    // A null number is bound as SQL NULL, and since phone = NULL is never true in SQL, that case
    // returns an empty list.
    if (number == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, number);
    }
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      // Several entries may share one number, and all of them are returned, in no order the query
      // fixes.
      final List<ItemCallBlock> _result = new ArrayList<ItemCallBlock>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        _result.add(new ItemCallBlock(_cursor.getInt(_cursorIndexOfId),
            _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfPhone)));
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if a column is missing.
      _cursor.close();
      _statement.release();
    }
  }
}
