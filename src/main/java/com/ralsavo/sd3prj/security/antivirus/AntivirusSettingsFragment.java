/*
 * Shows the antivirus preference screen and keeps its checkboxes, schedule summaries and scheduled
 * jobs in step with values stored through PrefsHelper under the "AntivirusCategory" group.
 * onViewCreated inflates the preferences and registers this fragment as change and click listener,
 * and onResume then fills the summaries through refreshSummaries. The scan schedule is one
 * comma-separated string of seven day flags followed by hour and minute. loadScheduleSettings
 * creates that string on first use, and the time and weekday dialogs hand its split array to
 * ScanTimePickedCallback and WeekdayConfirmCallback, which write it back and reschedule. Toggling
 * the schedule or update checkbox starts or cancels jobs through AntivirusScheduler.
 */
package com.ralsavo.sd3prj.security.antivirus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.engine.ScanEngine;
import com.ralsavo.sd3prj.security.service.AntivirusUpdateService;
import com.ralsavo.sd3prj.security.device.AntivirusScheduler;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import timber.log.Timber;
/**
 * Fragment for holding the settings of antivirus
 */
public class AntivirusSettingsFragment extends PreferenceFragmentCompat implements
        Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

    /**
     * Preference fields are only valid after onViewCreated has looked them up, so nothing may
     * touch them before that.
     */
    private CheckBoxPreference systemCheck;
    private CheckBoxPreference sdCardCheck;
    private CheckBoxPreference updateCheck;
    private CheckBoxPreference scheduleCheck;
    private Preference timePref;
    private Preference weekPref;
    /**
     * Full day names for the weekday dialog and short names for the summary. Both must hold seven
     * entries in the same order as the first seven schedule fields.
     */
    private String[] weekNames;
    private String[] weekAbbrs;

    /**
     * Returns the schedule split into nine fields: indexes 0 to 6 are "1" or "0" per weekday, 7 is
     * the hour and 8 is the minute.
     */
    private String[] loadScheduleSettings() {
        String schedule = PrefsHelper.getString("AntivirusScanScheduleTime", null, "AntivirusCategory");
        if (TextUtils.isEmpty(schedule)) {
            // On first use every day is enabled at the current time, so opening the dialogs at
            // 09:30 stores "1,1,1,1,1,1,1,09,30". Integer parsing later turns "09" into 9.
            schedule = "1,1,1,1,1,1,1," + new SimpleDateFormat("HH,mm", Locale.getDefault()).format(Calendar.getInstance().getTime());
            PrefsHelper.putString("AntivirusScanScheduleTime", schedule, "AntivirusCategory");
        }

        // The stored default means callers can index 7 and 8 without a length check on first run.
        return schedule.split(",");
    }

    /**
     * Disables one of the system and SD card checkboxes while the other is off, so the user cannot
     * switch both off. It also rebuilds the time and weekday summaries when a schedule is active.
     */
    final void refreshSummaries() {
        boolean systemScanEnable = PrefsHelper.getBoolean("AntivirusScanSystem", true, "AntivirusCategory");
        // Only disables here. Re-enabling happens in onPreferenceChange when the other box is
        // turned back on.
        if (!systemScanEnable) {
            sdCardCheck.setEnabled(false);
        } else {
            boolean sdCardScanEnable = PrefsHelper.getBoolean("AntivirusScanSDCard", true, "AntivirusCategory");
            if (!sdCardScanEnable) {
                systemCheck.setEnabled(false);
            }
        }

        // With scheduling off the summaries are left as they are; onPreferenceChange clears them
        // when scheduling is switched off.
        if (scheduleCheck.isChecked()) {
            String[] params = loadScheduleSettings();

            StringBuilder builder = new StringBuilder();
            // Builds a space-separated list of the short names of enabled days, for example "Mon
            // Wed " when only fields 1 and 3 are "1".
            for (int i = 0; i < weekNames.length; i++) {
                if (params[i].equalsIgnoreCase("1")) {
                    builder.append(weekAbbrs[i]);
                    builder.append(" ");
                }
            }

            // Converts the 24-hour value to a 12-hour display: hour 14 and minute 5 give "2:05"
            // with the PM string, and 12 stays 12 with PM.
            int hour = Integer.valueOf(params[7]);
            int minute = Integer.valueOf(params[8]);
            String suffix = getString((hour < 12) ? R.string.time_am : R.string.time_pm);
            hour = (hour > 12) ? hour - 12 : hour;
            String time = String.format(Locale.getDefault(), "%1$d:%2$02d %3$s", hour, minute, suffix);

            timePref.setSummary(time);
            weekPref.setSummary(builder.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshSummaries();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        int state = 0;
        // Only CheckBoxPreferences register this listener, so the new value is always a Boolean.
        boolean newValue = (boolean) value;

        // Assign the new changes
        PrefsHelper.putBoolean(preference.getKey(), newValue, "AntivirusCategory");

        // Apply the change of the selected preference
        switch (preference.getKey()) {
            // Maps each key to a small state number that the second switch acts on.
            case "AntivirusScanSystem":
                state = 1;
                break;
            case "AntivirusScanSDCard":
                state = 2;
                break;
            case "AntivirusScanScheduleOnTime":
                state = 3;
                break;
            case "AntivirusScanUpdate":
                state = 4;
                break;
        }

        // Cases 1 and 2 mirror refreshSummaries: turning one scan source on re-enables the other's
        // checkbox.
        switch (state) {
            case 1:
                if (!newValue) {
                    sdCardCheck.setEnabled(false);
                } else {
                    sdCardCheck.setEnabled(true);
                }
                break;
            case 2:
                if (!newValue) {
                    systemCheck.setEnabled(false);
                } else {
                    systemCheck.setEnabled(true);
                }
                break;
            case 3:
                // Turning scheduling on builds the same summaries as refreshSummaries and
                // registers the scan job using the stored or default schedule.
                if (newValue) {
                    String[] params = loadScheduleSettings();

                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < weekNames.length; i++) {
                        if (params[i].equalsIgnoreCase("1")) {
                            builder.append(weekAbbrs[i]);
                            builder.append(" ");
                        }
                    }

                    int hour = Integer.valueOf(params[7]);
                    int minute = Integer.valueOf(params[8]);
                    String suffix = getString((hour < 12) ? R.string.time_am : R.string.time_pm);
                    hour = (hour > 12) ? hour - 12 : hour;
                    String time = String.format(Locale.getDefault(), "%1$d:%2$02d %3$s", hour, minute, suffix);

                    AntivirusScheduler.scheduleScan();

                    timePref.setSummary(time);
                    weekPref.setSummary(builder.toString());
                } else {
                    // Turning scheduling off drops the stored schedule, so the next load starts
                    // again from the all-days default.
                    PrefsHelper.remove("AntivirusScanScheduleTime", "AntivirusCategory");
                    // Cancel the scheduled job
                    AntivirusScheduler.cancelAlarm(10);
                    timePref.setSummary(null);
                    weekPref.setSummary(null);
                }
                break;
            case 4:
                if (newValue) {
                    // Keeps an existing update time, or stores a random one from
                    // AntivirusScheduler so it stays fixed across later toggles.
                    String lastUpdate = PrefsHelper.getString("AntivirusScanUpdateTime",
                            AntivirusScheduler.getRandomUpdateTime(), "AntivirusCategory");
                    PrefsHelper.putString("AntivirusScanUpdateTime", lastUpdate, "AntivirusCategory");
                    // Register for new scheduled jobs
                    AntivirusScheduler.scheduleUpdate();
                } else {
                    // Remove for the update time reference
                    PrefsHelper.remove("AntivirusScanUpdateTime", "AntivirusCategory");
                    // Cancel the scheduled job
                    AntivirusScheduler.cancelAlarm(11);
                }
                break;
        }

        // Returning true lets the checkbox keep the new checked state.
        return true;
    }

    /**
     * Left empty because the preferences are added in onViewCreated instead.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before the findPreference calls below, which would otherwise return null.
        addPreferencesFromResource(R.xml.preference_antivirus);

        systemCheck = findPreference("AntivirusScanSystem");
        sdCardCheck = findPreference("AntivirusScanSDCard");
        CheckBoxPreference cloudCheck = findPreference("AntivirusScanCloud");
        updateCheck = findPreference("AntivirusScanUpdate");
        scheduleCheck = findPreference("AntivirusScanScheduleOnTime");

        systemCheck.setOnPreferenceChangeListener(this);
        sdCardCheck.setOnPreferenceChangeListener(this);
        // The cloud checkbox goes through onPreferenceChange only to have its value stored.
        cloudCheck.setOnPreferenceChangeListener(this);
        updateCheck.setOnPreferenceChangeListener(this);
        scheduleCheck.setOnPreferenceChangeListener(this);

        timePref = findPreference("AntivirusScanScheduleTime");
        weekPref = findPreference("AntivirusScanScheduleWeek");

        Preference updateNowPref = findPreference("AntivirusScanUpdateNow");
        updateNowPref.setOnPreferenceClickListener(this);
        timePref.setOnPreferenceClickListener(this);
        weekPref.setOnPreferenceClickListener(this);

        // Loaded after the preferences so that onResume's refreshSummaries can use them.
        weekNames = getResources().getStringArray(R.array.Week_Name);
        weekAbbrs = getResources().getStringArray(R.array.Week_Abbr);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Loaded for every click, which also stores the default schedule if none exists yet.
        String[] params = loadScheduleSettings();

        switch (preference.getKey()) {
            case "AntivirusScanUpdateNow":
                ScanEngine engine = ScanEngine.getInstance(LCApplication.getInstance().getAppContext());
                // A manual update starts only when the engine is idle and a network is available.
                // Otherwise a toast says whether an update or a scan is already running.
                if (engine.isIdle()) {
                    if (DeviceUtils.isNetworkConnected()) {
                        Activity activity = getActivity();
                        if (null != activity) {
                            activity.startService(new Intent(activity, AntivirusUpdateService.class));
                            Toast.makeText(activity, getString(R.string.antivirus_scan_update_notify), Toast.LENGTH_LONG).show();
                        } else {
                            Timber.e("Error: activity is null");
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.app_issue_network), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString((engine.getState() == ScanEngine.EngineState.STATE_UPDATING) ?
                            R.string.antivirus_scan_updating : R.string.antivirus_scan_scanning), Toast.LENGTH_LONG).show();
                }
                break;
            case "AntivirusScanScheduleTime":
                // The dialog opens at the stored hour and minute. The callback shares the params
                // array and writes the picked values into it.
                DialogHelper.showChoice(
                        getActivity(),
                        Integer.parseInt(params[7]),
                        Integer.parseInt(params[8]),
                        new ScanTimePickedCallback(this, params));
                break;
            case "AntivirusScanScheduleWeek":
                // Turns the seven day flags into booleans for the dialog's initial checks.
                boolean[] checks = new boolean[7];
                for (int i = 0; i < checks.length; i++) {
                    checks[i] = params[i].equals("1");
                }

                // The same checks array goes to both callbacks: WeekdayChoiceListener updates it
                // on each tap and WeekdayConfirmCallback reads it on confirm.
                DialogHelper.showCheckboxChoice(
                        getActivity(),
                        weekNames,
                        checks,
                        new WeekdayChoiceListener(this, checks),
                        new WeekdayConfirmCallback(this, checks, params));
                break;
        }

        // Returning false leaves click handling to the default preference behaviour as well.
        return false;
    }
}
