/*
 * On every start command, creates a TicketTask for this service and starts it. onCreate keeps the
 * application context in a field.
 */
package com.ralsavo.sd3prj.antivirus.free.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that starts a ticket task thread on each start command.
 */
public class TicketScheduleService extends Service {

	Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		context = getApplicationContext();
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new TicketTask(this).start();
		// On current targets the default return is START_STICKY, so a restart creates and starts
		// another task.
		return super.onStartCommand(intent, flags, startId);
	}
}
