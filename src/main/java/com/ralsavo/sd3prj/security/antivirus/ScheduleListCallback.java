/*
 * Callback type taking a list of schedules; the ScheduleTask instances here are given subclasses
 * of it.
 */
package com.ralsavo.sd3prj.security.antivirus;

import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;

import java.util.List;

abstract class ScheduleListCallback {

    abstract void onScheduleList(List<ItemAppLockSchedule> scheduleList);
}
