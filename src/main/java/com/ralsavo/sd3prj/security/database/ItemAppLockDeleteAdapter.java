package com.ralsavo.sd3prj.security.database;

import a.h.a.f;
import androidx.room.b_2;
import androidx.room.t;

import com.ralsavo.sd3prj.security.item.ItemAppLock;

/**
 * Deletes the ItemAppLock row whose package_name matches; schedules that point at it are removed
 * by the cascade.
 */
class ItemAppLockDeleteAdapter extends b_2<ItemAppLock> {
  final ItemAppLockDao_Impl dao;

  ItemAppLockDeleteAdapter(ItemAppLockDao_Impl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    return "DELETE FROM `ItemAppLock` WHERE `package_name` = ?";
  }

  @Override
  public void a(f stmt, ItemAppLock value) {
    // A null package name binds NULL, and "= NULL" never matches, so nothing is deleted.
    if (value.getPackageName() == null) {
      stmt.a(1);
    } else {
      stmt.a(1, value.getPackageName());
    }
  }
}
