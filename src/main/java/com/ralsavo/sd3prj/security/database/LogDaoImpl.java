/*
 * Records one blocked domain per call. The insertion adapter binds category id, time and domain to
 * an INSERT and runs it inside its own transaction, off the main thread.
 */
package com.ralsavo.sd3prj.security.database;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Hand-written access to the LogEntry table; the id is left to AUTOINCREMENT.
 */
public final class LogDaoImpl implements LogDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<LogEntry> insertionAdapter;

  public LogDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<LogEntry>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `LogEntry`(`catId`,`time`,`domain`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LogEntry value) {
        // The category id is an int widened to long for binding, and a null domain becomes SQL
        // NULL.
        stmt.bindLong(1, value.getCatId());
        stmt.bindLong(2, value.getTime());
        if (value.getDomain() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDomain());
        }
      }
    };
  }

  @Override
  public void insert(LogEntry entry) {
    database.assertNotMainThread();
    database.beginTransaction();
    // If the insert throws, endTransaction in the finally block rolls it back before the exception
    // reaches the caller.
    try {
      insertionAdapter.insert(entry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
