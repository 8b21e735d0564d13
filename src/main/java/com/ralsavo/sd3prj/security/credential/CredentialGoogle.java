/*
 * Stores a sign-in credential with token and profile fields in the encrypted file "Cred_Google",
 * caching it through a weak reference as the other credential types do, but reporting it as never
 * expired.
 */
package com.ralsavo.sd3prj.security.credential;

import android.text.TextUtils;

import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

class CredentialGoogle extends BaseCredential {

    private static final AtomicReference<WeakReference<CredentialGoogle>> INSTANCE =
            new AtomicReference<>(new WeakReference<>(null));

    /**
     * The expiry time is fixed at 0; isExpired is overridden, so the inherited six-hour check
     * never applies.
     */
    private CredentialGoogle(String uid, String token, String name, String email, String photoUrl) {
        super(uid, token, name, email, photoUrl, 0);
    }

    private static boolean clearCredentialGoogle() {
        INSTANCE.get().clear();
        return DeviceUtils.deleteInternalFile("Cred_Google");
    }

    static CredentialGoogle getCredentialGoogle() {
        CredentialGoogle credentialGoogle = INSTANCE.get().get();
        if(credentialGoogle == null) {
            // Locks on the CredentialSCS class, so loading or saving this credential also excludes
            // concurrent CredentialSCS loads and saves.
            synchronized (CredentialSCS.class) {
                String jsonString = DeviceUtils.readEncryptedString("Cred_Google");
                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();
                    credentialGoogle = gson.fromJson(jsonString, CredentialGoogle.class);
                    INSTANCE.set(new WeakReference<>(credentialGoogle));
                }
            }
        }
        return credentialGoogle;
    }

    public static boolean setCredentialGoogle(
            String uid, String token, String name, String email, String photoUrl) {
        boolean result = false;
        // Only uid and token must be non-empty; name, email and photoUrl may be null. Invalid
        // input leaves the stored credential untouched.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)) {
            synchronized (CredentialSCS.class) {
                clearCredentialGoogle();
                Gson gson = new Gson();
                String jsonString = gson.toJson(new CredentialGoogle(uid, token, name, email, photoUrl));
                result = DeviceUtils.saveEncryptedString("Cred_Google", jsonString);
            }
        }
        return result;
    }

    @Override
    public boolean isExpired() {
        return false;
    }
}
