/*
 * Deletes ItemAppLock rows by primary key: for each entity, bind writes its package name into the
 * single WHERE placeholder.
 */
package com.ralsavo.sd3prj.security.database;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;

import com.ralsavo.sd3prj.security.item.ItemAppLock;

class ItemAppLockDeleteAdapter extends EntityDeletionOrUpdateAdapter<ItemAppLock> {
  final ItemAppLockDao_Impl dao;

  ItemAppLockDeleteAdapter(ItemAppLockDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    return "DELETE FROM `ItemAppLock` WHERE `package_name` = ?";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, ItemAppLock value) {
    // A null name binds NULL, which matches no row, so that entity deletes nothing.
    if (value.getPackageName() == null) {
      stmt.bindNull(1);
    } else {
      stmt.bindString(1, value.getPackageName());
    }
  }
}
