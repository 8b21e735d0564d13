/*
 * Inserts ItemAppLockRecord rows, binding each entity's time, package name and picture name to the
 * three placeholders in the column order of the INSERT statement.
 */
package com.ralsavo.sd3prj.security.database;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.ralsavo.sd3prj.security.item.ItemAppLockRecord;

class ItemAppLockRecordInsertAdapter extends EntityInsertionAdapter<ItemAppLockRecord> {
  final AppLockRecordDaoImpl dao;

  ItemAppLockRecordInsertAdapter(AppLockRecordDaoImpl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // time is the table's primary key, so two records with the same time make OR ABORT throw.
    return "INSERT OR ABORT INTO `ItemAppLockRecord`(`time`,`packageName`,`pictureName`) VALUES (?,?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, ItemAppLockRecord value) {
    // time is bound as a long with no null check; the other two columns allow NULL, so null names
    // bind NULL.
    stmt.bindLong(1, value.getTime());
    if (value.getPackageName() == null) {
      stmt.bindNull(2);
    } else {
      stmt.bindString(2, value.getPackageName());
    }
    if (value.getPictureName() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getPictureName());
    }
  }
}
