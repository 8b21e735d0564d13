/*
 * Stores blocked call records by inserting a whole list in one transaction. An insertion adapter,
 * built once in the constructor, binds each record's name, phone and time.
 */
package com.ralsavo.sd3prj.security.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralsavo.sd3prj.security.item.ItemCallRecord;

import java.util.List;

/**
 * Hand-written access to the ItemCallRecord table; the id is left to AUTOINCREMENT.
 */
public final class CallRecordDaoImpl implements CallRecordDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<ItemCallRecord> insertionAdapter;

  public CallRecordDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<ItemCallRecord>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw, which ends the transaction without the
        // success mark, so none of the list is kept.
        return "INSERT OR ABORT INTO `ItemCallRecord`(`name`,`phone`,`time`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemCallRecord value) {
        // A null name or phone is written as SQL NULL rather than passed to bindString.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPhone());
        }
        stmt.bindLong(3, value.getTime());
      }
    };
  }

  @Override
  public void insert(List<ItemCallRecord> items) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // An empty list inserts nothing but still commits an empty transaction.
      insertionAdapter.insert(items);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
