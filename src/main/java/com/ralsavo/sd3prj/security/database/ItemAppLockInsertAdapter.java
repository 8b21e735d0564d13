package com.ralsavo.sd3prj.security.database;

import a.h.a.f;
import androidx.room.c_2;
import androidx.room.t;

import com.ralsavo.sd3prj.security.item.ItemAppLock;

/**
 * Binds one ItemAppLock into the insert below; a package name already present makes the insert
 * abort.
 */
class ItemAppLockInsertAdapter extends c_2<ItemAppLock> {
  final ItemAppLockDao_Impl dao;

  ItemAppLockInsertAdapter(ItemAppLockDao_Impl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    return "INSERT OR ABORT INTO `ItemAppLock`(`package_name`) VALUES (?)";
  }

  @Override
  public void a(f stmt, ItemAppLock value) {
    // A null package name is bound as SQL NULL, which the NOT NULL column rejects, so the insert
    // fails.
    if (value.getPackageName() == null) {
      stmt.a(1);
    } else {
      stmt.a(1, value.getPackageName());
    }
  }
}
