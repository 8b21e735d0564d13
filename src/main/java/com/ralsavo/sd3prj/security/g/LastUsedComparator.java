/*
 * Orders usage stats by last-used time, newest first, for the foreground app monitor.
 */
package com.ralsavo.sd3prj.security.g;

import android.annotation.TargetApi;
import android.app.usage.UsageStats;

import java.util.Comparator;

class LastUsedComparator
    implements Comparator<UsageStats> {

  final ForegroundAppMonitor monitor;

  LastUsedComparator(ForegroundAppMonitor monitor) {
    this.monitor = monitor;
  }

  // Most recently used first
  @Override
  @TargetApi(value = 21)
  public int compare(UsageStats left, UsageStats right) {
    // Returning only the sign avoids casting the long difference to int, which could lose or flip
    // it for large gaps.
    long result = left.getLastTimeUsed() - right.getLastTimeUsed();

    if (result < 0) {
      return 1;
    }

    if (result > 0) {
      return -1;
    }

    return 0;
  }
}
