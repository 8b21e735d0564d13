/*
 * Inserts ItemCategory rows, binding categoryId to the first placeholder and groupId to the second
 * for each entity.
 */
package com.ralsavo.sd3prj.security.database;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import com.ralsavo.sd3prj.security.item.ItemCategory;

class ItemCategoryInsertAdapter extends EntityInsertionAdapter<ItemCategory> {
  final ItemCategoryDao_Impl dao;

  ItemCategoryInsertAdapter(ItemCategoryDao_Impl dao, RoomDatabase database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String createQuery() {
    // categoryId is the primary key, so inserting an ID already present makes OR ABORT throw
    // instead of replacing its groupId.
    return "INSERT OR ABORT INTO `ItemCategory`(`categoryId`,`groupId`) VALUES (?,?)";
  }

  @Override
  public void bind(SupportSQLiteStatement stmt, ItemCategory value) {
    stmt.bindLong(1, value.getCategoryId());
    stmt.bindLong(2, value.getGroupId());
  }
}
