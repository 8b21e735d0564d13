/*
 * Models the app's license: its type, subscription status and dates, persisted as encrypted JSON
 * in the internal file "License" with a weakly held in-memory copy. setLicense clears the cache
 * and file before writing, getLicense reads back from the file whenever the cached copy is gone,
 * and clearLicense removes both. isServiceAvailable answers per-feature access checks.
 */
package com.ralsavo.sd3prj.security.credential;

import android.text.TextUtils;

import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicReference;

public class License {

    public enum LicenseType {
        TRIAL,
        ACTIVATION,
        GOOGLE,
        FET
    }

    /**
     * Each category carries a fixed identifier string, returned by getId.
     */
    public enum LicenseCategory {

        SECURITY("CSOTR41179"),
        PROTECTION("CSOTR57240");

        private String id;

        LicenseCategory(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public enum LicenseStatus {
        NOT_SUBSCRIBE,
        SUBSCRIBED,
        SUBSCRIBED_SECURITY,
        SUBSCRIBED_PROTECTION
    }

    public enum LicenseFeature {
        SCAN_MOBILE_MALWARE,
        DEVICE_LOST,
        CONTACTS_MANAGEMENT,
        CALL_GUARD,
        PERMISSION_DETECTOR,
        FILE_ENCRYPTION,
        APP_LOCK,
        URL_FILTER
    }

    /**
     * A weak reference lets the cached license be collected; the atomic holder is replaced on each
     * load from disk.
     */
    private static final AtomicReference<WeakReference<License>> INSTANCE =
            new AtomicReference<>(new WeakReference<>(null));

    private LicenseType type;
    private LicenseStatus status;
    private long issueDate;
    private long expireDate;


    /**
     * issueDate is stamped now, so every setLicense call restarts the seven-day window used by
     * isExpired.
     */
    private License(LicenseType type, LicenseStatus status, long expireDate) {
        this.type = type;
        this.status = status;
        this.issueDate = System.currentTimeMillis();
        this.expireDate = expireDate;
    }

    /**
     * Public, unlike the credential clear methods, so callers can drop the license entirely; it
     * returns the file deletion result.
     */
    public static boolean clearLicense() {
        INSTANCE.get().clear();
        return DeviceUtils.deleteInternalFile("License");
    }

    public static License getLicense() {
        License license = INSTANCE.get().get();
        if(license == null) {
            synchronized (License.class) {
                // A license is returned only after a successful read; when the stored string is
                // empty, this returns null.
                String jsonString = DeviceUtils.readEncryptedString("License");
                if (!TextUtils.isEmpty(jsonString)) {
                    Gson gson = new Gson();
                    license = gson.fromJson(jsonString, License.class);
                    INSTANCE.set(new WeakReference<>(license));
                }
            }
        }
        return license;
    }

    public static boolean setLicense(LicenseType type, LicenseStatus status, long expireDate) {
        boolean result = false;
        // type and status must be non-null; expireDate is stored unchecked and only read back
        // through getExpireDate.
        if(type != null && status != null) {
            synchronized (License.class) {
                clearLicense();
                Gson gson = new Gson();
                String jsonString = gson.toJson(new License(type, status, expireDate));
                result = DeviceUtils.saveEncryptedString("License", jsonString);
            }
        }
        return result;
    }

    public long getExpireDate() {
        return expireDate;
    }

    public long getIssueDate() {
        return issueDate;
    }

    public LicenseStatus getStatus() {
        return status;
    }

    public LicenseType getType() {
        return type;
    }

    /**
     * Ignores expireDate: the license counts as expired six hours before seven days from issue,
     * that is, once 162 hours (6 days 18 h) have passed. Issued at t=0, it is valid at 161 h and
     * expired at 163 h.
     */
    public boolean isExpired() {
        long factor = (1000 * 60 * 60 * 6);
        return (System.currentTimeMillis() + factor) > (issueDate + (1000 * 60 * 60 * 24 * 7));
    }

    public boolean isServiceAvailable(LicenseFeature feature) {
        boolean result = false;
        // Current product flavor
        switch ("free") {
            case "free":
                result = true;
                break;
            case "premium":
                result = (feature == LicenseFeature.SCAN_MOBILE_MALWARE ||
                        status == LicenseStatus.SUBSCRIBED);
                break;
            case "fet":
                switch (feature) {
                    case SCAN_MOBILE_MALWARE:
                    case CONTACTS_MANAGEMENT:
                    case CALL_GUARD:
                    case FILE_ENCRYPTION:
                        result = (status == LicenseStatus.SUBSCRIBED ||
                                status == LicenseStatus.SUBSCRIBED_SECURITY);
                        break;
                    case DEVICE_LOST:
                    case PERMISSION_DETECTOR:
                        result = true;
                        break;
                    case APP_LOCK:
                    case URL_FILTER:
                        result = (status == LicenseStatus.SUBSCRIBED ||
                                status == LicenseStatus.SUBSCRIBED_PROTECTION);
                        break;
                    default:
                        result = false;
                        break;
                }
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public String toString() {
        return "License{" +
                "type=" + type +
                ", status=" + status +
                ", issueDate=" + issueDate +
                ", expireDate=" + expireDate +
                '}';
    }
}
