package com.ralsavo.sd3prj.security.database;

import a.h.a.b_2;
import androidx.room.b.d_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 各项数据库的初始化、表及其表字段的初始化，创建以及删除
 */
class ItemDatabaseOpenCallback extends androidx.room.v.a_2 {
  /**
   * Creates, drops and checks every table of LCRoomDatabase_Impl; the table list here must match
   * the entity list given in that class.
   */
  final LCRoomDatabase_Impl database;

  ItemDatabaseOpenCallback(LCRoomDatabase_Impl database, int version) {
    super(version);
    this.database = database;
  }

  @Override
  public void a(b_2 _db) {
    // IF NOT EXISTS lets these statements run against a file where some tables already exist
    // without failing.
    _db.a("CREATE TABLE IF NOT EXISTS `ItemCallBlock` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `phone` TEXT)");
    _db.a("CREATE TABLE IF NOT EXISTS `ItemCallRecord` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `phone` TEXT, `time` INTEGER NOT NULL)");
    _db.a("CREATE TABLE IF NOT EXISTS `ItemAppLock` (`package_name` TEXT NOT NULL, PRIMARY KEY(`package_name`))");
    // time is the primary key, so two records with the same time cannot both be inserted.
    _db.a("CREATE TABLE IF NOT EXISTS `ItemAppLockRecord` (`time` INTEGER NOT NULL, `packageName` TEXT, `pictureName` TEXT, PRIMARY KEY(`time`))");
    // Deleting an ItemAppLock row also deletes its schedules through ON DELETE CASCADE, but only
    // while foreign keys are switched on.
    _db.a("CREATE TABLE IF NOT EXISTS `ItemAppLockSchedule` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `days` TEXT, `from_minutes` INTEGER NOT NULL, `to_minutes` INTEGER NOT NULL, `package_name` TEXT, FOREIGN KEY(`package_name`) REFERENCES `ItemAppLock`(`package_name`) ON UPDATE NO ACTION ON DELETE CASCADE )");
    // categoryId is the primary key, which is what makes a duplicate ItemCategory insert abort.
    _db.a("CREATE TABLE IF NOT EXISTS `ItemCategory` (`categoryId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, PRIMARY KEY(`categoryId`))");
    _db.a("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
    // INSERT OR REPLACE keeps exactly one row in room_master_table however often this runs; the
    // string must equal the first hash passed in LCRoomDatabase_Impl.
    _db.a("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b7497df3c19d7e67c4215d3929148864')");
  }

  @Override
  public void b(b_2 _db) {
    // Every table created above is dropped here; a table added there has to be added to this list
    // too.
    _db.a("DROP TABLE IF EXISTS `ItemCallBlock`");
    _db.a("DROP TABLE IF EXISTS `ItemCallRecord`");
    _db.a("DROP TABLE IF EXISTS `ItemAppLock`");
    _db.a("DROP TABLE IF EXISTS `ItemAppLockRecord`");
    // ItemAppLockSchedule is dropped after ItemAppLock, which its foreign key points at.
    _db.a("DROP TABLE IF EXISTS `ItemAppLockSchedule`");
    _db.a("DROP TABLE IF EXISTS `ItemCategory`");
  }

  @Override
  protected void c(b_2 _db) {
    // The listener list may be null, so it is checked before looping.
    if (database.h != null) {
      final int _size = database.h.size();
      for (int _i = 0; _i < _size; _i++) {
        database.h.get(_i).a(_db);
      }
    }
  }

  @Override
  public void d(b_2 _db) {
    // The open database is stored before anything else runs on it.
    database.a_5 = _db;
    _db.a("PRAGMA foreign_keys = ON");
    database.a(_db);
    if (database.h != null) {
      final int _size = database.h.size();
      for (int _i = 0; _i < _size; _i++) {
        database.h.get(_i).b(_db);
      }
    }
  }

  @Override
  public void e(b_2 _db) {
  }

  @Override
  public void f(b_2 _db) {
    androidx.room.b.b_2.a(_db);
  }

  /**
   * Compares each table in the file with the schema expected here and throws if any column,
   * foreign key or index differs.
   */
  @Override
  protected void g(b_2 _db) {
    final HashMap<String, d_2.a_2> _columnsItemCallBlock = new HashMap<String, d_2.a_2>(3);
    // Each column entry gives name, type, whether it is NOT NULL, and its position in the primary
    // key, where 0 means not part of it.
    _columnsItemCallBlock.put("id", new d_2.a_2("id", "INTEGER", true, 1));
    _columnsItemCallBlock.put("name", new d_2.a_2("name", "TEXT", false, 0));
    _columnsItemCallBlock.put("phone", new d_2.a_2("phone", "TEXT", false, 0));
    final HashSet<d_2.b_2> _foreignKeysItemCallBlock = new HashSet<d_2.b_2>(0);
    final HashSet<d_2.d_3> _indicesItemCallBlock = new HashSet<d_2.d_3>(0);
    final d_2 _infoItemCallBlock = new d_2("ItemCallBlock", _columnsItemCallBlock, _foreignKeysItemCallBlock, _indicesItemCallBlock);
    final d_2 _existingItemCallBlock = d_2.a(_db, "ItemCallBlock");
    // A missing table also fails this check, so the exception names the table and prints both the
    // expected and the found description.
    if (! _infoItemCallBlock.equals(_existingItemCallBlock)) {
      throw new IllegalStateException("Migration didn't properly handle ItemCallBlock(com.ralsavo.sd3prj.security.item.ItemCallBlock).\n"
              + " Expected:\n" + _infoItemCallBlock + "\n"
              + " Found:\n" + _existingItemCallBlock);
    }
    final HashMap<String, d_2.a_2> _columnsItemCallRecord = new HashMap<String, d_2.a_2>(4);
    _columnsItemCallRecord.put("id", new d_2.a_2("id", "INTEGER", true, 1));
    _columnsItemCallRecord.put("name", new d_2.a_2("name", "TEXT", false, 0));
    _columnsItemCallRecord.put("phone", new d_2.a_2("phone", "TEXT", false, 0));
    _columnsItemCallRecord.put("time", new d_2.a_2("time", "INTEGER", true, 0));
    final HashSet<d_2.b_2> _foreignKeysItemCallRecord = new HashSet<d_2.b_2>(0);
    final HashSet<d_2.d_3> _indicesItemCallRecord = new HashSet<d_2.d_3>(0);
    final d_2 _infoItemCallRecord = new d_2("ItemCallRecord", _columnsItemCallRecord, _foreignKeysItemCallRecord, _indicesItemCallRecord);
    final d_2 _existingItemCallRecord = d_2.a(_db, "ItemCallRecord");
    if (! _infoItemCallRecord.equals(_existingItemCallRecord)) {
      throw new IllegalStateException("Migration didn't properly handle ItemCallRecord(com.ralsavo.sd3prj.security.item.ItemCallRecord).\n"
              + " Expected:\n" + _infoItemCallRecord + "\n"
              + " Found:\n" + _existingItemCallRecord);
    }
    final HashMap<String, d_2.a_2> _columnsItemAppLock = new HashMap<String, d_2.a_2>(1);
    _columnsItemAppLock.put("package_name", new d_2.a_2("package_name", "TEXT", true, 1));
    final HashSet<d_2.b_2> _foreignKeysItemAppLock = new HashSet<d_2.b_2>(0);
    final HashSet<d_2.d_3> _indicesItemAppLock = new HashSet<d_2.d_3>(0);
    final d_2 _infoItemAppLock = new d_2("ItemAppLock", _columnsItemAppLock, _foreignKeysItemAppLock, _indicesItemAppLock);
    final d_2 _existingItemAppLock = d_2.a(_db, "ItemAppLock");
    if (! _infoItemAppLock.equals(_existingItemAppLock)) {
      throw new IllegalStateException("Migration didn't properly handle ItemAppLock(com.ralsavo.sd3prj.security.item.ItemAppLock).\n"
              + " Expected:\n" + _infoItemAppLock + "\n"
              + " Found:\n" + _existingItemAppLock);
    }
    final HashMap<String, d_2.a_2> _columnsItemAppLockRecord = new HashMap<String, d_2.a_2>(3);
    _columnsItemAppLockRecord.put("time", new d_2.a_2("time", "INTEGER", true, 1));
    _columnsItemAppLockRecord.put("packageName", new d_2.a_2("packageName", "TEXT", false, 0));
    _columnsItemAppLockRecord.put("pictureName", new d_2.a_2("pictureName", "TEXT", false, 0));
    final HashSet<d_2.b_2> _foreignKeysItemAppLockRecord = new HashSet<d_2.b_2>(0);
    final HashSet<d_2.d_3> _indicesItemAppLockRecord = new HashSet<d_2.d_3>(0);
    final d_2 _infoItemAppLockRecord = new d_2("ItemAppLockRecord", _columnsItemAppLockRecord, _foreignKeysItemAppLockRecord, _indicesItemAppLockRecord);
    final d_2 _existingItemAppLockRecord = d_2.a(_db, "ItemAppLockRecord");
    if (! _infoItemAppLockRecord.equals(_existingItemAppLockRecord)) {
      throw new IllegalStateException("Migration didn't properly handle ItemAppLockRecord(com.ralsavo.sd3prj.security.item.ItemAppLockRecord).\n"
              + " Expected:\n" + _infoItemAppLockRecord + "\n"
              + " Found:\n" + _existingItemAppLockRecord);
    }
    final HashMap<String, d_2.a_2> _columnsItemAppLockSchedule = new HashMap<String, d_2.a_2>(5);
    _columnsItemAppLockSchedule.put("id", new d_2.a_2("id", "INTEGER", true, 1));
    _columnsItemAppLockSchedule.put("days", new d_2.a_2("days", "TEXT", false, 0));
    _columnsItemAppLockSchedule.put("from_minutes", new d_2.a_2("from_minutes", "INTEGER", true, 0));
    _columnsItemAppLockSchedule.put("to_minutes", new d_2.a_2("to_minutes", "INTEGER", true, 0));
    _columnsItemAppLockSchedule.put("package_name", new d_2.a_2("package_name", "TEXT", false, 0));
    final HashSet<d_2.b_2> _foreignKeysItemAppLockSchedule = new HashSet<d_2.b_2>(1);
    // This must match the CREATE statement: delete action CASCADE, update action NO ACTION,
    // package_name pointing at package_name.
    _foreignKeysItemAppLockSchedule.add(new d_2.b_2("ItemAppLock", "CASCADE", "NO ACTION", Arrays.asList("package_name"), Arrays.asList("package_name")));
    final HashSet<d_2.d_3> _indicesItemAppLockSchedule = new HashSet<d_2.d_3>(0);
    final d_2 _infoItemAppLockSchedule = new d_2("ItemAppLockSchedule", _columnsItemAppLockSchedule, _foreignKeysItemAppLockSchedule, _indicesItemAppLockSchedule);
    final d_2 _existingItemAppLockSchedule = d_2.a(_db, "ItemAppLockSchedule");
    if (! _infoItemAppLockSchedule.equals(_existingItemAppLockSchedule)) {
      throw new IllegalStateException("Migration didn't properly handle ItemAppLockSchedule(com.ralsavo.sd3prj.security.item.ItemAppLockSchedule).\n"
              + " Expected:\n" + _infoItemAppLockSchedule + "\n"
              + " Found:\n" + _existingItemAppLockSchedule);
    }
    final HashMap<String, d_2.a_2> _columnsItemCategory = new HashMap<String, d_2.a_2>(2);
    // categoryId is the only primary key column, hence position 1.
    _columnsItemCategory.put("categoryId", new d_2.a_2("categoryId", "INTEGER", true, 1));
    _columnsItemCategory.put("groupId", new d_2.a_2("groupId", "INTEGER", true, 0));
    final HashSet<d_2.b_2> _foreignKeysItemCategory = new HashSet<d_2.b_2>(0);
    final HashSet<d_2.d_3> _indicesItemCategory = new HashSet<d_2.d_3>(0);
    final d_2 _infoItemCategory = new d_2("ItemCategory", _columnsItemCategory, _foreignKeysItemCategory, _indicesItemCategory);
    final d_2 _existingItemCategory = d_2.a(_db, "ItemCategory");
    if (! _infoItemCategory.equals(_existingItemCategory)) {
      throw new IllegalStateException("Migration didn't properly handle ItemCategory(com.ralsavo.sd3prj.security.item.ItemCategory).\n"
              + " Expected:\n" + _infoItemCategory + "\n"
              + " Found:\n" + _existingItemCategory);
    }
  }
}
