/*
 * Lets the user pick a daily scan time and weekdays, and shows the stored schedule. The schedule
 * is kept in the ScanState preference "ScheduleTime" as nine comma-separated fields: seven day
 * flags from Monday to Sunday, then the hour in 24-hour form, then the minute. onCreate seeds the
 * pickers from the current clock, and loadRepeatDays turns the stored flags into the static
 * repeatDays array and the scheduleLabel text. onCreate and onResume show that label as the only
 * row of a list. setAlarm and cancelAlarm build the same broadcast PendingIntent so that a cancel
 * matches what was scheduled, and onCreateDialog supplies the weekday picker and two message
 * dialogs.
 */
package com.ralsavo.sd3prj.antivirus.free.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.antivirus.free.service.ScanScheduleReceiver;
import com.ralsavo.sd3prj.antivirus.free.util.AlarmScheduler;
import com.ralsavo.sd3prj.antivirus.free.util.AlarmType;
import com.ralsavo.sd3prj.antivirus.free.util.NumberPicker;
import com.ralsavo.sd3prj.antivirus.free.util.PreferenceHelper;

import java.util.Calendar;

public class ScanScheduleActivity extends Activity {


	/**
	 * Holds the moment onCreate ran; only its hour and minute are read, to seed the pickers.
	 */
	private Calendar calendar = null;
    private Button okButton;
    private Button exitButton;
    private Button clearButton;
    TextView scheduleTimeText;
	NumberPicker hourPicker;
	NumberPicker minutePicker;
	Button ampmButton;
	/**
	 * Static, so the label and the day flags are shared by every instance and outlive a recreated
	 * activity while the process lives; loadRepeatDays rewrites both.
	 */
	static String scheduleLabel;
	/**
	 * Index 0 is Monday through index 6 Sunday, the same order as the first seven fields of
	 * ScheduleTime and the weekday strings.
	 */
	static boolean[] repeatDays = new boolean[7];
	private ListView weekListView;
@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

setContentView(R.layout.scan_schedule);

calendar = Calendar.getInstance();
calendar.setTimeInMillis(System.currentTimeMillis());

int mHour = calendar.get(Calendar.HOUR_OF_DAY);
int mMinute = calendar.get(Calendar.MINUTE);
	
getWindow().setSoftInputMode(
WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	
hourPicker = (NumberPicker) findViewById(R.id.hr_np);
minutePicker = (NumberPicker) findViewById(R.id.min_np);
    ampmButton = (Button) findViewById(R.id.btn_ampm);
    okButton = (Button) findViewById(R.id.btn_schedule_ok);
    exitButton = (Button) findViewById(R.id.btn_schedule_exit);
    clearButton = (Button) findViewById(R.id.btn_schedule_clear);
    scheduleTimeText = (TextView) findViewById(R.id.tv_schedule_time);
    weekListView = (ListView) findViewById(R.id.week_view);

    // The summary comes from the stored preference, not from the pickers set below.
    scheduleTimeText.setText(getScheduleSummary());
	// Noon shows PM 12 and midnight AM 12, as OkClickListener reads them back.
	if(mHour >= 12){
    	ampmButton.setText(getString(R.string.string_pm));
		mHour -= 12;
    } else {
    	ampmButton.setText(getString(R.string.string_am));
    }
	hourPicker.setLabel(getString(R.string.string_hour));
	hourPicker.setRange(1, 12);
	// Example: at 15:40 the button reads PM and the pickers show 3 and 40; at 00:10 they show AM,
	// 12 and 10.
	hourPicker.setValue(mHour == 0 ? 12 : mHour);
	minutePicker.setLabel(getString(R.string.string_minute));
	minutePicker.setRange(0, 59);
	minutePicker.setValue(mMinute);
    
	ampmButton.setOnClickListener(new AmPmClickListener(this));
	okButton.setOnClickListener(new OkClickListener(this));
    exitButton.setOnClickListener(new ExitClickListener(this));
    clearButton.setOnClickListener(new ClearClickListener(this));
    
    // Must run before the adapter below is built, because it fills scheduleLabel, the list's only
    // row.
    loadRepeatDays();
    
    String[] repeatDaysTemp = new String[1];
	repeatDaysTemp[0] = this.scheduleLabel;
	ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, repeatDaysTemp);
    
    weekListView.setAdapter(arrayAdapter);
    weekListView.setTextFilterEnabled(true);
    weekListView.setOnItemClickListener(new WeekItemClickListener(this));
    
}

/**
 * Builds text such as "setting:PM 2:05,Mon,Wed" from ScheduleTime. isRepeatUnset starts at 0 and
 * becomes 1 when any day flag is "1"; isEveryday drops to 0 when any flag is "0". With no day flag
 * set, the unset text is returned and the time is ignored. The stored string needs at least nine
 * fields, or indexing throws.
 */
protected final String getScheduleSummary(){
	String strSelectedDay = "";
	String minuteText = "";
	int isEveryday = 1;
	int isRepeatUnset = 0;
	String ampmString="";
	int mHour=0;
	int mMinute=0;
	String[] weekDay = new String[7];
	weekDay[0] = getString(R.string.week_mon);
	weekDay[1] = getString(R.string.week_tue);
	weekDay[2] = getString(R.string.week_wed);
	weekDay[3] = getString(R.string.week_thu);
	weekDay[4] = getString(R.string.week_fri);
	weekDay[5] = getString(R.string.week_sat);
	weekDay[6] = getString(R.string.week_sun);
	
	String scheduleTime = 	PreferenceHelper.getString(getApplicationContext(), 
			"ScheduleTime", "0,0,0,0,0,0,0,0,0", "ScanState");
	
	String[] schedules = scheduleTime.split(",");
	
	for(int i = 0 ; i < 7 ; i ++){
		if(schedules[i].equalsIgnoreCase("1")){
			isRepeatUnset = 1;
		}else if(schedules[i].equalsIgnoreCase("0")){
			isEveryday = 0;
		}
	}
	
	// Here 0 means that no day flag was "1".
	if(isRepeatUnset == 0){ // 반복설정 안함
		
		strSelectedDay = getString(R.string.schedule_time_setting);
		strSelectedDay += ":";
		strSelectedDay += getString(R.string.schedule_time_unset);
		return strSelectedDay;
	}else{
		//시간 파싱
		if(Integer.parseInt(schedules[7]) > 12){ // 오후 13시 이상
			ampmString = getString(R.string.string_pm);
			mHour = Integer.parseInt(schedules[7]) - 12;
			mMinute = Integer.parseInt(schedules[8]);
		}else if(Integer.parseInt(schedules[7]) == 12){
			ampmString = getString(R.string.string_pm);
			mHour = Integer.parseInt(schedules[7]);
			mMinute = Integer.parseInt(schedules[8]);
		}else if(Integer.parseInt(schedules[7]) == 0){
			ampmString = getString(R.string.string_am);
			mHour = 12;
			mMinute = Integer.parseInt(schedules[8]);
		}else {
			ampmString = getString(R.string.string_am);
			mHour = Integer.parseInt(schedules[7]);
			mMinute = Integer.parseInt(schedules[8]);
		}
		
		minuteText = String.valueOf(mMinute);
		// Pads single-digit minutes, so 5 shows as 05.
		if(mMinute < 10)
			minuteText = "0" + mMinute;
		
		strSelectedDay = getString(R.string.schedule_time_setting);
		strSelectedDay += ":";
		strSelectedDay += ampmString;
		strSelectedDay += " ";
		strSelectedDay += mHour;
		strSelectedDay += ":";
		strSelectedDay += minuteText;
		strSelectedDay += ",";
		
		//요일 파싱
		
		// 스트링을 스플릿해서 '1' 의 인덱스 위치를 스트링에 넣는다
		for(int i = 0 ; i < 7 ; i ++){
			if(schedules[i].equalsIgnoreCase("1") && isEveryday == 0){
				strSelectedDay += weekDay[i];
				strSelectedDay +=",";
				isRepeatUnset = 0;
			}else if(schedules[i].equalsIgnoreCase("1") && isEveryday == 1){
				isRepeatUnset = 0;
			}
		}

		if(isRepeatUnset == 1 ){
			strSelectedDay +=  getString(R.string.schedule_repeat_unset);
		}
		if(isEveryday == 1){
			strSelectedDay += getString(R.string.week_everyday);
			
		}
		
		// Trace: flags 1,0,1,0,0,0,0 at 14:05 build "...:PM 2:05,Mon,Wed,", and the trailing comma
		// is cut here; in the everyday case the string ends with the everyday text and is left as
		// it is.
		if(isRepeatUnset == 0 && isEveryday == 0){
			strSelectedDay = strSelectedDay.substring(0, strSelectedDay.length()-1);
		}
		return strSelectedDay;
	}
}
/**
 * Rebuilds the PendingIntent with the same receiver and request code 0 that setAlarm uses;
 * AlarmManager.cancel matches on these, so the alarm that setAlarm registered is removed.
 */
protected final void cancelAlarm(){
	Intent sender = new Intent(this, ScanScheduleReceiver.class);
	PendingIntent scanScheduleIntent = PendingIntent.getBroadcast(
			this, 0, sender, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	
	AlarmManager alarmManager = (AlarmManager)getApplicationContext()
			.getSystemService(ALARM_SERVICE);
	alarmManager.cancel(scanScheduleIntent);
}

@Override
public void onResume() {
    super.onResume();

	String[] repeatDaysTemp = new String[1];
	repeatDaysTemp[0] = this.scheduleLabel;
	

	ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, repeatDaysTemp);
    
    weekListView.setAdapter(arrayAdapter);
}

@Override
public void onPause() {
    super.onPause();
}

@Override
public void onDestroy() {
    super.onDestroy();
}

@Override  
public void onConfigurationChanged(Configuration newConfig) {  
    super.onConfigurationChanged(newConfig);  
}  
    
/**
 * Uses the same intent and request code as cancelAlarm so that a later cancel finds this alarm;
 * FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent before the hour, minute and
 * SCAN_SCHEDULE type are passed to AlarmScheduler.
 */
protected final void setAlarm(int hour, int minute) {
	Intent sender = new Intent(this, ScanScheduleReceiver.class);
	PendingIntent scanScheduleIntent = PendingIntent.getBroadcast(
			this, 0, sender, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE );
	AlarmScheduler.schedule(getApplicationContext(), hour, minute, scanScheduleIntent, AlarmType.SCAN_SCHEDULE );
	
}

/**
 * Unlike getScheduleSummary, any flag other than "1" counts as off here. Examples: 1,0,1,0,0,0,0
 * gives "repeat:Mon,Wed"; all zeros give "repeat:" followed by the unset text; all ones replace
 * the label with "repeat:" and the everyday text.
 */
protected final void loadRepeatDays(){
	int isRepeatUnset = 1;
	int isEveryDay = 1;
	String defaultSchedule = "0,0,0,0,0,0,0,0,0";
	String[] schedules = PreferenceHelper.getString(
			getApplicationContext(), 
			"ScheduleTime",
			defaultSchedule, "ScanState").split(",");
	String[] weeks = new String[7];
	weeks[0] = getString(R.string.week_mon);
	weeks[1] = getString(R.string.week_tue);
	weeks[2] = getString(R.string.week_wed);
	weeks[3] = getString(R.string.week_thu);
	weeks[4] = getString(R.string.week_fri);
	weeks[5] = getString(R.string.week_sat);
	weeks[6] = getString(R.string.week_sun);
	
	this.scheduleLabel = getString(R.string.repeat_schedule);
	this.scheduleLabel += ":";
	
	for(int i = 0 ; i < 7 ; i ++){
		if(schedules[i].equalsIgnoreCase("1")){
			repeatDays[i] = true;
			this.scheduleLabel += weeks[i];
			this.scheduleLabel +=",";
			isRepeatUnset = 0;
			
		}else{
			repeatDays[i] = false;
			isEveryDay = 0;
		}
	}
	
	if(isRepeatUnset == 1 ){
		this.scheduleLabel +=  getString(R.string.schedule_repeat_unset);
	}
	if(isEveryDay == 1){
		this.scheduleLabel =  getString(R.string.repeat_schedule);
		this.scheduleLabel += ":";
		this.scheduleLabel += getString(R.string.week_everyday);
	}
	if(isRepeatUnset == 0 && isEveryDay == 0){
		// Removes the comma left after the last day name.
		this.scheduleLabel = this.scheduleLabel.substring(0, this.scheduleLabel.length()-1);
	}
}
	
	
@Override 
protected Dialog onCreateDialog(int id) { 
    Dialog dialog = null; 
    AlertDialog.Builder builder = null; 
    AlertDialog alert = null;
    switch(id) 
    {
        case 1:
            builder = new AlertDialog.Builder(this);
            // The flags are copied into a new array because AlertDialog writes check changes into
            // the array it is given; the copy keeps toggles in the dialog from changing repeatDays
            // directly.
            alert = builder.setIcon(R.drawable.icon).setTitle(R.string.periodic_setting)
				            .setMultiChoiceItems(R.array.weekly_string, new boolean[]{repeatDays[0], repeatDays[1], repeatDays[2], 
			                                    								 repeatDays[3], repeatDays[4], repeatDays[5], repeatDays[6]},
			                                     new WeekChoiceListener(this))
			                .setPositiveButton(R.string.btn_ok, new PeriodicOkListener(this)).create();
            return alert;
        case 2:
        	builder = new AlertDialog.Builder(this);
			alert = builder.setIcon(R.drawable.icon)
						   .setTitle(R.string.app_name)
						   .setMessage(R.string.schedule_error_repeat)
						   .setPositiveButton(R.string.ui_dialog_btn_ok, new RepeatErrorOkListener(this)).create();
			return alert;
        case 3:
        	builder = new AlertDialog.Builder(this);
			alert = builder.setIcon(R.drawable.icon)
							.setTitle(R.string.app_name)
							.setMessage(R.string.schedule_hrmin_unset)
							.setPositiveButton(R.string.ui_dialog_btn_ok, new HrMinErrorOkListener(this)).create();
			return alert;
    }
    return dialog; 
}

}
