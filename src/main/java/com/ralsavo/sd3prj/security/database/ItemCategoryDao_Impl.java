/*
 * Implements ItemCategoryDao over the ItemCategory table, which maps each categoryId to one
 * groupId. Inserts write a whole list through ItemCategoryInsertAdapter in one transaction, getAll
 * turns every row into an ItemCategory, and the group lookup builds an IN query sized to its
 * input. Every method asserts it is off the main thread, and reads release their cursor and pooled
 * query in a finally block.
 */
package com.ralsavo.sd3prj.security.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.ralsavo.sd3prj.security.item.ItemCategory;

import java.util.ArrayList;
import java.util.List;

public final class ItemCategoryDao_Impl implements ItemCategoryDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertionAdapter;

  public ItemCategoryDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new ItemCategoryInsertAdapter(this, database);
    this.deleteAllQuery = new ItemCategoryDeleteAllQuery(this,database);
  }

  @Override
  public void insert(List<ItemCategory> items) {
    // The whole list is one transaction: a categoryId already stored makes OR ABORT throw,
    // setTransactionSuccessful is skipped, and rows inserted before it are rolled back.
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      insertionAdapter.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<ItemCategory> getAll() {
    final String _sql = "SELECT * FROM ItemCategory";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final List<ItemCategory> _result = new ArrayList<ItemCategory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemCategory _item;
        final int _tmpCategoryId;
        _tmpCategoryId = _cursor.getInt(_cursorIndexOfCategoryId);
        final int _tmpGroupId;
        _tmpGroupId = _cursor.getInt(_cursorIndexOfGroupId);
        _item = new ItemCategory(_tmpCategoryId,_tmpGroupId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Integer> findGroupIdsByCategoryIds(final Integer[] categoryId) {
    // The SQL gets one placeholder per array element: for {3, 7} it becomes ...IN(?,?) with 3
    // bound at index 1 and 7 at index 2. A null array throws NullPointerException at
    // categoryId.length.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT groupId FROM ItemCategory WHERE categoryId IN(");
    final int _inputSize = categoryId.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Integer _item : categoryId) {
      // A null element binds NULL, which IN never matches, so it adds no row.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false);
    try {
      // One entry per matching table row, in no set order: a repeated input ID matches its row
      // once, and two categories sharing a group give that groupId twice.
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item_1;
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getInt(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private final SharedSQLiteStatement deleteAllQuery;
}
