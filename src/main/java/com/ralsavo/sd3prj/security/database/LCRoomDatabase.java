/*
 * Declares the Room database with one accessor per DAO; LCRoomDatabase_Impl builds each DAO on
 * first call and returns that same instance afterwards.
 */
package com.ralsavo.sd3prj.security.database;

/**
 * 使用Room机制来获取数据库
 */
public abstract class LCRoomDatabase extends androidx.room.RoomDatabase {
    public abstract CallBlockDao itemCallBlockDao();
    public abstract CallRecordDao itemCallRecordDao();
    public abstract ItemAppLockDao itemAppLockDao();
    public abstract ItemAppLockRecordDao itemAppLockRecordDao();
    public abstract ScheduleDao itemAppLockScheduleDao();
    public abstract ItemCategoryDao itemCategoryDao();
    public abstract WhitelistDao whitelistDao();
    public abstract LogDao logDao();
}
