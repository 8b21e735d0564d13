/*
 * Keeps one credential record in an encrypted internal file plus a weakly held in-memory copy.
 * setCredentialFET validates its input, wipes the old file and cache, and writes fresh JSON;
 * getCredentialFET returns the cached object or, once it has been collected or cleared, reparses
 * the file. Saving does not refill the cache, so the first read after a save comes from disk.
 */
package com.ralsavo.sd3prj.security.credential;

import android.text.TextUtils;

import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public class CredentialFET extends BaseCredential {

    /**
     * The weak reference lets the cached credential be garbage-collected; the atomic holder lets
     * readers fetch it without locking.
     */
    private static final AtomicReference<WeakReference<CredentialFET>> INSTANCE =
            new AtomicReference<>(new WeakReference<>(null));


    private int paidType;
    private int subType;


    private CredentialFET(String uid, int paidType, int subType) {
        // Expires seven days after creation: 1000*60*60*24*7 = 604,800,000 ms, which still fits in
        // an int.
        super(uid, null, null, null, null,
                System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7));
        this.paidType = paidType;
        this.subType = subType;
    }


    private static boolean clearCredentialFET() {
        INSTANCE.get().clear();
        return DeviceUtils.deleteInternalFile("Cred_FET");
    }

    public static CredentialFET getCredentialFET() {
        CredentialFET credentialFET = INSTANCE.get().get();
        if(credentialFET == null) {
            synchronized (CredentialFET.class) {
                // When the stored string is empty, nothing is cached and null is returned.
                String jsonString = DeviceUtils.readEncryptedString("Cred_FET");
                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();
                    credentialFET = gson.fromJson(jsonString, CredentialFET.class);
                    INSTANCE.set(new WeakReference<>(credentialFET));
                }
            }
        }
        return credentialFET;
    }

    public static boolean setCredentialFET(String uid, int paidType, int subType) {
        boolean result = false;
        // Requires a non-empty uid and positive paid and sub types; otherwise nothing changes and
        // false is returned. The result reflects only the save, not the delete.
        if(!TextUtils.isEmpty(uid) && paidType > 0 && subType > 0) {
            synchronized (CredentialFET.class) {
                clearCredentialFET();
                Gson gson = new Gson();
                String jsonString = gson.toJson(new CredentialFET(uid, paidType, subType));
                result = DeviceUtils.saveEncryptedString("Cred_FET", jsonString);
            }
        }
        return result;
    }

    public int getPaidType() {
        return paidType;
    }

    public int getSubType() {
        return subType;
    }

    @Override
    public String toString() {
        return "CredentialFET{" +
                "uid=" + getUid() +
                ", paidType=" + paidType +
                ", subType=" + subType +
                '}';
    }
}
