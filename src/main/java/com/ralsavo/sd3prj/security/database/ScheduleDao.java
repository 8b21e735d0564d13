package com.ralsavo.sd3prj.security.database;

import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;

import java.util.List;

/**
 * Dao for {@link ItemAppLockSchedule}
 */
public interface ScheduleDao {
    /**
     * Read schedules of a package whose time range overlaps from..to (minutes of the day).
     */
    List<ItemAppLockSchedule> getByPackageAndRange(String packageName, int from, int to);

    void insert(ItemAppLockSchedule item);

    List<ItemAppLockSchedule> getByPackageName(String packageName);

    void delete(ItemAppLockSchedule... items);

    List<ItemAppLockSchedule> getAll();

    void update(ItemAppLockSchedule item);
}
