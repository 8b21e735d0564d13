package com.ralsavo.sd3prj.security.calllog;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import com.ralsavo.sd3prj.security.LCApplication;
import timber.log.Timber;

public class EraseContactsAndCallLogTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        // Runs off the main thread, so the application context is taken here and the result is
        // only logged, never returned to a caller.
        Context context = LCApplication.getInstance().getAppContext();
        int contactCount = 0;
        int callLogCount = 0;
        try {
            // Delete contacts.
            Uri rawContactUri = RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
            // The sync-adapter flag makes the provider remove the rows outright instead of marking
            // them deleted. The selection matches every raw contact whose id is above zero.
            contactCount = context.getContentResolver().delete(rawContactUri, RawContacts._ID+">0", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Delete call logs, also when the contacts could not be deleted.
            String permission = "android.permission.WRITE_CALL_LOG";
            // Call log rows are deleted only when WRITE_CALL_LOG is granted. Otherwise the count
            // stays 0 and an error is logged.
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                callLogCount = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
            } else {
                Timber.e("Error: No permission to erase data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Timber.d("Result: Contact = %d, Call Log = %d", contactCount, callLogCount);

        return null;
    }


}
