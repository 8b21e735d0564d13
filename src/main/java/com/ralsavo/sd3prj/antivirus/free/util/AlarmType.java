package com.ralsavo.sd3prj.antivirus.free.util;

/**
 * What an alarm of AlarmScheduler is for.
 */
public enum AlarmType {
	/** the scheduled scan: the next chosen weekday at the chosen time */
	SCAN_SCHEDULE,
	/** the reminder that no scheduled scan ran for a week */
	SCAN_EXPIRED_SCHEDULE
}
