/*
 * Backs the antivirus scan settings screen. It inflates the preference XML and attaches itself to
 * the system, data, SD card and scheduled-scan checkboxes and to the time and weekday entries. It
 * keeps their stored values in the AntivirusCategory preferences consistent with storage
 * permissions and access. onPreferenceChange stores each new value and may then overwrite it with
 * false and open a permission or hint dialog. Clicks on the time and weekday entries open pickers
 * over the comma-separated schedule returned by loadScanSchedule. refreshPreferenceStates, run
 * from onResume, works out every stored flag again and pushes it back into the checkboxes, so it relies
 * on the fields set in onViewCreated.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.device.AntivirusScheduler;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.device.ResultCallback;
import com.ralsavo.sd3prj.security.item.ItemStorageVolume;
import com.ralsavo.sd3prj.security.service.AntivirusScanService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public final class ScanScheduleFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
   /**
    * Requested together through launcherForUserPermission, and checked at runtime only below API
    * 30, as hasStoragePermissions shows.
    */
   public final String[] storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
   /**
    * Filled in onViewCreated; updateScheduleSummary loops over weekDayName's length and uses the
    * same index into weekDayAbbr and the schedule's day flags, so all three need at least that
    * many entries.
    */
   public String[] weekDayName;
   public String[] weekDayAbbr;
   public CheckBoxPreference scheduleOnTimePref;
   public Preference timePref;
   public Preference weekPref;
   public CheckBoxPreference systemScanPref;
   public CheckBoxPreference dataScanPref;
   public CheckBoxPreference sdCardScanPref;
   public ActivityResultLauncher launcherForAllFilesAccess;
   public ActivityResultLauncher launcherForOverlayPermission;
   public ActivityResultLauncher launcherForUsageAccess;
   public ActivityResultLauncher launcherForUserPermission;

   // Schedule format: seven day flags (Sunday first), then hour and minute, comma separated.
   public static String[] loadScanSchedule() {
      String scheduleTime = PrefsHelper.getString("AntivirusScanScheduleTime", null, "AntivirusCategory");
      // A missing or empty value gets a default of all seven days at the current hour and minute.
      // The default is written back so later calls and both pickers see the same schedule.
      if (scheduleTime == null || scheduleTime.length() == 0) {
         Calendar now = Calendar.getInstance();
         scheduleTime = "1,1,1,1,1,1,1," + now.get(Calendar.HOUR_OF_DAY) + "," + now.get(Calendar.MINUTE);
         PrefsHelper.putString("AntivirusScanScheduleTime", scheduleTime, "AntivirusCategory");
      }

      // Indexes 0 to 6 are the day flags, 7 is the hour and 8 the minute; a value whose nine
      // fields are seven 1s, 14 and 30 yields "14" at index 7 and "30" at index 8.
      return scheduleTime.split(",");
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Registers one launcher for each result; every result works the stored flags out again.
      // The fourth is built only on API 30 and up, so launcherForAllFilesAccess stays null on
      // older systems.
      ActivityResultContracts.RequestMultiplePermissions userPermissionContract = new ActivityResultContracts.RequestMultiplePermissions();
      this.launcherForUserPermission = this.registerForActivityResult(userPermissionContract, result -> this.refreshPreferenceStates());
      ActivityResultContracts.StartActivityForResult usageAccessContract = new ActivityResultContracts.StartActivityForResult();
      this.launcherForUsageAccess = this.registerForActivityResult(usageAccessContract, result -> this.refreshPreferenceStates());
      ActivityResultContracts.StartActivityForResult overlayContract = new ActivityResultContracts.StartActivityForResult();
      this.launcherForOverlayPermission = this.registerForActivityResult(overlayContract, result -> this.refreshPreferenceStates());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
         ActivityResultContracts.StartActivityForResult allFilesContract = new ActivityResultContracts.StartActivityForResult();
         this.launcherForAllFilesAccess = this.registerForActivityResult(allFilesContract, result -> this.refreshPreferenceStates());
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View result = super.onCreateView(inflater, container, savedInstanceState);
      // Paints the inherited list view white before returning it.
      result.setBackgroundColor(ContextCompat.getColor(this.requireContext(), R.color.white));
      return result;
   }

   @Override
   public final void onResume() {
      super.onResume();
      // refreshPreferenceStates dereferences the preference fields assigned in onViewCreated, so
      // onResume must not run before onViewCreated.
      this.refreshPreferenceStates();
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The checkbox keys are the ones handled in onPreferenceChange, and p_time and p_week are
      // the ones handled in onPreferenceClick. The fragment is attached only to lookups that
      // return non-null, but each field takes the lookup as is. The other methods use these fields
      // without null checks, so every key must exist in the inflated screen.
      CheckBoxPreference systemPreference = (CheckBoxPreference)this.findPreference("AntivirusScanSystem");
      if (systemPreference != null) {
         systemPreference.setOnPreferenceChangeListener(this);
      }

      this.systemScanPref = systemPreference;
      CheckBoxPreference dataPreference = (CheckBoxPreference)this.findPreference("AntivirusScanData");
      if (dataPreference != null) {
         dataPreference.setOnPreferenceChangeListener(this);
      }

      this.dataScanPref = dataPreference;
      CheckBoxPreference sdCardPreference = (CheckBoxPreference)this.findPreference("AntivirusScanSDCard");
      if (sdCardPreference != null) {
         sdCardPreference.setOnPreferenceChangeListener(this);
      }

      this.sdCardScanPref = sdCardPreference;
      CheckBoxPreference scheduleOnTimePreference = (CheckBoxPreference)this.findPreference("AntivirusScanScheduleOnTime");
      if (scheduleOnTimePreference != null) {
         scheduleOnTimePreference.setOnPreferenceChangeListener(this);
      }

      this.scheduleOnTimePref = scheduleOnTimePreference;
      Preference timePreference = this.findPreference("p_time");
      if (timePreference != null) {
         timePreference.setOnPreferenceClickListener(this);
      }

      this.timePref = timePreference;
      Preference weekPreference = this.findPreference("p_week");
      if (weekPreference != null) {
         weekPreference.setOnPreferenceClickListener(this);
      }

      this.weekPref = weekPreference;
      this.weekDayName = this.getResources().getStringArray(R.array.Week_Name);
      this.weekDayAbbr = this.getResources().getStringArray(R.array.Week_Abbr);
   }

   // Inflates the settings screen and installs it as the root, optionally starting at the screen with the given key.
   @Override
   public final void onCreatePreferences(Bundle savedInstanceState, String key) {
      this.setPreferencesFromResource(R.xml.preference_av_settings, key);
   }

   // Storage permissions only need a runtime grant below Android 11.
   public final boolean hasStoragePermissions() {
      // From API 30 on, this always returns true. Below it, every entry of storagePermissions must
      // be granted (checkSelfPermission returning 0), and the first one missing returns false.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
         for (String permission : this.storagePermissions) {
            if (ContextCompat.checkSelfPermission(this.requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
               return false;
            }
         }
      }

      return true;
   }

   public final void updateScheduleSummary() {
      // Needs weekDayName, weekDayAbbr, weekPref and timePref from onViewCreated.
      String[] scheduleTime = loadScanSchedule();
      StringBuilder scheduleTimeStr = new StringBuilder();
      int dayCount = this.weekDayName.length;

      // Each day flagged "1" adds its abbreviation and a space. Flags 1,0,1,0,0,0,0 give
      // abbreviations 0 and 2, each followed by a space, and all zeros give an empty string.
      for(int i = 0; i < dayCount; ++i) {
         if ("1".equals(scheduleTime[i])) {
            scheduleTimeStr.append(this.weekDayAbbr[i]);
            scheduleTimeStr.append(" ");
         }
      }

      this.weekPref.setSummary(scheduleTimeStr.toString());
      // parseInt throws if the stored hour or minute is not numeric.
      int h = scheduleTime[7] != null ? Integer.parseInt(scheduleTime[7]) : 0;
      int m = scheduleTime[8] != null ? Integer.parseInt(scheduleTime[8]) : 0;
      // Converts to 12-hour form: hour 14 and minute 5 give "2:05" plus the PM string, hour 12
      // stays 12 with PM, and hours below 12 are shown unchanged with AM.
      String amPm = this.getString(h >= 12 ? R.string.time_pm : R.string.time_am);
      Object[] args = new Object[]{h > 12 ? h - 12 : h, m, amPm};
      this.timePref.setSummary(String.format(Locale.getDefault(), "%d:%02d %s", Arrays.copyOf(args, 3)));
   }

   public final boolean onPreferenceChange(Preference preference, Object newValue) {
      // The cast means only two-state preferences may reach this method.
      boolean enabled = ((Boolean)newValue).booleanValue();
      String pref = preference.getKey();
      // The new value is stored before any checks; branches that find a missing permission or
      // missing access overwrite it with false afterwards.
      PrefsHelper.putString(pref, String.valueOf(newValue), "AntivirusCategory");
      boolean sdCardSelectable = false;
      // Each hash case is confirmed with equals, so another key with the same hash falls through
      // with no effect.
      switch(pref.hashCode()) {
      case -1641723205:
         if (pref.equals("AntivirusScanScheduleOnTime")) {
            if (enabled) {
               // With no stored cloud agreement, the agreement dialog takes over and its callback
               // receives the preference and the requested value. Otherwise the summary is shown
               // and DocumentsQuery runs at once.
               Boolean cloudAgree = PrefsHelper.getBoolean("AntivirusScanCloudAgree", false, "AntivirusCategory");
               if (cloudAgree) {
                  this.updateScheduleSummary();
                  AntivirusScheduler.scheduleScan();
               } else {
                  DialogHelper.showCloudAgreement(this.requireActivity(), new ResultCallback() {
                     @Override
                     public void onResult(Object... data) {
                        ((TwoStatePreference) preference).setChecked(enabled);
                        ScanScheduleFragment.this.updateScheduleSummary();
                        AntivirusScheduler.scheduleScan();
                     }
                  });
               }
            } else {
               LCApplication application = LCApplication.getInstance();
               // Removing the stored time makes the next loadScanSchedule rebuild its default from
               // the current clock time.
               application.getAppContext().getSharedPreferences("AntivirusCategory", Context.MODE_PRIVATE).edit().remove("AntivirusScanScheduleTime").apply();
               Context cc = this.requireContext();
               AlarmManager alarmMgr = (AlarmManager)cc.getSystemService(Context.ALARM_SERVICE);
               // The flag value depends on API 31. Android matches PendingIntents by component and
               // request code, so this is the alarm AntivirusScheduler sets for AntivirusScanService
               // with request code 10.
               int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
               Intent intent = new Intent(cc, AntivirusScanService.class);
               PendingIntent sender = PendingIntent.getService(cc, 10, intent, flags);
               if (sender != null) {
                  alarmMgr.cancel(sender);
               }

               // Both entries get a null summary, so no schedule stays displayed.
               this.weekPref.setSummary(null);
               this.timePref.setSummary(null);
            }
         }
         break;
      case -1608154919:
         // Turning SD card scanning on without SD card access stores false again and explains why
         // through showStorageHintDialog.
         if (pref.equals("AntivirusScanSDCard") && enabled && !DeviceUtils.hasStorageAccess(true)) {
            PrefsHelper.putBoolean(pref, false, "AntivirusCategory");
            this.showStorageHintDialog(StorageType.SDCARD);
         }
         break;
      case -1557760473:
         if (pref.equals("AntivirusScanSystem")) {
            Preference dataPref = this.dataScanPref;
            // The data option's selectable state follows the system value, matching the pairing
            // rule in refreshPreferenceStates; it changes only when it differs.
            if (dataPref.isSelectable() != enabled) {
               dataPref.setSelectable(enabled);
            }
         }
         break;
      case 945394082:
         if (pref.equals("AntivirusScanData")) {
            // Below API 30, a missing storage permission stores false and then either shows a
            // rationale or requests both permissions. The early return leaves the system and SD
            // card preferences untouched.
            if (enabled && !this.hasStoragePermissions()) {
               PrefsHelper.putBoolean(pref, false, "AntivirusCategory");
               String[] permissions = this.storagePermissions;
               String permission = permissions[0];
               FragmentActivity host = this.getActivity();
               boolean rationale;
               if (host != null) {
                  FragmentActivity hostActivity = host;
                  int sdk = Build.VERSION.SDK_INT;
                  // The rationale check is chosen by API level and tests only permissions[0]; with
                  // no host, no rationale is shown and the request is launched directly.
                  if (sdk >= Build.VERSION_CODES.TIRAMISU || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                     rationale = ActivityCompat.shouldShowRequestPermissionRationale(hostActivity, permission);
                  } else {
                     rationale = false;
                  }
               } else {
                  rationale = false;
               }

               if (rationale) {
                  FragmentActivity activity = this.requireActivity();
                  Object[] formatArgs = new Object[]{this.getString(R.string.app_permission_storage)};
                  String message = this.getResources().getString(R.string.app_permission_request, formatArgs);
                  DialogHelper.showMessage(activity, message, false, new ResultCallback() {
                     @Override
                     public void onResult(Object... data) {
                        ScanScheduleFragment.this.launcherForUserPermission.launch(permissions);
                     }
                  });
               } else {
                  this.launcherForUserPermission.launch(permissions);
               }

               return false;
            }

            // With the permission granted but no default storage access, false is stored and the
            // API level picks the dialog: the storage hint below 30, the issue-permission dialog
            // otherwise.
            if (enabled && !DeviceUtils.hasStorageAccess(false)) {
               PrefsHelper.putBoolean(pref, false, "AntivirusCategory");
               if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                  this.showStorageHintDialog(StorageType.DEFAULT);
                  return false;
               }

               this.showIssuePermissionDialog();
               return false;
            }

            // SD card scanning depends on data scanning, so turning data off also stores SD card
            // as off and unchecks it.
            if (!enabled) {
               PrefsHelper.putBoolean("AntivirusScanSDCard", false, "AntivirusCategory");
               TwoStatePreference sdCardChecked = this.sdCardScanPref;
               sdCardChecked.setChecked(false);
            }

            Preference systemPref = this.systemScanPref;
            if (systemPref.isSelectable() != enabled) {
               systemPref.setSelectable(enabled);
            }

            CheckBoxPreference sdCardPref = this.sdCardScanPref;
            // The SD card option is enabled only while data is on and isSdCardRestricted is
            // true; setEnabled runs only when it actually changes.
            if (enabled && DeviceUtils.isSdCardRestricted()) {
               sdCardSelectable = true;
            }

            if (sdCardPref.isEnabled() != sdCardSelectable) {
               sdCardPref.setEnabled(sdCardSelectable);
            }
         }
         break;
      default:
         break;
      }

      return true;
   }

   @Override
   public final boolean onPreferenceClick(Preference preference) {
      String key = preference.getKey();
      // Both branches dismiss any dialog still showing from DialogHelper.dialog and store
      // the new one there, so at most one of these dialogs is open at a time.
      if (Objects.equals(key, "p_time")) {
         String[] scheduleTime = loadScanSchedule();
         FragmentActivity activity = this.requireActivity();
         int hour = Integer.parseInt(scheduleTime[7]);
         int minute = Integer.parseInt(scheduleTime[8]);
         // The listener writes the picked time into the same array read here, at index 7 and 8.
         TimePickerDialog.OnTimeSetListener listener = (picker, h, m) -> {
            scheduleTime[7] = String.valueOf(h);
            scheduleTime[8] = String.valueOf(m);
            PrefsHelper.putString("AntivirusScanScheduleTime", TextUtils.join(",", scheduleTime), "AntivirusCategory");
            AntivirusScheduler.scheduleScan();
            this.updateScheduleSummary();
         };
         Dialog shownDialog = DialogHelper.dialog;
         if (shownDialog != null && shownDialog.isShowing()) {
            Dialog previousDialog = DialogHelper.dialog;
            if (previousDialog != null) {
               previousDialog.dismiss();
            }
         }

         DialogHelper.dialog = null;
         // The picker starts at the stored time in 12-hour mode, and setCancelable(false) keeps it
         // from closing by a cancel gesture.
         TimePickerDialog dialog = new TimePickerDialog(activity, listener, hour, minute, false);
         dialog.setTitle("");
         dialog.setCancelable(false);
         DialogHelper.dialog = dialog;
         dialog.show();
      } else if (Objects.equals(key, "p_week")) {
         String[] scheduleTime = loadScanSchedule();
         // One weekTemp array is shared by the choice listener, the dialog's checked items and the
         // confirm listener, so the toggles made in the dialog are exactly what OK sees; the
         // Cancel button has no listener.
         boolean[] weekTemp = new boolean[7];

         for(int i = 0; i < 7; ++i) {
            weekTemp[i] = "1".equals(scheduleTime[i]);
         }

         FragmentActivity activity = this.requireActivity();
         DialogInterface.OnMultiChoiceClickListener choiceListener = (d, which, isChecked) -> weekTemp[which] = isChecked;
         DialogInterface.OnClickListener confirmListener = (d, which) -> {
            for (int i = 0; i < 7; ++i) {
               scheduleTime[i] = weekTemp[i] ? "1" : "0";
            }
            PrefsHelper.putString("AntivirusScanScheduleTime", TextUtils.join(",", scheduleTime), "AntivirusCategory");
            AntivirusScheduler.scheduleScan();
            this.updateScheduleSummary();
         };
         Dialog shownDialog = DialogHelper.dialog;
         if (shownDialog != null && shownDialog.isShowing()) {
            Dialog previousDialog = DialogHelper.dialog;
            if (previousDialog != null) {
               previousDialog.dismiss();
            }
         }

         DialogHelper.dialog = null;
         AlertDialog.Builder builder = new AlertDialog.Builder(activity);
         builder.setMultiChoiceItems(R.array.Week_Name, weekTemp, choiceListener);
         builder.setPositiveButton(R.string.general_ok, confirmListener);
         builder.setNegativeButton(R.string.general_cancel, null);
         builder.setCancelable(false);
         (DialogHelper.dialog = builder.create()).show();
      }

      return true;
   }

   public final void showIssuePermissionDialog() {
      DialogHelper.showMessageResId(this.requireActivity(), R.string.app_issue_permission, new ResultCallback() {
         @Override
         public void onResult(Object... data) {
            ScanScheduleFragment.this.launcherForAllFilesAccess.launch(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", Uri.parse("package:" + ScanScheduleFragment.this.requireContext().getPackageName())));
         }
      });
   }

   public final void showStorageHintDialog(StorageType storageType) {
      // Each case checks access again itself, so when access already exists nothing is shown. Any
      // StorageType other than DEFAULT and SDCARD throws IllegalArgument.
      switch(storageType) {
      case DEFAULT:
         if (!DeviceUtils.hasStorageAccess(storageType == StorageType.SDCARD)) {
            DialogHelper.showMessageResId(this.requireActivity(), R.string.antivirus_scan_storage_default_hint, null);
         }
         break;
      case SDCARD:
         if (DeviceUtils.isSdCardRestricted() && !DeviceUtils.hasStorageAccess(storageType == StorageType.SDCARD)) {
            FragmentActivity activity = this.requireActivity();
            ItemStorageVolume volume = DeviceUtils.findStorageVolume(true);
            // When no SD card volume is found, null is passed as the message argument.
            Object[] formatArgs = new Object[]{volume != null ? volume.getUuid() : null};
            String message = this.getResources().getString(R.string.antivirus_scan_storage_sdcard_hint, formatArgs);
            DialogHelper.showMessage(activity, message, false, null);
            return;
         }
         break;
      default:
         throw new kotlin.NoWhenBranchMatchedException();
      }

   }

   public final void refreshPreferenceStates() {
      TwoStatePreference dataChecked = this.dataScanPref;
      boolean sdCardSelectable = false;
      // Data stays on only with the runtime permission and default storage access. SD card also
      // needs SD card access and data on. System is forced on whenever data ends up off, so at
      // least one of the two is stored as on. Example: data is checked but the permission was
      // revoked, so data becomes false, SD card false and system true.
      PrefsHelper.putBoolean("AntivirusScanData", dataChecked.isChecked() && this.hasStoragePermissions() && DeviceUtils.hasStorageAccess(false), "AntivirusCategory");
      boolean defaultOff = false;
      boolean dataEnabled = PrefsHelper.getBoolean("AntivirusScanData", defaultOff, "AntivirusCategory");
      TwoStatePreference sdCardChecked = this.sdCardScanPref;
      PrefsHelper.putBoolean("AntivirusScanSDCard", sdCardChecked.isChecked() && this.hasStoragePermissions() && DeviceUtils.hasStorageAccess(true) && dataEnabled, "AntivirusCategory");
      boolean sdCardEnabled = PrefsHelper.getBoolean("AntivirusScanSDCard", defaultOff, "AntivirusCategory");
      TwoStatePreference systemChecked = this.systemScanPref;
      PrefsHelper.putBoolean("AntivirusScanSystem", systemChecked.isChecked() || !dataEnabled, "AntivirusCategory");
      boolean systemEnabled = PrefsHelper.getBoolean("AntivirusScanSystem", true, "AntivirusCategory");
      systemChecked = this.systemScanPref;
      systemChecked.setChecked(systemEnabled);
      // The system and data options each stay editable only while the other one is on.
      Preference systemPref = this.systemScanPref;
      // System's selectable state takes the stored data value and data's takes the stored system
      // value; each changes only when it differs.
      if (systemPref.isSelectable() != dataEnabled) {
         systemPref.setSelectable(dataEnabled);
      }

      dataChecked = this.dataScanPref;
      dataChecked.setChecked(dataEnabled);
      Preference dataPref = this.dataScanPref;
      if (dataPref.isSelectable() != systemEnabled) {
         dataPref.setSelectable(systemEnabled);
      }

      sdCardChecked = this.sdCardScanPref;
      sdCardChecked.setChecked(sdCardEnabled);
      CheckBoxPreference sdCardPref = this.sdCardScanPref;
      // SD card is selectable only when data is stored on and isSdCardRestricted is true.
      if (dataEnabled && DeviceUtils.isSdCardRestricted()) {
         sdCardSelectable = true;
      }

      if (sdCardPref.isEnabled() != sdCardSelectable) {
         sdCardPref.setEnabled(sdCardSelectable);
      }

      Preference sdCardVisibility = this.sdCardScanPref;
      boolean sdCardAvailable = DeviceUtils.isSdCardRestricted();
      // The visibility follows isSdCardRestricted; setVisible refreshes the list only on a change.
      sdCardVisibility.setVisible(sdCardAvailable);

      TwoStatePreference schedulePref = this.scheduleOnTimePref;
      // The schedule summary is refreshed only while the schedule checkbox is checked.
      if (schedulePref.isChecked()) {
         this.updateScheduleSummary();
      }

   }
}
