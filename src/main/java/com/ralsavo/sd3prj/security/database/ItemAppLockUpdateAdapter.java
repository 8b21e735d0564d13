/*
 * Updates ItemAppLock rows matched by primary key: placeholder 1 is the value to set for
 * package_name and placeholder 2 selects the row.
 */
package com.ralsavo.sd3prj.security.database;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.ralsavo.sd3prj.security.item.ItemAppLock;

class ItemAppLockUpdateAdapter extends EntityDeletionOrUpdateAdapter<ItemAppLock> {
  final ItemAppLockDao_Impl dao;

  ItemAppLockUpdateAdapter(ItemAppLockDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "UPDATE OR ABORT `ItemAppLock` SET `package_name` = ? WHERE `package_name` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, ItemAppLock value) {
    if (value.getPackageName() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getPackageName());
    }
    // Both placeholders receive the entity's package name, so the row matched is the one holding
    // that name and the value written equals it.
    if (value.getPackageName() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getPackageName());
    }
  }
}
