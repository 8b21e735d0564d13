package com.ralsavo.sd3prj.security.antivirus;

import android.os.AsyncTask;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.database.ScheduleDao;
import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one add, delete, update or query on app lock schedules in the background and returns a list
 * to the callback.
 */
class ScheduleTask extends AsyncTask<ItemAppLockSchedule, Void, List<ItemAppLockSchedule>>{
    enum ScheduleOperation { ADD, DELETE, UPDATE, QUERY }

    private ScheduleOperation operation;
    private String packageName;
    private ScheduleListCallback callback;

    ScheduleTask(ScheduleOperation operation, String packageName, ScheduleListCallback callback) {
        this.operation = operation;
        this.packageName = packageName;
        this.callback = callback;
    }

    @Override
    protected List<ItemAppLockSchedule> doInBackground(ItemAppLockSchedule... items) {
        ScheduleDao dao = LCApplication.getInstance().getDatabase().itemAppLockScheduleDao();

        List<ItemAppLockSchedule> schedules = new ArrayList<>();

        switch (operation) {
            case ADD:
                // A null first argument makes this a no-op that returns an empty list.
                if (items != null && items[0] != null) {
                    List<Integer> dayList = items[0].getDays();
                    // Only add when no schedule in the same time range shares a day.
                    boolean addSchedule = true;
                    // Candidates come from the DAO's range query for this package. A clash then
                    // needs a shared day: a new schedule for days 1 and 3 is refused if a matching
                    // schedule has day 3.
                    List<ItemAppLockSchedule> existingSchedules =
                            dao.getByPackageAndRange(packageName, items[0].getFrom(), items[0].getTo());
                    for (ItemAppLockSchedule schedule : existingSchedules) {
                        List<Integer> existingDayList = schedule.getDays();
                        for (Integer day : existingDayList) {
                            if (dayList.contains(day)) {
                                addSchedule = false;
                                break;
                            }
                        }

                        if (!addSchedule) {
                            break;
                        }
                    }

                    // A refused add returns an empty list, not the current schedules, so callers
                    // cannot tell a refusal from having no schedules.
                    if (addSchedule) {
                        dao.insert(items[0]);
                        // After an insert, every schedule for the package is returned.
                        schedules.addAll(dao.getByPackageName(packageName));
                    }
                }
                break;
            case DELETE:
                if (items != null) {
                    dao.delete(items);
                    // After a delete, the schedules left for this package are returned.
                    schedules.addAll(dao.getByPackageName(packageName));
                }
                break;
            case UPDATE:
                if (items != null && items[0] != null) {
                    List<Integer> dayList = items[0].getDays();
                    // Only update when no other schedule in the same time range shares a day.
                    boolean modifySchedule = true;
                    List<ItemAppLockSchedule> existingSchedules =
                            dao.getByPackageAndRange(packageName, items[0].getFrom(), items[0].getTo());
                    for (ItemAppLockSchedule schedule : existingSchedules) {
                        // The schedule being edited is skipped so it does not clash with itself.
                        if (schedule.getId() == items[0].getId()) {
                            continue;
                        }

                        List<Integer> existingDayList = schedule.getDays();
                        for (Integer day : existingDayList) {
                            if (dayList.contains(day)) {
                                modifySchedule = false;
                                break;
                            }
                        }

                        if (!modifySchedule) {
                            break;
                        }
                    }

                    if (modifySchedule) {
                        dao.update(items[0]);
                        // Only the updated schedule is returned, unlike ADD and QUERY, which
                        // return the whole package list.
                        schedules.add(items[0]);
                    }
                }
                break;
            case QUERY:
                schedules.addAll(dao.getByPackageName(packageName));
                break;
            default:
                break;
        }

        return schedules;
    }

    @Override
    protected void onPostExecute(List<ItemAppLockSchedule> schedules) {
        super.onPostExecute(schedules);

        // A null callback is allowed and drops the result.
        if (callback != null) {
            callback.onScheduleList(schedules);
        }
    }
}
