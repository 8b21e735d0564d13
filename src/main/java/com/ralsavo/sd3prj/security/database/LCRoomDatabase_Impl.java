/*
 * Builds the concrete database for Room: an open helper using ItemDatabaseOpenCallback at schema
 * version 1, an invalidation tracker over the eight tables, and a clearAllTables that empties
 * them. Each DAO accessor creates its implementation on first call, passing this database, and
 * returns the cached one afterwards. The package-private methods at the end serve
 * ItemDatabaseOpenCallback during onOpen.
 */
package com.ralsavo.sd3prj.security.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class LCRoomDatabase_Impl extends LCRoomDatabase {
  /**
   * DAO fields are volatile so a thread reading one outside the lock sees a fully constructed DAO
   * once another thread has stored it.
   */
  private volatile CallBlockDao itemCallBlockDao;

  private volatile CallRecordDao itemCallRecordDao;

  private volatile ItemAppLockDao itemAppLockDao;

  private volatile ItemAppLockRecordDao itemAppLockRecordDao;

  private volatile ScheduleDao itemAppLockScheduleDao;

  private volatile ItemCategoryDao itemCategoryDao;

  private volatile WhitelistDao whitelistDao;

  private volatile LogDao logDao;

  /**
   * Double-checked locking: the unlocked read returns an existing DAO cheaply, and the check
   * repeated under the lock keeps two threads racing on the first call from building two
   * instances.
   */
  @Override
  public ItemAppLockDao itemAppLockDao() {
    if (itemAppLockDao != null) {
      return itemAppLockDao;
    } else {
      synchronized(this) {
        if(itemAppLockDao == null) {
          itemAppLockDao = new ItemAppLockDao_Impl(this);
        }
        return itemAppLockDao;
      }
    }
  }

  @Override
  public ItemAppLockRecordDao itemAppLockRecordDao() {
    if (itemAppLockRecordDao != null) {
      return itemAppLockRecordDao;
    } else {
      synchronized(this) {
        if(itemAppLockRecordDao == null) {
          itemAppLockRecordDao = new AppLockRecordDaoImpl(this);
        }
        return itemAppLockRecordDao;
      }
    }
  }

  @Override
  public ScheduleDao itemAppLockScheduleDao() {
    if (itemAppLockScheduleDao != null) {
      return itemAppLockScheduleDao;
    } else {
      synchronized(this) {
        if(itemAppLockScheduleDao == null) {
          itemAppLockScheduleDao = new ScheduleDaoImpl(this);
        }
        return itemAppLockScheduleDao;
      }
    }
  }

  @Override
  public CallBlockDao itemCallBlockDao() {
    if (itemCallBlockDao != null) {
      return itemCallBlockDao;
    } else {
      synchronized(this) {
        if(itemCallBlockDao == null) {
          itemCallBlockDao = new CallBlockDaoImpl(this);
        }
        return itemCallBlockDao;
      }
    }
  }

  @Override
  public CallRecordDao itemCallRecordDao() {
    if (itemCallRecordDao != null) {
      return itemCallRecordDao;
    } else {
      synchronized(this) {
        if(itemCallRecordDao == null) {
          itemCallRecordDao = new CallRecordDaoImpl(this);
        }
        return itemCallRecordDao;
      }
    }
  }

  @Override
  public ItemCategoryDao itemCategoryDao() {
    if (itemCategoryDao != null) {
      return itemCategoryDao;
    } else {
      synchronized(this) {
        if(itemCategoryDao == null) {
          itemCategoryDao = new ItemCategoryDao_Impl(this);
        }
        return itemCategoryDao;
      }
    }
  }

  @Override
  public WhitelistDao whitelistDao() {
    if (whitelistDao != null) {
      return whitelistDao;
    } else {
      synchronized(this) {
        if(whitelistDao == null) {
          whitelistDao = new WhitelistDaoImpl(this);
        }
        return whitelistDao;
      }
    }
  }

  @Override
  public LogDao logDao() {
    if (logDao != null) {
      return logDao;
    } else {
      synchronized(this) {
        if(logDao == null) {
          logDao = new LogDaoImpl(this);
        }
        return logDao;
      }
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views to track.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // This list has to name the same eight tables that ItemDatabaseOpenCallback creates.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ItemCallBlock", "ItemCallRecord", "ItemAppLock", "ItemAppLockRecord", "ItemAppLockSchedule", "ItemCategory", "ItemWhitelist", "LogEntry");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 and the first hash must agree with what createAllTables writes to
    // room_master_table, since the open helper checks the stored hash against it when the file
    // opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new ItemDatabaseOpenCallback(this, 1), "b7497df3c19d7e67c4215d3929148864", "66aa3d8d610755bfa2ec5dc08d23d0cc");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory supplies the helper, and the configuration's name becomes the
    // database's name.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Defers foreign key checks to commit, so deleting ItemAppLock before ItemAppLockSchedule
      // cannot fail partway; by commit every table is empty.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `ItemCallBlock`");
      _db.execSQL("DELETE FROM `ItemCallRecord`");
      _db.execSQL("DELETE FROM `ItemAppLock`");
      _db.execSQL("DELETE FROM `ItemAppLockRecord`");
      _db.execSQL("DELETE FROM `ItemAppLockSchedule`");
      _db.execSQL("DELETE FROM `ItemCategory`");
      _db.execSQL("DELETE FROM `ItemWhitelist`");
      _db.execSQL("DELETE FROM `LogEntry`");
      super.setTransactionSuccessful();
    } finally {
      // Commits the deletes if setTransactionSuccessful ran, otherwise rolls them back; the
      // checkpoint and VACUUM run either way.
      super.endTransaction();
      // The FULL checkpoint copies the write-ahead log into the main file; the returned cursor is
      // closed at once since only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so when clearAllTables is called within an outer
      // transaction the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Room keeps the callbacks and the open database protected; ItemDatabaseOpenCallback reaches
  // them through these.
  List<? extends Callback> callbacks() {
    return mCallbacks;
  }

  void onDatabaseOpened(SupportSQLiteDatabase db) {
    mDatabase = db;
  }

  void initInvalidationTracker(SupportSQLiteDatabase db) {
    internalInitInvalidationTracker(db);
  }
}
