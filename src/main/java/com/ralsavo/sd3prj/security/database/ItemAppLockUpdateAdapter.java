package com.ralsavo.sd3prj.security.database;

import a.h.a.f;
import androidx.room.b_2;
import androidx.room.t;

import com.ralsavo.sd3prj.security.item.ItemAppLock;

/**
 * Because both placeholders get the same package name, this update sets a row's key to the value
 * it already has.
 */
class ItemAppLockUpdateAdapter extends b_2<ItemAppLock> {
  final ItemAppLockDao_Impl dao;

  ItemAppLockUpdateAdapter(ItemAppLockDao_Impl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    return "UPDATE OR ABORT `ItemAppLock` SET `package_name` = ? WHERE `package_name` = ?";
  }

  @Override
  public void a(f stmt, ItemAppLock value) {
    // Argument 1 is the new value and argument 2 selects the row; both are taken from the same
    // getter.
    if (value.getPackageName() == null) {
      stmt.a(1);
    } else {
      stmt.a(1, value.getPackageName());
    }
    if (value.getPackageName() == null) {
      stmt.a(2);
    } else {
      stmt.a(2, value.getPackageName());
    }
  }
}
