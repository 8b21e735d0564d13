package com.ralsavo.sd3prj.antivirus.free.service;

import android.os.Binder;

/**
 * Binder of MonitorService; a client in this process gets the service from it.
 */
class ServiceBinder extends Binder {
	private final MonitorService service;

	ServiceBinder(MonitorService service) {
		this.service = service;
	}

	MonitorService getService() {
		return service;
	}
}
