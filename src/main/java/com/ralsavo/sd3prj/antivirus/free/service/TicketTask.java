/*
 * Renews the licence off the main thread: records the context, asks the server, logs the verdict,
 * then stops the service either way.
 */
package com.ralsavo.sd3prj.antivirus.free.service;

import com.ralsavo.sd3prj.antivirus.free.util.DebugLog;
import com.ralsavo.sd3prj.antivirus.free.util.KmsAuthenticator;
import com.ralsavo.sd3prj.antivirus.free.util.LicenseVerifier;

/**
 * Renews the licence ticket with the KMS server, then stops its service.
 */
class TicketTask extends Thread {
	private final TicketScheduleService service;

	TicketTask(TicketScheduleService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Called for its side effect of storing the application context that KmsAuthenticator
		// reads; without it authenticate returns false.
		LicenseVerifier.getLicenseData(service);
		boolean renewed = KmsAuthenticator.authenticate();
		DebugLog.info("ticket renewal: " + (renewed ? "granted" : "refused"));
		service.stopSelf();
	}
}
