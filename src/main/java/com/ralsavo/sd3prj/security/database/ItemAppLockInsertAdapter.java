/*
 * Inserts ItemAppLock rows: bind fills the one placeholder with the entity's package name, and the
 * adapter runs the statement once per entity.
 */
package com.ralsavo.sd3prj.security.database;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.ralsavo.sd3prj.security.item.ItemAppLock;

class ItemAppLockInsertAdapter extends EntityInsertionAdapter<ItemAppLock> {
  final ItemAppLockDao_Impl dao;

  ItemAppLockInsertAdapter(ItemAppLockDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // OR ABORT makes a package name already stored as a key throw, and the NOT NULL column rejects
    // a null name the same way.
    return "INSERT OR ABORT INTO `ItemAppLock`(`package_name`) VALUES (?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, ItemAppLock value) {
    if (value.getPackageName() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getPackageName());
    }
  }
}
