/*
 * Stores a token credential with a caller-chosen expiry in the encrypted file "Cred_SCS2". It uses
 * a weakly held cache that is refilled from the file on a miss, and a save that first deletes the
 * old file and cache.
 */
package com.ralsavo.sd3prj.security.credential;

import android.text.TextUtils;

import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public class CredentialSCS2 extends BaseCredential {

    private static final AtomicReference<WeakReference<CredentialSCS2>> INSTANCE =
            new AtomicReference<>(new WeakReference<>(null));

    /**
     * Expiry comes from the caller rather than a fixed seven days.
     */
    private CredentialSCS2(String uid, String token, long expireDate) {
        super(uid, token, null, null, null, expireDate);
    }

    private static boolean clearCredentialSCS2() {
        INSTANCE.get().clear();
        return DeviceUtils.deleteInternalFile("Cred_SCS2");
    }

    public static CredentialSCS2 getCredentialSCS2() {
        CredentialSCS2 credentialSCS2 = INSTANCE.get().get();
        if(credentialSCS2 == null) {
            synchronized (CredentialSCS2.class) {
                String jsonString = DeviceUtils.readEncryptedString("Cred_SCS2");
                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();
                    credentialSCS2 = gson.fromJson(jsonString, CredentialSCS2.class);
                    INSTANCE.set(new WeakReference<>(credentialSCS2));
                }
            }
        }
        return credentialSCS2;
    }

    public static boolean setCredentialSCS2(String uid, String token, long expireDate) {
        boolean result = false;
        // The expiry must lie in the future, yet isExpired subtracts six hours: an expireDate
        // three hours ahead is saved and reported expired at once.
        if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token) &&
                expireDate != 0 && expireDate > System.currentTimeMillis()) {
            synchronized (CredentialSCS2.class) {
                clearCredentialSCS2();
                Gson gson = new Gson();
                String jsonString = gson.toJson(new CredentialSCS2(uid, token, expireDate));
                // false here means the encrypted write failed after the cached copy was cleared
                // and deletion of the old file was attempted.
                result = DeviceUtils.saveEncryptedString("Cred_SCS2", jsonString);
            }
        }
        return result;
    }
}
