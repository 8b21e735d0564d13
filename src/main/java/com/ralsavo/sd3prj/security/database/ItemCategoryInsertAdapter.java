package com.ralsavo.sd3prj.security.database;

import a.h.a.f;
import androidx.room.c_2;
import androidx.room.t;

import com.ralsavo.sd3prj.security.item.ItemCategory;

/**
 * Binds one ItemCategory into the insert statement below; a row whose categoryId already exists
 * makes the insert abort rather than replace it.
 */
class ItemCategoryInsertAdapter extends c_2<ItemCategory> {
  final ItemCategoryDao_Impl dao;

  ItemCategoryInsertAdapter(ItemCategoryDao_Impl dao, t database) {
    super(database);
    this.dao = dao;
  }

  @Override
  public String c() {
    // Both columns are NOT NULL, so both values are bound as ints with no null branch.
    return "INSERT OR ABORT INTO `ItemCategory`(`categoryId`,`groupId`) VALUES (?,?)";
  }

  @Override
  public void a(f stmt, ItemCategory value) {
    stmt.a(1,value.getCategoryId());
    stmt.a(2,value.getGroupId());
  }
}
