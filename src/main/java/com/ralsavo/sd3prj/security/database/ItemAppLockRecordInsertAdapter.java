package com.ralsavo.sd3prj.security.database;

import a.h.a.f;
import androidx.room.c_2;
import androidx.room.t;

import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;

/**
 * Binds one ItemAppLockRecord; the record's time is the primary key, so an equal time aborts the
 * insert.
 */
class ItemAppLockRecordInsertAdapter extends c_2<ItemAppLockRecord> {
  final AppLockRecordDaoImpl dao;

  ItemAppLockRecordInsertAdapter(AppLockRecordDaoImpl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    return "INSERT OR ABORT INTO `ItemAppLockRecord`(`time`,`packageName`,`pictureName`) VALUES (?,?,?)";
  }

  @Override
  public void a(f stmt, ItemAppLockRecord value) {
    // time is NOT NULL and is bound as a number with no null branch.
    stmt.a(1,value.getTime());
    // Package and picture names may be null and are then stored as SQL NULL, which these columns
    // allow.
    if (value.getPackageName() == null) {
      stmt.a(2);
    } else {
      stmt.a(2,value.getPackageName());
    }
    if (value.getPictureName() == null) {
      stmt.a(3);
    } else {
      stmt.a(3,value.getPictureName());
    }
  }
}
