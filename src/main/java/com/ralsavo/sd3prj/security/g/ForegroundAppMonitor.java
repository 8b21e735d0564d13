/*
 * Polls the foreground app in a loop on a background thread and publishes its package name when
 * that app has a lock entry and no schedule exempts the current moment. On Lollipop and later it
 * takes the most recently used package from the last two seconds of usage stats; older versions
 * read the top running task instead. The home launcher, this app itself and a stored pass package
 * are skipped. The pass package is cleared whenever the foreground package changes.
 * onProgressUpdate forwards each published name to the listener on the UI thread.
 */
package com.ralsavo.sd3prj.security.g;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.database.LCRoomDatabase;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.item.ItemAppLockSchedule;

import timber.log.Timber;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ForegroundAppMonitor
    extends AsyncTask<Void, String, Void> {

  private ForegroundAppListener listener;
  private UsageStatsManager usageStatsManager;
  private ActivityManager activityManager;
  private LCRoomDatabase database;
  /**
   * Package of the default home activity, resolved once here; it is never locked.
   */
  private String launcherPackage;
  /**
   * Last foreground package seen; each pass compares against it to detect a switch, and it is the
   * fallback when usage stats return nothing.
   */
  private String lastPackageName;
  /**
   * Package/class key of the top activity, filled only on the pre-Lollipop path.
   */
  private String lastActivityKey;

  @SuppressLint(value = "WrongConstant")
  public ForegroundAppMonitor(ForegroundAppListener listener) {
    this.listener = listener;
    this.database = LCApplication.getInstance().getDatabase();

    final Context context = LCApplication.getInstance().getAppContext();
    // Only one of the two managers is set, matching the API branch taken in doInBackground.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
    } else {
      activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    final Intent home = new Intent(Intent.ACTION_MAIN);
    home.addCategory(Intent.CATEGORY_HOME);
    final ResolveInfo launcherInfo = context.getPackageManager().resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY);
    launcherPackage = launcherInfo.activityInfo.packageName;
  }

  @Override
  protected Void doInBackground(Void... params) {
    // Declared outside the loop, so a pass that finds nothing keeps the previous value; className
    // is filled only on the pre-Lollipop path and stays null otherwise.
    String packageName = null;
    String className = null;

    while (!isCancelled()) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        if (usageStatsManager != null) {
          long endTime = System.currentTimeMillis();
          // Two-second window; sorting with LastUsedComparator puts the most recently used package
          // first.
          long beginTime = endTime - 2000;
          List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime);
          if (statsList != null && statsList.size() != 0) {
            Collections.sort(statsList, new LastUsedComparator(this));
            packageName = statsList.get(0).getPackageName();
          }

          if (TextUtils.isEmpty(packageName)) {
            packageName = lastPackageName;
          }
        } else {
          Timber.e("Error: Usage stats manager is not available");
        }
      } else {
        if (activityManager != null) {
          List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
          ComponentName componentName = taskInfoList.get(0).topActivity;
          className = componentName.getClassName();
          packageName = componentName.getPackageName();
          if (TextUtils.isEmpty(lastActivityKey) || !lastActivityKey.equals(packageName + "/" + className)) {
            lastActivityKey = packageName + "/" + className;
          }
        } else {
          Timber.e("Error: Activity manager is not available");
        }
      }

      if (!TextUtils.isEmpty(packageName)) {
        // A package stored under this key bypasses the lock until the user moves to a different
        // app, when the key is cleared below.
        String passPackage = PrefsHelper.getString("PrivacyManagerAppLockPassPkg", null, "PrivacyManagerCategory");
        if (!TextUtils.isEmpty(passPackage) && packageName.equals(passPackage)) {
          lastPackageName = packageName;
          continue;
        }

        if (!packageName.equals(lastPackageName)) {
          lastPackageName = packageName;
          Timber.d("Result: packageName = %s, className = %s", packageName, className);
          PrefsHelper.putString("PrivacyManagerAppLockPassPkg", null, "PrivacyManagerCategory");
        }

        // The home screen and this app are never locked.
        if (packageName.equals(launcherPackage) || packageName.equals(LCApplication.getInstance().getPackageName())) {
          continue;
        }

        boolean canLock;
        // Any lock entry makes the package lockable; the schedules below can only clear that.
        List<?> itemAppLockList = database.itemAppLockDao().findByPackageName(packageName);
        if (itemAppLockList.size() > 0) {
          canLock = true;
        } else {
          canLock = false;
        }

        List<ItemAppLockSchedule> itemAppLockScheduleList = database.itemAppLockScheduleDao().getByPackageName(packageName);
        for (ItemAppLockSchedule item : itemAppLockScheduleList) {
          List<Integer> days = item.getDays();
          int from = item.getFrom();
          int to = item.getTo();

          Calendar calendar = Calendar.getInstance();
          // Minutes since midnight, so 14:30 gives 870; DAY_OF_WEEK starts at 1 for Sunday, so
          // dayInWeek runs from 0 (Sunday) to 6 (Saturday).
          int time = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
          int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

          // Any schedule covering the current moment suppresses the lock; a same-day schedule
          // covers from through to, inclusive, on a listed day.
          if (from < to && days.contains(dayInWeek) && time >= from && time <= to) {
            canLock = false;
          } else if (from >= to) {
            // Schedule spans midnight: either the evening part of a listed day,
            // or the morning part of the day after a listed day
            if (days.contains(dayInWeek) && time >= from && time <= 1440) {
              canLock = false;
            } else if (days.contains((dayInWeek + 6) % 7) && time >= 0 && time <= to) {
              canLock = false;
            }
          }
        }

        if (canLock) {
          // Published on every pass while a locked app stays in front, not only on a change, so
          // the listener may be called repeatedly.
          publishProgress(packageName);
        }
      }

      try {
        // Pause between polls.
        Thread.sleep(500);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    return null;
  }

  @Override
  protected void onProgressUpdate(String... values) {
    super.onProgressUpdate(values);
    if (listener != null) {
      listener.onForegroundAppChanged(values[0]);
    }
  }
}
