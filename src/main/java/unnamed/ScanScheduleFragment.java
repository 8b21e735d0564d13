/*
 * Backs the antivirus scan settings screen. It inflates the preference XML and attaches itself to
 * the system, data, SD card and scheduled-scan checkboxes and to the time and weekday entries. It
 * keeps their stored values in the AntivirusCategory preferences consistent with storage
 * permissions and access. onPreferenceChange stores each new value and may then overwrite it with
 * false and open a permission or hint dialog. Clicks on the time and weekday entries open pickers
 * over the comma-separated schedule returned by loadScanSchedule. refreshPreferenceStates, run
 * from H, works out every stored flag again and pushes it back into the checkboxes, so it relies
 * on the fields set in onViewCreated.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.TwoStatePreference;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.service.AvScanService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Objects;

public final class ScanScheduleFragment extends PreferenceFragmentCompat implements PreferenceEventListener {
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
   public ResultLauncher launcherForAllFilesAccess;
   public ResultLauncher launcherForOverlayPermission;
   public ResultLauncher launcherForUsageAccess;
   public ResultLauncher launcherForUserPermission;

   // Schedule format: seven day flags (Sunday first), then hour and minute, comma separated.
   public static String[] loadScanSchedule() {
      String scheduleTime = (String)HashUtils.getPreference(null, "AntivirusScanScheduleTime", "AntivirusCategory");
      // A missing or empty value gets a default of all seven days at the current hour and minute.
      // The default is written back so later calls and both pickers see the same schedule.
      if (scheduleTime == null || scheduleTime.length() == 0) {
         Calendar now = Calendar.getInstance();
         scheduleTime = CloseUtils.formatSchedule("1,1,1,1,1,1,1,", now.get(11), now.get(12), ",");
         HashUtils.putPreference(scheduleTime, "AntivirusScanScheduleTime", "AntivirusCategory");
      }

      // Indexes 0 to 6 are the day flags, 7 is the hour and 8 the minute; a value whose nine
      // fields are seven 1s, 14 and 30 yields "14" at index 7 and "30" at index 8.
      return (String[])StringExt.split(scheduleTime, new String[]{","}).toArray(new String[0]);
   }

   @Override
   public final void B(Bundle savedInstanceState) {
      super.B(savedInstanceState);
      // Builds one ResultLauncher through O for each ScanScheduleResultCallback index 0 to 3; the
      // fourth is built only on API 30 and up, so launcherForAllFilesAccess stays null on older
      // systems.
      ActivityContract userPermissionContract = new ActivityContract(0);
      this.launcherForUserPermission = (ResultLauncher)this.O(new ScanScheduleResultCallback(this, 0), userPermissionContract);
      ActivityContract usageAccessContract = new ActivityContract(2);
      this.launcherForUsageAccess = (ResultLauncher)this.O(new ScanScheduleResultCallback(this, 1), usageAccessContract);
      ActivityContract overlayContract = new ActivityContract(2);
      this.launcherForOverlayPermission = (ResultLauncher)this.O(new ScanScheduleResultCallback(this, 2), overlayContract);
      if (Build.VERSION.SDK_INT >= 30) {
         ActivityContract allFilesContract = new ActivityContract(2);
         this.launcherForAllFilesAccess = (ResultLauncher)this.O(new ScanScheduleResultCallback(this, 3), allFilesContract);
      }

   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View result = super.onCreateView(inflater, container, savedInstanceState);
      // Paints the inherited list view white before returning it.
      result.setBackgroundColor(ContextCompat.getColor(this.R(), R.color.white));
      return result;
   }

   @Override
   public final void H() {
      this.E = true;
      // refreshPreferenceStates dereferences the preference fields assigned in onViewCreated, so H
      // must not run before onViewCreated.
      this.refreshPreferenceStates();
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The checkbox keys are the ones handled in onPreferenceChange, and p_time and p_week are
      // the ones handled in onPreferenceClick. The fragment is attached only to lookups that
      // return non-null, but each field takes W's result as is. The other methods use these fields
      // without null checks, so every key must exist in the inflated screen.
      CheckBoxPreference systemPreference = (CheckBoxPreference)this.W("AntivirusScanSystem");
      if (systemPreference != null) {
         systemPreference.e = this;
      }

      this.systemScanPref = systemPreference;
      CheckBoxPreference dataPreference = (CheckBoxPreference)this.W("AntivirusScanData");
      if (dataPreference != null) {
         dataPreference.e = this;
      }

      this.dataScanPref = dataPreference;
      CheckBoxPreference sdCardPreference = (CheckBoxPreference)this.W("AntivirusScanSDCard");
      if (sdCardPreference != null) {
         sdCardPreference.e = this;
      }

      this.sdCardScanPref = sdCardPreference;
      CheckBoxPreference scheduleOnTimePreference = (CheckBoxPreference)this.W("AntivirusScanScheduleOnTime");
      if (scheduleOnTimePreference != null) {
         scheduleOnTimePreference.e = this;
      }

      this.scheduleOnTimePref = scheduleOnTimePreference;
      Preference timePreference = this.W("p_time");
      if (timePreference != null) {
         timePreference.f_2 = this;
      }

      this.timePref = timePreference;
      Preference weekPreference = this.W("p_week");
      if (weekPreference != null) {
         weekPreference.f_2 = this;
      }

      this.weekPref = weekPreference;
      this.weekDayName = this.r().getStringArray(R.array.Week_Name);
      this.weekDayAbbr = this.r().getStringArray(R.array.Week_Abbr);
   }

   // Inflates the settings screen and installs it as the root, optionally starting at the screen with the given key.
   @Override
   public final void X(String key) {
      // Y must already exist; when it is null, the method ends with the state failure below
      // instead of inflating.
      PreferenceManager manager = this.Y;
      if (manager != null) {
         Context context = this.R();
         // manager.e stays true only while the XML is inflated and k(manager) runs; it is reset
         // after any pending editor is applied.
         manager.e = true;
         PreferenceInflater inflater = new PreferenceInflater(context, manager);
         XmlResourceParser xml = context.getResources().getXml(R.xml.preference_av_settings);
         PreferenceGroup group;
         try {
            // The parser is closed in finally, so it is released even when inflation throws.
            group = inflater.c(xml);
         } finally {
            xml.close();
         }

         PreferenceScreen screen = (PreferenceScreen)group;
         Preference preference = screen;
         preference.k(manager);
         SharedPreferences.Editor editor = manager.d;
         if (editor != null) {
            editor.apply();
         }

         manager.e = false;
         // A non-null key must name a nested PreferenceScreen; any other preference, or a key that
         // resolves to null, fails the instanceof test and triggers Assertions.fail.
         if (key != null) {
            preference = screen.y(key);
            if (!(preference instanceof PreferenceScreen)) {
               Assertions.fail(CloseUtils.concat("Preference object with key ", key, " is not a PreferenceScreen"));
               return;
            }
         }

         PreferenceScreen newScreen = (PreferenceScreen)preference;
         PreferenceManager currentManager = this.Y;
         PreferenceGroup oldScreen = currentManager.g;
         // The swap happens only for a different screen, so n() is never called on the screen
         // being kept. When b0 is set, message 1 is posted to d0 only if none is queued, so
         // repeated calls merge into one pending message.
         if (newScreen != oldScreen) {
            if (oldScreen != null) {
               oldScreen.n();
            }

            currentManager.g = newScreen;
            this.a0 = true;
            if (this.b0) {
               Handler handler = this.d0;
               if (!handler.hasMessages(1)) {
                  handler.obtainMessage(1).sendToTarget();
               }
            }
         }

         return;
      }

      Assertions.failState("This should be called after super.onCreate.");
   }

   // Storage permissions only need a runtime grant below Android 11.
   public final boolean hasStoragePermissions() {
      // From API 30 on, this always returns true. Below it, every entry of storagePermissions must
      // be granted (checkSelfPermission returning 0), and the first one missing returns false.
      if (Build.VERSION.SDK_INT < 30) {
         for (String permission : this.storagePermissions) {
            if (ContextCompat.checkSelfPermission(this.R(), permission) != 0) {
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
         if (StringExt.equalsValue(scheduleTime[i], "1")) {
            scheduleTimeStr.append(this.weekDayAbbr[i]);
            scheduleTimeStr.append(" ");
         }
      }

      this.weekPref.v(scheduleTimeStr.toString());
      // parseInt throws if the stored hour or minute is not numeric.
      int h = scheduleTime[7] != null ? Integer.parseInt(scheduleTime[7]) : 0;
      int m = scheduleTime[8] != null ? Integer.parseInt(scheduleTime[8]) : 0;
      // Converts to 12-hour form: hour 14 and minute 5 give "2:05" plus the PM string, hour 12
      // stays 12 with PM, and hours below 12 are shown unchanged with AM.
      String amPm = this.s(h >= 12 ? R.string.time_pm : R.string.time_am);
      Object[] args = new Object[]{h > 12 ? h - 12 : h, m, amPm};
      this.timePref.v(String.format(Locale.getDefault(), "%d:%02d %s", Arrays.copyOf(args, 3)));
   }

   public final void onPreferenceChange(Preference preference, Object newValue) {
      // The cast means only two-state preferences may reach this method.
      boolean enabled = ((Boolean)newValue).booleanValue();
      String pref = preference.m;
      // The new value is stored before any checks; branches that find a missing permission or
      // missing access overwrite it with false afterwards.
      HashUtils.putPreference(newValue, pref, "AntivirusCategory");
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
               Boolean cloudAgree = (Boolean)HashUtils.getPreference((Object)false, "AntivirusScanCloudAgree", "AntivirusCategory");
               if (cloudAgree) {
                  this.updateScheduleSummary();
                  DocumentsQuery.queryDocuments(this.R());
               } else {
                  DialogHelper.showCloudAgreement(this.Q(), new ICloudAgreeCallback(this, preference, enabled));
               }
            } else {
               LCApplication application = LCApplication.instance;
               // Removing the stored time makes the next loadScanSchedule rebuild its default from
               // the current clock time.
               AppContextProvider.getContext().getSharedPreferences("AntivirusCategory", 0).edit().remove("AntivirusScanScheduleTime").apply();
               Context cc = this.R();
               AlarmManager alarmMgr = (AlarmManager)cc.getSystemService("alarm");
               // The flag value depends on API 31. Android matches PendingIntents by component and
               // request code, so cancel removes only an alarm registered with an equal intent for
               // AvScanService and request code 10.
               int flags = Build.VERSION.SDK_INT >= 31 ? 67108864 : 134217728;
               Intent intent = new Intent(cc, AvScanService.class);
               PendingIntent sender = PendingIntent.getService(cc, 10, intent, flags);
               if (sender != null) {
                  alarmMgr.cancel(sender);
               }

               // Both entries get null through v, so no schedule stays displayed.
               this.weekPref.v(null);
               this.timePref.v(null);
            }
         }
         break;
      case -1608154919:
         // Turning SD card scanning on without SD card access stores false again and explains why
         // through showStorageHintDialog.
         if (pref.equals("AntivirusScanSDCard") && enabled && !AppStorageHelper.hasStorageAccess(StorageType.SDCARD)) {
            HashUtils.putPreference(Boolean.FALSE, pref, "AntivirusCategory");
            this.showStorageHintDialog(StorageType.SDCARD);
         }
         break;
      case -1557760473:
         if (pref.equals("AntivirusScanSystem")) {
            Preference dataPref = this.dataScanPref;
            // The data option's r follows the system value, matching the pairing rule in
            // refreshPreferenceStates; h() runs only when r actually changes.
            if (dataPref.r != enabled) {
               dataPref.r = enabled;
               dataPref.h();
            }
         }
         break;
      case 945394082:
         if (pref.equals("AntivirusScanData")) {
            // Below API 30, a missing storage permission stores false and then either shows a
            // rationale or requests both permissions. The early return leaves the system and SD
            // card preferences untouched.
            if (enabled && !this.hasStoragePermissions()) {
               HashUtils.putPreference(Boolean.FALSE, pref, "AntivirusCategory");
               String[] permissions = this.storagePermissions;
               String permission = permissions[0];
               FragmentHost host = this.t;
               boolean rationale;
               if (host != null) {
                  HostActivity hostActivity = host.activity;
                  int sdk = Build.VERSION.SDK_INT;
                  // The rationale check is chosen by API level and tests only permissions[0]; with
                  // no host, no rationale is shown and the request is launched directly.
                  if (sdk >= 33 || !TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
                     rationale = sdk >= 32 ? PermissionRationaleApi32.shouldShow(hostActivity, permission)
                           : sdk == 31 ? PermissionRationaleApi31.shouldShow(hostActivity, permission)
                           : PermissionRationaleApi23.shouldShow(hostActivity, permission);
                  } else {
                     rationale = false;
                  }
               } else {
                  rationale = false;
               }

               if (rationale) {
                  HostActivity activity = this.Q();
                  Object[] formatArgs = new Object[]{this.s(R.string.app_permission_storage)};
                  String message = this.r().getString(R.string.app_permission_request, formatArgs);
                  DialogHelper.showMessage(activity, message, false, new IPermissionRationaleCallback(this, 3));
               } else {
                  this.launcherForUserPermission.launch(permissions);
               }

               return;
            }

            // With the permission granted but no default storage access, false is stored and the
            // API level picks the dialog: the storage hint below 30, the issue-permission dialog
            // otherwise.
            if (enabled && !AppStorageHelper.hasStorageAccess(StorageType.DEFAULT)) {
               HashUtils.putPreference(Boolean.FALSE, pref, "AntivirusCategory");
               if (Build.VERSION.SDK_INT < 30) {
                  this.showStorageHintDialog(StorageType.DEFAULT);
                  return;
               }

               this.showIssuePermissionDialog();
               return;
            }

            // SD card scanning depends on data scanning, so turning data off also stores SD card
            // as off and passes false to its y.
            if (!enabled) {
               HashUtils.putPreference(Boolean.FALSE, "AntivirusScanSDCard", "AntivirusCategory");
               TwoStatePreference sdCardChecked = this.sdCardScanPref;
               sdCardChecked.y(false);
            }

            Preference systemPref = this.systemScanPref;
            if (systemPref.r != enabled) {
               systemPref.r = enabled;
               systemPref.h();
            }

            CheckBoxPreference sdCardPref = this.sdCardScanPref;
            // The SD card option is selectable only while data is on and isSdCardRestricted is
            // true; i and h run only when q actually changes.
            if (enabled && AppStorageHelper.isSdCardRestricted()) {
               sdCardSelectable = true;
            }

            if (sdCardPref.q != sdCardSelectable) {
               sdCardPref.q = sdCardSelectable;
               sdCardPref.i(sdCardPref.w());
               sdCardPref.h();
            }
         }
         break;
      default:
         break;
      }

   }

   @Override
   public final void onPreferenceClick(Preference preference) {
      String key = preference.m;
      // Both branches dismiss any dialog still showing from DialogHelper.currentDialog and store
      // the new one there, so at most one of these dialogs is open at a time.
      if (Objects.equals(key, "p_time")) {
         String[] scheduleTime = loadScanSchedule();
         HostActivity activity = this.Q();
         int hour = Integer.parseInt(scheduleTime[7]);
         int minute = Integer.parseInt(scheduleTime[8]);
         // ScheduleTimeSetter receives the same array read here, along with index 7.
         ScheduleTimeSetter listener = new ScheduleTimeSetter(scheduleTime, this, 7, false);
         Dialog shownDialog = DialogHelper.currentDialog;
         if (shownDialog != null && shownDialog.isShowing()) {
            Dialog previousDialog = DialogHelper.currentDialog;
            if (previousDialog != null) {
               previousDialog.dismiss();
            }
         }

         DialogHelper.currentDialog = null;
         // The picker starts at the stored time in 12-hour mode, and setCancelable(false) keeps it
         // from closing by a cancel gesture.
         TimePickerDialog dialog = new TimePickerDialog(activity, new TimeSetListenerAdapter(listener), hour, minute, false);
         dialog.setTitle("");
         dialog.setCancelable(false);
         DialogHelper.currentDialog = dialog;
         dialog.show();
      } else if (Objects.equals(key, "p_week")) {
         String[] scheduleTime = loadScanSchedule();
         // One weekTemp array is shared by the choice listener, the dialog's checked items and the
         // confirm listener, so the toggles made in the dialog are exactly what OK sees; the
         // Cancel button has no listener.
         boolean[] weekTemp = new boolean[7];

         for(int i = 0; i < 7; ++i) {
            weekTemp[i] = StringExt.equalsValue(scheduleTime[i], "1");
         }

         HostActivity activity = this.Q();
         WeekDayChoiceListener choiceListener = new WeekDayChoiceListener(weekTemp);
         WeekScheduleConfirm confirmListener = new WeekScheduleConfirm(weekTemp, this, scheduleTime, 4);
         Dialog shownDialog = DialogHelper.currentDialog;
         if (shownDialog != null && shownDialog.isShowing()) {
            Dialog previousDialog = DialogHelper.currentDialog;
            if (previousDialog != null) {
               previousDialog.dismiss();
            }
         }

         DialogHelper.currentDialog = null;
         DialogBuilder builder = new DialogBuilder(activity);
         DialogParams params = (DialogParams)builder.params;
         params.items = params.context.getResources().getTextArray(R.array.Week_Name);
         params.multiChoiceListener = choiceListener;
         params.checkedItems = weekTemp;
         params.multiChoice = true;
         DialogClickAdapter positiveListener = new DialogClickAdapter(confirmListener, 1);
         params.positiveText = params.context.getText(R.string.general_ok);
         params.positiveListener = positiveListener;
         params.negativeText = params.context.getText(R.string.general_cancel);
         params.negativeListener = null;
         params.cancelable = false;
         (DialogHelper.currentDialog = builder.create()).show();
      }

   }

   public final void showIssuePermissionDialog() {
      DialogHelper.showMessageResId(this.Q(), R.string.app_issue_permission, new IIssuePermissionCallback(this, 3));
   }

   public final void showStorageHintDialog(StorageType storageType) {
      // Each case checks access again itself, so when access already exists nothing is shown. Any
      // StorageType other than DEFAULT and SDCARD throws IllegalArgument.
      switch(storageType) {
      case DEFAULT:
         if (!AppStorageHelper.hasStorageAccess(storageType)) {
            DialogHelper.showMessageResId(this.Q(), R.string.antivirus_scan_storage_default_hint, new IStorageHintCallback(this, 4));
         }
         break;
      case SDCARD:
         if (AppStorageHelper.isSdCardRestricted() && !AppStorageHelper.hasStorageAccess(storageType)) {
            HostActivity activity = this.Q();
            StorageVolume2 volume = AppStorageHelper.findStorageVolume(StorageType.SDCARD);
            // When no SD card volume is found, null is passed as the message argument.
            Object[] formatArgs = new Object[]{volume != null ? volume.description : null};
            String message = this.r().getString(R.string.antivirus_scan_storage_sdcard_hint, formatArgs);
            DialogHelper.showMessage(activity, message, false, new ISdCardHintCallback(this, 4));
            return;
         }
         break;
      default:
         throw new IllegalArgument(0);
      }

   }

   public final void refreshPreferenceStates() {
      TwoStatePreference dataChecked = this.dataScanPref;
      boolean sdCardSelectable = false;
      // Data stays on only with the runtime permission and default storage access. SD card also
      // needs SD card access and data on. System is forced on whenever data ends up off, so at
      // least one of the two is stored as on. Example: data's O is true but the permission was
      // revoked, so data becomes false, SD card false and system true.
      HashUtils.putPreference(dataChecked.O && this.hasStoragePermissions() && AppStorageHelper.hasStorageAccess(StorageType.DEFAULT), "AntivirusScanData", "AntivirusCategory");
      Boolean defaultOff = Boolean.FALSE;
      boolean dataEnabled = (Boolean)HashUtils.getPreference(defaultOff, "AntivirusScanData", "AntivirusCategory");
      TwoStatePreference sdCardChecked = this.sdCardScanPref;
      HashUtils.putPreference(sdCardChecked.O && this.hasStoragePermissions() && AppStorageHelper.hasStorageAccess(StorageType.SDCARD) && dataEnabled, "AntivirusScanSDCard", "AntivirusCategory");
      boolean sdCardEnabled = (Boolean)HashUtils.getPreference(defaultOff, "AntivirusScanSDCard", "AntivirusCategory");
      TwoStatePreference systemChecked = this.systemScanPref;
      HashUtils.putPreference(systemChecked.O || !dataEnabled, "AntivirusScanSystem", "AntivirusCategory");
      boolean systemEnabled = (Boolean)HashUtils.getPreference(Boolean.TRUE, "AntivirusScanSystem", "AntivirusCategory");
      systemChecked = this.systemScanPref;
      systemChecked.y(systemEnabled);
      // The system and data options each stay editable only while the other one is on.
      Preference systemPref = this.systemScanPref;
      // System's r takes the stored data value and data's r takes the stored system value; h()
      // runs only on a change.
      if (systemPref.r != dataEnabled) {
         systemPref.r = dataEnabled;
         systemPref.h();
      }

      dataChecked = this.dataScanPref;
      dataChecked.y(dataEnabled);
      Preference dataPref = this.dataScanPref;
      if (dataPref.r != systemEnabled) {
         dataPref.r = systemEnabled;
         dataPref.h();
      }

      sdCardChecked = this.sdCardScanPref;
      sdCardChecked.y(sdCardEnabled);
      CheckBoxPreference sdCardPref = this.sdCardScanPref;
      // SD card is selectable only when data is stored on and isSdCardRestricted is true.
      if (dataEnabled && AppStorageHelper.isSdCardRestricted()) {
         sdCardSelectable = true;
      }

      if (sdCardPref.q != sdCardSelectable) {
         sdCardPref.q = sdCardSelectable;
         sdCardPref.i(sdCardPref.w());
         sdCardPref.h();
      }

      Preference sdCardVisibility = this.sdCardScanPref;
      boolean sdCardAvailable = AppStorageHelper.isSdCardRestricted();
      // x follows isSdCardRestricted; on a change, the adapter's sync runnable is removed before
      // it is posted, so only one pass is queued.
      if (sdCardVisibility.x != sdCardAvailable) {
         sdCardVisibility.x = sdCardAvailable;
         PreferenceListAdapter adapter = sdCardVisibility.H;
         if (adapter != null) {
            Handler handler = adapter.handler;
            AdapterSyncRunnable syncRunnable = adapter.syncRunnable;
            handler.removeCallbacks(syncRunnable);
            handler.post(syncRunnable);
         }
      }

      TwoStatePreference schedulePref = this.scheduleOnTimePref;
      // The schedule summary is refreshed only while the schedule checkbox's O is true.
      if (schedulePref.O) {
         this.updateScheduleSummary();
      }

   }
}
