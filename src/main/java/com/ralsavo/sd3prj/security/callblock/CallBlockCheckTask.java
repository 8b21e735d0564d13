/*
 * Decides on a background thread whether a call from a number should be blocked, using two
 * call-guard preferences, a contacts lookup and the stored block list. Blocked calls are logged
 * through the call-record DAO before the boolean reaches the optional callback on the main thread
 * in onPostExecute; as an AsyncTask, each instance runs only once.
 */
package com.ralsavo.sd3prj.security.callblock;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.database.LCRoomDatabase;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.item.ItemCallBlock;
import com.ralsavo.sd3prj.security.item.ItemCallRecord;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
public class CallBlockCheckTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Null or empty means a hidden caller.
     */
    private String number;
    private CallBlockCallback callback;

    public CallBlockCheckTask(String number, CallBlockCallback callback) {
        this.number = number;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Both options default to false, so unless they are set, only block-list numbers are
        // blocked.
        boolean optionGuardPrivate = PrefsHelper.getBoolean("CallManagerCallGuardPrivate", false, "CallManagerCategory");
        boolean optionGuardUnknown = PrefsHelper.getBoolean("CallManagerCallGuardUnknown", false, "CallManagerCategory");
        LCRoomDatabase database = LCApplication.getInstance().getDatabase();
        Context context = LCApplication.getInstance().getAppContext();

        boolean isBlock = false;
        String phoneNumber = "";
        String displayName = context.getString(android.R.string.unknownName);

        // A hidden number is blocked if either guard is on; its record keeps the unknown-name
        // label and the platform empty-number label.
        if(TextUtils.isEmpty(number)) {
            if (optionGuardPrivate || optionGuardUnknown) {
                phoneNumber = context.getString(android.R.string.emptyPhoneNumber);
                isBlock = true;
            } else {
                isBlock = false;
            }
        } else if (isInContacts(context, number)) {
            List<ItemCallBlock> callBlackListByNumber = database.itemCallBlockDao().getByNumber(number);
            if(callBlackListByNumber.size() > 0) {
                isBlock = true;
                phoneNumber = number;
                displayName = callBlackListByNumber.get(0).getName();
            } else {
                isBlock = false;
            }
        } else {
            // For non-contacts the unknown guard is checked before the block list, so with it on,
            // every such number is blocked with the unknown-name label.
            if (optionGuardUnknown) {
                isBlock = true;
                phoneNumber = number;
                displayName = context.getString(android.R.string.unknownName);
            } else {
                List<ItemCallBlock> callBlackListByNumber = database.itemCallBlockDao().getByNumber(number);
                if(callBlackListByNumber.size() > 0) {
                    isBlock = true;
                    phoneNumber = number;
                    displayName = callBlackListByNumber.get(0).getName();
                } else {
                    isBlock = false;
                }
            }
        }
        Timber.d("Result: isBlock = %b", isBlock);
        if(isBlock) {
            List<ItemCallRecord> callRecordList = new ArrayList<>();
            // One record per block, timestamped with the current time in milliseconds.
            callRecordList.add(new ItemCallRecord(displayName, phoneNumber, System.currentTimeMillis()));
            database.itemCallRecordDao().insert(callRecordList);
        }
        return isBlock;
    }

    @Override
    protected void onPostExecute(Boolean isBlock) {
        super.onPostExecute(isBlock);
        if (callback != null) {
            callback.onResult(isBlock);
        }
    }

    /**
     * Any row from the phone-lookup filter counts as a contact; an empty number or a null cursor
     * gives false.
     */
    private boolean isInContacts(Context context, String contactNumber) {
        boolean result = false;
        if(!TextUtils.isEmpty(contactNumber)) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
            String[] columns = new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY};


            Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    result = true;
                }
                cursor.close();
            }
        }
        return result;
    }
}
