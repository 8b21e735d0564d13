/*
 * Gives RoomOpenHelper the version 1 schema and the hooks it runs around creation, opening and
 * migration. New databases get the eight entity tables plus room_master_table holding the schema
 * identity hash, and the drop hook removes the eight entity tables. Create and open events are
 * forwarded to the callbacks registered on the LCRoomDatabase_Impl passed in, after the open hook
 * has handed over the connection, enabled foreign keys and started invalidation tracking. After
 * migrations, each table's expected TableInfo is rebuilt and compared with the one read from the
 * database, throwing at the first difference.
 */
package com.ralsavo.sd3prj.security.database;

import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 各项数据库的初始化、表及其表字段的初始化，创建以及删除
 */
class ItemDatabaseOpenCallback extends RoomOpenHelper.Delegate {
  /**
   * The database whose callbacks, connection and invalidation tracker these hooks reach through
   * its package-private helpers.
   */
  final LCRoomDatabase_Impl database;

  /**
   * version goes up to RoomOpenHelper.Delegate as the schema version; LCRoomDatabase_Impl passes
   * 1.
   */
  ItemDatabaseOpenCallback(LCRoomDatabase_Impl database, int version) {
    super(version);
    this.database = database;
  }

  /**
   * CREATE TABLE IF NOT EXISTS leaves an existing table untouched, keeping its rows and its old
   * definition.
   */
  @Override
  public void createAllTables(SupportSQLiteDatabase _db) {
    // id is an AUTOINCREMENT INTEGER PRIMARY KEY, so SQLite assigns ids to rows inserted without
    // one and does not reuse ids of removed rows.
    _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemCallBlock` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `phone` TEXT)");
    _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemCallRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `phone` TEXT, `time` INTEGER NOT NULL)");
    // package_name is NOT NULL and the primary key, so each package appears once and
    // findByPackageName in ItemAppLockDao_Impl returns at most one row.
    _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemAppLock` (`package_name` TEXT NOT NULL, PRIMARY KEY(`package_name`))");
    // time is the primary key, so two records with the same time value cannot both be stored.
    _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemAppLockRecord` (`time` INTEGER NOT NULL, `packageName` TEXT, `pictureName` TEXT, PRIMARY KEY(`time`))");
    _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemAppLockSchedule` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `days` TEXT, `from_minutes` INTEGER NOT NULL, `to_minutes` INTEGER NOT NULL, `package_name` TEXT, FOREIGN KEY(`package_name`) REFERENCES `ItemAppLock`(`package_name`) ON UPDATE NO ACTION ON DELETE CASCADE )");
    // categoryId is the key and groupId is required, so each category maps to exactly one group.
    _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemCategory` (`categoryId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, PRIMARY KEY(`categoryId`))");
    // domain is the whole primary key, so a domain can be listed once.
    _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemWhitelist` (`domain` TEXT NOT NULL, PRIMARY KEY(`domain`))");
    _db.execSQL("CREATE TABLE IF NOT EXISTS `LogEntry` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `catId` INTEGER NOT NULL, `time` INTEGER NOT NULL, `domain` TEXT)");
    // room_master_table holds the identity hash that RoomOpenHelper checks on later opens.
    _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // INSERT OR REPLACE keeps one row at a fixed id; the hash must equal the first hash that
    // LCRoomDatabase_Impl.createOpenHelper passes to RoomOpenHelper, or opening fails the identity
    // check.
    _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b7497df3c19d7e67c4215d3929148864')");
  }

  /**
   * Drops the eight entity tables but not room_master_table; IF EXISTS turns a missing table into
   * a no-op.
   */
  @Override
  public void dropAllTables(SupportSQLiteDatabase _db) {
    _db.execSQL("DROP TABLE IF EXISTS `ItemCallBlock`");
    _db.execSQL("DROP TABLE IF EXISTS `ItemCallRecord`");
    _db.execSQL("DROP TABLE IF EXISTS `ItemAppLock`");
    _db.execSQL("DROP TABLE IF EXISTS `ItemAppLockRecord`");
    _db.execSQL("DROP TABLE IF EXISTS `ItemAppLockSchedule`");
    _db.execSQL("DROP TABLE IF EXISTS `ItemCategory`");
    _db.execSQL("DROP TABLE IF EXISTS `ItemWhitelist`");
    _db.execSQL("DROP TABLE IF EXISTS `LogEntry`");
  }

  /**
   * Forwards to each registered callback in list order; with no callbacks list, nothing runs.
   */
  @Override
  public void onCreate(SupportSQLiteDatabase _db) {
    if (database.callbacks() != null) {
      final int _size = database.callbacks().size();
      for (int _i = 0; _i < _size; _i++) {
        database.callbacks().get(_i).onCreate(_db);
      }
    }
  }

  /**
   * Order matters: the database gets the connection first, foreign keys are enabled, tracking is
   * set up, and only then do registered callbacks run against the prepared connection.
   */
  @Override
  public void onOpen(SupportSQLiteDatabase _db) {
    database.onDatabaseOpened(_db);
    // SQLite keeps foreign keys off per connection by default, so without this the ON DELETE
    // CASCADE on ItemAppLockSchedule would not run and its references would go unchecked.
    _db.execSQL("PRAGMA foreign_keys = ON");
    // Sets up the invalidation tracker on this connection so it can report changes to the tables
    // listed in createInvalidationTracker.
    database.initInvalidationTracker(_db);
    if (database.callbacks() != null) {
      final int _size = database.callbacks().size();
      for (int _i = 0; _i < _size; _i++) {
        database.callbacks().get(_i).onOpen(_db);
      }
    }
  }

  @Override
  public void onPostMigrate(SupportSQLiteDatabase _db) {
  }

  @Override
  public void onPreMigrate(SupportSQLiteDatabase _db) {
    // Drops any triggers Room uses to keep FTS tables in sync before the migration steps run.
    DBUtil.dropFtsSyncTriggers(_db);
  }

  /**
   * Runs after migrations: for each table in turn it builds the expected TableInfo, reads the
   * actual one and throws IllegalStateException showing both when they differ, so the first
   * mismatch skips the checks of later tables.
   */
  @Override
  protected void validateMigration(SupportSQLiteDatabase _db) {
    final HashMap<String, TableInfo.Column> _columnsItemCallBlock = new HashMap<String, TableInfo.Column>(3);
    // Column takes name, type, a NOT NULL flag and the primary key position: id is required and
    // the first key column, while position 0 marks a non-key column.
    _columnsItemCallBlock.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
    _columnsItemCallBlock.put("name", new TableInfo.Column("name", "TEXT", false, 0));
    _columnsItemCallBlock.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
    // Empty sets mean the expected table has no foreign keys and no indices.
    final HashSet<TableInfo.ForeignKey> _foreignKeysItemCallBlock = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesItemCallBlock = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoItemCallBlock = new TableInfo("ItemCallBlock", _columnsItemCallBlock, _foreignKeysItemCallBlock, _indicesItemCallBlock);
    // TableInfo.read returns the table as SQLite reports it; a table absent from the database
    // compares unequal and throws.
    final TableInfo _existingItemCallBlock = TableInfo.read(_db, "ItemCallBlock");
    if (! _infoItemCallBlock.equals(_existingItemCallBlock)) {
      throw new IllegalStateException("Migration didn't properly handle ItemCallBlock(com.ralsavo.sd3prj.security.item.ItemCallBlock).\n"
              + " Expected:\n" + _infoItemCallBlock + "\n"
              + " Found:\n" + _existingItemCallBlock);
    }
    final HashMap<String, TableInfo.Column> _columnsItemCallRecord = new HashMap<String, TableInfo.Column>(4);
    _columnsItemCallRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
    _columnsItemCallRecord.put("name", new TableInfo.Column("name", "TEXT", false, 0));
    _columnsItemCallRecord.put("phone", new TableInfo.Column("phone", "TEXT", false, 0));
    _columnsItemCallRecord.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
    final HashSet<TableInfo.ForeignKey> _foreignKeysItemCallRecord = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesItemCallRecord = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoItemCallRecord = new TableInfo("ItemCallRecord", _columnsItemCallRecord, _foreignKeysItemCallRecord, _indicesItemCallRecord);
    final TableInfo _existingItemCallRecord = TableInfo.read(_db, "ItemCallRecord");
    if (! _infoItemCallRecord.equals(_existingItemCallRecord)) {
      throw new IllegalStateException("Migration didn't properly handle ItemCallRecord(com.ralsavo.sd3prj.security.item.ItemCallRecord).\n"
              + " Expected:\n" + _infoItemCallRecord + "\n"
              + " Found:\n" + _existingItemCallRecord);
    }
    final HashMap<String, TableInfo.Column> _columnsItemAppLock = new HashMap<String, TableInfo.Column>(1);
    // package_name is required and the sole key column, matching the NOT NULL and PRIMARY KEY of
    // the CREATE statement.
    _columnsItemAppLock.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 1));
    final HashSet<TableInfo.ForeignKey> _foreignKeysItemAppLock = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesItemAppLock = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoItemAppLock = new TableInfo("ItemAppLock", _columnsItemAppLock, _foreignKeysItemAppLock, _indicesItemAppLock);
    final TableInfo _existingItemAppLock = TableInfo.read(_db, "ItemAppLock");
    if (! _infoItemAppLock.equals(_existingItemAppLock)) {
      throw new IllegalStateException("Migration didn't properly handle ItemAppLock(com.ralsavo.sd3prj.security.item.ItemAppLock).\n"
              + " Expected:\n" + _infoItemAppLock + "\n"
              + " Found:\n" + _existingItemAppLock);
    }
    final HashMap<String, TableInfo.Column> _columnsItemAppLockRecord = new HashMap<String, TableInfo.Column>(3);
    // Here the key is time at position 1, while packageName and pictureName are nullable non-key
    // columns.
    _columnsItemAppLockRecord.put("time", new TableInfo.Column("time", "INTEGER", true, 1));
    _columnsItemAppLockRecord.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
    _columnsItemAppLockRecord.put("pictureName", new TableInfo.Column("pictureName", "TEXT", false, 0));
    final HashSet<TableInfo.ForeignKey> _foreignKeysItemAppLockRecord = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesItemAppLockRecord = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoItemAppLockRecord = new TableInfo("ItemAppLockRecord", _columnsItemAppLockRecord, _foreignKeysItemAppLockRecord, _indicesItemAppLockRecord);
    final TableInfo _existingItemAppLockRecord = TableInfo.read(_db, "ItemAppLockRecord");
    if (! _infoItemAppLockRecord.equals(_existingItemAppLockRecord)) {
      throw new IllegalStateException("Migration didn't properly handle ItemAppLockRecord(com.ralsavo.sd3prj.security.item.ItemAppLockRecord).\n"
              + " Expected:\n" + _infoItemAppLockRecord + "\n"
              + " Found:\n" + _existingItemAppLockRecord);
    }
    final HashMap<String, TableInfo.Column> _columnsItemAppLockSchedule = new HashMap<String, TableInfo.Column>(5);
    _columnsItemAppLockSchedule.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
    _columnsItemAppLockSchedule.put("days", new TableInfo.Column("days", "TEXT", false, 0));
    _columnsItemAppLockSchedule.put("from_minutes", new TableInfo.Column("from_minutes", "INTEGER", true, 0));
    _columnsItemAppLockSchedule.put("to_minutes", new TableInfo.Column("to_minutes", "INTEGER", true, 0));
    // package_name is nullable in the schedule table even though it references a required key.
    _columnsItemAppLockSchedule.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0));
    final HashSet<TableInfo.ForeignKey> _foreignKeysItemAppLockSchedule = new HashSet<TableInfo.ForeignKey>(1);
    // ForeignKey takes the referenced table, the ON DELETE action, the ON UPDATE action, then the
    // local and the referenced columns, so this mirrors the clause in createAllTables.
    _foreignKeysItemAppLockSchedule.add(new TableInfo.ForeignKey("ItemAppLock", "CASCADE", "NO ACTION", Arrays.asList("package_name"), Arrays.asList("package_name")));
    final HashSet<TableInfo.Index> _indicesItemAppLockSchedule = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoItemAppLockSchedule = new TableInfo("ItemAppLockSchedule", _columnsItemAppLockSchedule, _foreignKeysItemAppLockSchedule, _indicesItemAppLockSchedule);
    final TableInfo _existingItemAppLockSchedule = TableInfo.read(_db, "ItemAppLockSchedule");
    if (! _infoItemAppLockSchedule.equals(_existingItemAppLockSchedule)) {
      throw new IllegalStateException("Migration didn't properly handle ItemAppLockSchedule(com.ralsavo.sd3prj.security.item.ItemAppLockSchedule).\n"
              + " Expected:\n" + _infoItemAppLockSchedule + "\n"
              + " Found:\n" + _existingItemAppLockSchedule);
    }
    final HashMap<String, TableInfo.Column> _columnsItemCategory = new HashMap<String, TableInfo.Column>(2);
    // categoryId is key position 1; groupId must be NOT NULL but is not part of the key.
    _columnsItemCategory.put("categoryId", new TableInfo.Column("categoryId", "INTEGER", true, 1));
    _columnsItemCategory.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 0));
    final HashSet<TableInfo.ForeignKey> _foreignKeysItemCategory = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesItemCategory = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoItemCategory = new TableInfo("ItemCategory", _columnsItemCategory, _foreignKeysItemCategory, _indicesItemCategory);
    final TableInfo _existingItemCategory = TableInfo.read(_db, "ItemCategory");
    if (! _infoItemCategory.equals(_existingItemCategory)) {
      throw new IllegalStateException("Migration didn't properly handle ItemCategory(com.ralsavo.sd3prj.security.item.ItemCategory).\n"
              + " Expected:\n" + _infoItemCategory + "\n"
              + " Found:\n" + _existingItemCategory);
    }
    final HashMap<String, TableInfo.Column> _columnsItemWhitelist = new HashMap<String, TableInfo.Column>(1);
    _columnsItemWhitelist.put("domain", new TableInfo.Column("domain", "TEXT", true, 1));
    final HashSet<TableInfo.ForeignKey> _foreignKeysItemWhitelist = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesItemWhitelist = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoItemWhitelist = new TableInfo("ItemWhitelist", _columnsItemWhitelist, _foreignKeysItemWhitelist, _indicesItemWhitelist);
    final TableInfo _existingItemWhitelist = TableInfo.read(_db, "ItemWhitelist");
    if (! _infoItemWhitelist.equals(_existingItemWhitelist)) {
      throw new IllegalStateException("Migration didn't properly handle ItemWhitelist(com.ralsavo.sd3prj.security.item.ItemWhitelist).\n"
              + " Expected:\n" + _infoItemWhitelist + "\n"
              + " Found:\n" + _existingItemWhitelist);
    }
    final HashMap<String, TableInfo.Column> _columnsLogEntry = new HashMap<String, TableInfo.Column>(4);
    // Four columns are expected, so a LogEntry table read with an extra or missing column does not
    // equal this TableInfo.
    _columnsLogEntry.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
    _columnsLogEntry.put("catId", new TableInfo.Column("catId", "INTEGER", true, 0));
    _columnsLogEntry.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
    _columnsLogEntry.put("domain", new TableInfo.Column("domain", "TEXT", false, 0));
    final HashSet<TableInfo.ForeignKey> _foreignKeysLogEntry = new HashSet<TableInfo.ForeignKey>(0);
    final HashSet<TableInfo.Index> _indicesLogEntry = new HashSet<TableInfo.Index>(0);
    final TableInfo _infoLogEntry = new TableInfo("LogEntry", _columnsLogEntry, _foreignKeysLogEntry, _indicesLogEntry);
    final TableInfo _existingLogEntry = TableInfo.read(_db, "LogEntry");
    if (! _infoLogEntry.equals(_existingLogEntry)) {
      throw new IllegalStateException("Migration didn't properly handle LogEntry(com.ralsavo.sd3prj.security.database.LogDao.LogEntry).\n"
              + " Expected:\n" + _infoLogEntry + "\n"
              + " Found:\n" + _existingLogEntry);
    }
  }
}
