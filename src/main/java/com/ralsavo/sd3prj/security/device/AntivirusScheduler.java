/*
 * Sets and cancels one-shot alarms that start the antivirus scan service and the antivirus update
 * service, using times read from the AntivirusCategory preferences. The scan time comes from a
 * weekly day-and-time string. The update time comes from a stored timestamp, or else a random time
 * tomorrow, and is saved back. Each alarm uses a fixed request code, 10 for scan and 11 for
 * update, so cancelAlarm can rebuild a matching PendingIntent.
 */
package com.ralsavo.sd3prj.security.device;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.service.AntivirusScanService;
import com.ralsavo.sd3prj.security.service.AntivirusUpdateService;

import timber.log.Timber;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class AntivirusScheduler {

    /**
     * Only ids 10 and 11 build an operation; any other id leaves it null and nothing is cancelled.
     * The scan extra is not needed here because PendingIntent matching ignores extras.
     */
    public static void cancelAlarm(int alarmId) {

        Context context =  LCApplication.getInstance().getAppContext();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent operation = null;
        switch (alarmId) {
            case 10:
                Intent scanIntent = new Intent(context, AntivirusScanService.class);
                operation = PendingIntent.getService(context, alarmId, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 11:
                Intent updateIntent = new Intent(context, AntivirusUpdateService.class);
                operation = PendingIntent.getService(context, alarmId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }

        if ((alarmMgr != null) && (operation != null))
            alarmMgr.cancel(operation);

    }

    public static void scheduleScan () {

        Context context =  LCApplication.getInstance().getAppContext();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent scanIntent = new Intent(context, AntivirusScanService.class);
        scanIntent.putExtra("scanType", AntivirusScanService.ScanType.TYPE_SCHEDULE.ordinal());
        // FLAG_UPDATE_CURRENT with request code 10 reuses any existing scan PendingIntent, so
        // rescheduling replaces the earlier scan alarm rather than adding a second one.
        PendingIntent operation = PendingIntent.getService(context, 10, scanIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String scheduleTime = PrefsHelper.getString("AntivirusScanScheduleTime", null, "AntivirusCategory");
        Timber.d("Result: Scan Schedule Time = %s", scheduleTime);

        // A missing or empty schedule sets no scan alarm. A non-empty one needs at least nine
        // comma-separated entries with a numeric hour and minute, or the parsing below throws.
        if (!TextUtils.isEmpty(scheduleTime) && (alarmMgr != null)) {

            // entries 0..6 are the week day flags (Sunday first), 7 is the hour, 8 the minute
            String[] scheduleStrArray = scheduleTime.split(",");

            int hour = Integer.parseInt(scheduleStrArray[7]);
            int minute = Integer.parseInt(scheduleStrArray[8]);

            Calendar cal = Calendar.getInstance();

            int currentDay = cal.get(Calendar.DAY_OF_MONTH);
            int currentWeekDay = cal.get(Calendar.DAY_OF_WEEK);
            int currentHour = cal.get(Calendar.HOUR_OF_DAY);
            int currentMinute = cal.get(Calendar.MINUTE);

            int nextAlarmCompensate = 0;

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives the flag
            // index. Today counts only if its flag is set and the scheduled time is still ahead.
            if (scheduleStrArray[currentWeekDay - 1].equalsIgnoreCase("1") &&
                    (( currentHour < hour ) || ((currentHour == hour) && (currentMinute < minute))) ) {
                nextAlarmCompensate = 0;
            }
            else {
                // Steps forward a day at a time, wrapping Saturday to Sunday, and stops at the
                // first flagged day. For example, on Saturday (7) with only Monday flagged, step 1
                // wraps to Sunday, which is unflagged, and step 2 reaches Monday, so two days are
                // added. If only today is flagged and its time has passed, the result is 7.
                int nextWeekDay = currentWeekDay;
                for ( nextAlarmCompensate = 1; nextAlarmCompensate <= 7; nextAlarmCompensate++) {
                    nextWeekDay = nextWeekDay >= 7 ? nextWeekDay - 7 : nextWeekDay;
                    nextWeekDay++;
                    if ( scheduleStrArray[nextWeekDay - 1].equalsIgnoreCase("1")) {
                        break;
                    }
                }
            }

            cal.setTimeInMillis(System.currentTimeMillis());
            // Calendar is lenient by default, so a day past the month's end rolls into the next
            // month.
            cal.set(Calendar.DAY_OF_MONTH, currentDay + nextAlarmCompensate);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            long alarmTime = cal.getTimeInMillis();
            // setExactAndAllowWhileIdle also fires during Doze on Android 6 and later. From KitKat
            // on, set may be batched, so setExact keeps the exact time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, operation);
            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, alarmTime, operation);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, alarmTime, operation);
            }
        }
    }


    public static void scheduleUpdate () {

        Context context =  LCApplication.getInstance().getAppContext();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent updateIntent = new Intent(context, AntivirusUpdateService.class);
        PendingIntent operation = PendingIntent.getService(context, 11, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // If no time is stored, a fresh random time tomorrow is the default.
        boolean autoUpdate = PrefsHelper.getBoolean("AntivirusScanUpdate", true, "AntivirusCategory");
        long updateTime = PrefsHelper.getLong("AntivirusScanUpdateTime", getRandomUpdateTime(), "AntivirusCategory");

        if (autoUpdate && (alarmMgr != null)) {
            //a past update time is moved ahead a day at a time until it is in the future
            while (updateTime <= System.currentTimeMillis()) {

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(updateTime);

                int alarmDay = cal.get(Calendar.DAY_OF_MONTH);
                cal.set(Calendar.DAY_OF_MONTH, alarmDay + 1);
                updateTime = cal.getTimeInMillis();
            }

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            Timber.d("Result: Update Schedule Time = %s", simpleDateFormat.format(updateTime));
            // Storing the time makes later calls keep this time instead of drawing a new random
            // one.
            PrefsHelper.putLong("AntivirusScanUpdateTime", updateTime, "AntivirusCategory");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, updateTime, operation);
            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, updateTime, operation);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, updateTime, operation);
            }
        }
    }

    /**
     * Adds a random number of whole minutes to tomorrow's local midnight.
     */
    public static long getRandomUpdateTime () {

        Random random  = new Random();
        // random minute of the day between 13:05 and 23:59
        int randomMinute = 785 + random.nextInt(655);

        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, currentDay+1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Multiplying by 60,000 turns minutes into milliseconds. The largest offset is 1439 ×
        // 60000 = 86,340,000, which fits in an int. For example, 785 minutes gives 13:05:00.
        return (cal.getTimeInMillis() + (randomMinute * 60*1000) );

    }
}
