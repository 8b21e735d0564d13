/*
 * Stores a credential carrying three string lists in the encrypted file "Cred_SCS". It uses the
 * same weak-reference cache, read-from-disk-on-miss and clear-then-save sequence as the other
 * credential types. A saved credential is valid for seven days, less the six-hour margin applied
 * by isExpired.
 */
package com.ralsavo.sd3prj.security.credential;

import android.text.TextUtils;

import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class CredentialSCS extends BaseCredential {

    private static final AtomicReference<WeakReference<CredentialSCS>> INSTANCE =
            new AtomicReference<>(new WeakReference<>(null));

    private List<String> dsList;
    private List<String> csList;
    private List<String> ufnList;


    private CredentialSCS(String uid, List<String> dsList, List<String> csList, List<String> ufnList) {
        // The uid argument is stored in the token slot and the inherited uid stays null, so
        // getToken returns it while getUid returns null.
        super(null, uid, null, null, null,
                System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 7));
        this.dsList = dsList;
        this.csList = csList;
        this.ufnList = ufnList;
    }

    private static boolean clearCredentialSCS() {
        INSTANCE.get().clear();
        return DeviceUtils.deleteInternalFile("Cred_SCS");
    }

    public static CredentialSCS getCredentialSCS() {
        CredentialSCS credentialSCS = INSTANCE.get().get();
        if(credentialSCS == null) {
            synchronized (CredentialSCS.class) {
                String jsonString = DeviceUtils.readEncryptedString("Cred_SCS");
                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();
                    credentialSCS = gson.fromJson(jsonString, CredentialSCS.class);
                    INSTANCE.set(new WeakReference<>(credentialSCS));
                }
            }
        }
        return credentialSCS;
    }

    public static boolean setCredentialSCS(String uid, List<String> dsList, List<String> csList, List<String> ufnList) {
        boolean result = false;
        // uid is checked first, so an empty uid returns false without touching the lists.
        // Otherwise all three lists must be non-null, since size() is called on them directly, and
        // non-empty.
        if(!TextUtils.isEmpty(uid) && dsList.size() > 0 && csList.size() > 0 && ufnList.size() > 0) {
            synchronized (CredentialSCS.class) {
                clearCredentialSCS();
                Gson gson = new Gson();
                // The lists are serialised as they are at this moment; later changes to the
                // caller's lists do not reach the file.
                String jsonString = gson.toJson(new CredentialSCS(uid, dsList, csList, ufnList));
                result = DeviceUtils.saveEncryptedString("Cred_SCS", jsonString);
            }
        }
        return result;
    }

    public List<String> getCsList() {
        return csList;
    }

    public List<String> getDsList() {
        return dsList;
    }

    public List<String> getUfnList() {
        return ufnList;
    }

    /**
     * Prints only the three lists; token and dates are left out.
     */
    @Override
    public String toString() {
        return "CredentialSCS{" +
                "dsList=" + dsList +
                ", csList=" + csList +
                ", ufnList=" + ufnList +
                '}';
    }
}
