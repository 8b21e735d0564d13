/*
 * Static device helpers, most of which reach the platform through LCApplication.getInstance().
 * They cover encrypted string storage in app-private files, a device identifier taken from the
 * IMEI, ANDROID_ID or a fallback UUID and hashed with SHA-1, MAC lookup, file deletion, stream
 * copying, storage-volume discovery with the access checks built on it, ending and answering
 * calls, and checks of accessibility, location, network, notification-listener and usage-stats
 * state. Many methods branch on Build.VERSION.SDK_INT because the platform APIs differ by release.
 * Failures are mostly caught and printed, and the method returns false, null or an empty list
 * instead of throwing.
 */
package com.ralsavo.sd3prj.security.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.item.ItemStorageVolume;
import com.ralsavo.sd3prj.security.service.LCNotificationListenerService;
import com.android.internal.telephony.ITelephony;

import timber.log.Timber;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public class DeviceUtils {

    /**
     * Writes data as one serialized String into an app-private file, through a CipherOutputStream
     * that uses CipherHelper's encrypt cipher, and replaces any earlier content. Returns true only
     * after the write and flush succeed; readEncryptedString reads the value back with the
     * matching decrypt cipher.
     */
    public static boolean saveEncryptedString(String filePath, String data) {
        boolean result = false;
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            fos = LCApplication.getInstance().getAppContext().openFileOutput(filePath, Context.MODE_PRIVATE);
            // ObjectOutputStream writes its stream header on construction, so the header is
            // encrypted along with the object and the reader must decrypt before deserializing.
            out = new ObjectOutputStream(new CipherOutputStream(fos, CipherHelper.getEncryptCipher()));
            out.writeObject(data);
            out.flush();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing out first makes the CipherOutputStream finish the cipher and write its final
            // bytes before the file itself is closed; closing only fos could leave the last
            // encrypted block unwritten.
            try {
                if (out != null) {
                    out.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Decrypts the file and reads back one serialized object as a String. Returns null when
     * nothing is stored, and also when decryption, deserialization or the String cast fails, since
     * those failures land in the generic handler.
     */
    public static String readEncryptedString(String filePath) {
        FileInputStream fis = null;
        ObjectInputStream in = null;
        String data = null;
        try {
            fis = LCApplication.getInstance().getAppContext().openFileInput(filePath);
            in = new ObjectInputStream(new CipherInputStream(fis, CipherHelper.getDecryptCipher()));
            data = (String) in.readObject();
        } catch (FileNotFoundException e) {
            // Nothing stored yet
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    public static boolean deleteInternalFile(String path) {
        // The name is resolved inside the app's private files directory, the same place
        // openFileOutput writes. Returns false both when the file is absent and when deletion
        // fails.
        File file = LCApplication.getInstance().getAppContext().getFileStreamPath(path);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }


    /**
     * Picks the first non-empty identifier among IMEI, ANDROID_ID and the fallback UUID, hashes it
     * with SHA-1 and renders the 20-byte digest as 40 characters, two per byte. If hashing throws,
     * the raw identifier is returned instead, so callers can see either of two formats.
     */
    public static String getDeviceHash() {
        String deviceHash = null;
        String deviceId = getImei();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getAndroidId();
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getFallbackUuid();
        }

        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            sha1.update(deviceId.getBytes());
            final byte[] digest = sha1.digest();

            if (digest != null) {
                final byte[] ascii = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x61, 0x62, 0x63, 0x64, 0x65, 0x66};
                // digest.length << 1 reserves two characters per byte, 40 for SHA-1.
                final StringBuilder stringBuilder = new StringBuilder(digest.length << 1);

                for (final byte b : digest) {
                    // Masking with 0xFF turns the signed byte into 0..255. The top four bits then
                    // pick the first table entry and the low four bits the second. For example,
                    // byte -1 becomes 255, which gives index 15 for both characters, and byte 0x12
                    // gives indexes 1 and 2.
                    int i = b & 0xFF;
                    stringBuilder.append((char) ascii[i >>> 4]);
                    stringBuilder.append((char) ascii[i & 0x0f]);
                }
                deviceHash = stringBuilder.toString();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return deviceHash != null ? deviceHash : deviceId;
    }

    // Require Manifest.permission.READ_PHONE_STATE
    @SuppressLint("HardwareIds")
    public static String getImei() {
        String imei = null;
        TelephonyManager telephonyManager = (TelephonyManager) LCApplication.getInstance().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        if ((telephonyManager != null) && (ContextCompat.checkSelfPermission(LCApplication.getInstance().getAppContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            // An IMEI is read only below API 29 and only with READ_PHONE_STATE granted: API 26 to
            // 28 use getImei and older releases use getDeviceId. On API 29 and later the result is
            // null, so getDeviceHash moves on to ANDROID_ID.
            int version = Build.VERSION.SDK_INT;
            if (version < Build.VERSION_CODES.Q) {
                if (version >= Build.VERSION_CODES.O) {
                    imei = telephonyManager.getImei();
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            }
        }
        // Empty values and the literal unknown both become null, so callers can test the result
        // with TextUtils.isEmpty alone.
        if (TextUtils.isEmpty(imei) || imei.equalsIgnoreCase("unknown")) {
            imei = null;
        }
        return imei;
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId() {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(LCApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
            // Unavailable; the caller falls back to another identifier
        }
        return androidId;
    }

    @SuppressLint("HardwareIds")
    private static String getFallbackUuid() {
        String uuid = null;
        // Earlier releases instead derive the value from the hardware serial with
        // UUID.nameUUIDFromBytes, an MD5 name-based UUID, so the same serial always yields the
        // same UUID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String KEY_SPFS_UUID = "SpfsUuid";

            // Persist a random UUID so later calls return the same value
            uuid = PrefsHelper.getString(KEY_SPFS_UUID, null, "SpfsCategory");
            if (TextUtils.isEmpty(uuid)) {
                UUID random = UUID.randomUUID();
                uuid = random.toString();
                PrefsHelper.putString(KEY_SPFS_UUID, uuid, "SpfsCategory");
            }
        } else {
            // API 26 to 28 read Build.getSerial(), which needs READ_PHONE_STATE; without that
            // permission, or below API 26, the Build.SERIAL field is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && LCApplication.getInstance().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                uuid = UUID.nameUUIDFromBytes(Build.getSerial().getBytes()).toString();
            } else {
                uuid = UUID.nameUUIDFromBytes(Build.SERIAL.getBytes()).toString();
            }
        }
        return uuid;
    }

    @SuppressLint("HardwareIds")
    public static String getMacAddress() {
        // Tries WifiManager's connection info first. When that yields an empty address, it scans
        // the network interfaces for one named wlan0 and formats its hardware address as uppercase
        // two-digit pairs joined by colons; for example, bytes 0x0A and 0xFF give 0A:FF. An
        // exception during the scan makes the method return null.
        String address = null;
        WifiManager wifiManager = (WifiManager) LCApplication.getInstance().getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            address = wifiInfo.getMacAddress();
        }
        if (TextUtils.isEmpty(address)) {
            try {
                Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
                while (all.hasMoreElements()) {
                    NetworkInterface nif = all.nextElement();
                    // Only the interface named wlan0 is read; if several match, the last one with
                    // a non-empty address wins.
                    if (!nif.getName().equalsIgnoreCase("wlan0")) continue;

                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null || macBytes.length == 0) {
                        continue;
                    }
                    StringBuilder builder = new StringBuilder();
                    // Each byte is followed by a colon, and the deleteCharAt below removes the
                    // last one.
                    for (byte b : macBytes) {
                        builder.append(String.format(Locale.getDefault(), "%02X:", b));
                    }

                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                        address = builder.toString();
                    }
                }
            } catch (Exception ex) {
                return null;
            }
        }

        return address;
    }

    /**
     * True only for a non-empty string made solely of ASCII letters and digits; for example,
     * abc123 passes while abc-123 and the empty string fail.
     */
    static boolean isAlphanumeric(String str) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");

        Matcher matcher = pattern.matcher(str);

        return matcher.matches();
    }

    /**
     * Deletes a file by absolute path and, when it existed, broadcasts ACTION_MEDIA_MOUNTED for
     * the external storage root to prompt a media rescan. A SecurityException instead hands the
     * single path to MediaScannerConnection. The return value is the delete result, which stays
     * false if the exception came from the delete itself.
     */
    public static boolean deleteExternalFile(String path) {
        final Context context = LCApplication.getInstance().getAppContext();
        boolean result = false;
        try {
            File file = new File(path);

            if (file.exists()) {
                result = file.delete();

                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } catch (SecurityException ex) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, then flushes. Both streams are closed here
     * on success and failure alike, so callers hand over ownership; an IOException is printed and
     * not reported to the caller.
     */
    public static void copyStream(@NonNull InputStream is, @NonNull OutputStream os) {
        try {
            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];

            int byteCount;
            while (-1 != (byteCount = is.read(buffer))) {
                os.write(buffer, 0, byteCount);
            }
            os.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                os.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tells whether a persisted storage-access grant exists for the given tree URI. It appends %3A
     * and compares each persisted grant case-insensitively; for example, a tree URI ending in
     * tree/primary matches a grant ending in tree/primary%3A. Below API 19 it always returns
     * false.
     */
    public static boolean hasPersistedUriPermission(@NonNull Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String TRAILING_URI = "%3A";

            String chosenPath = Uri.parse(uri.toString() + TRAILING_URI).toString();
            List<UriPermission> uriPermissions = LCApplication.getInstance().getAppContext().getContentResolver().getPersistedUriPermissions();

            for (UriPermission permission : uriPermissions) {
                String persistedPath = permission.getUri().toString();

                if (persistedPath.equalsIgnoreCase(chosenPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds one ItemStorageVolume per storage volume, each carrying the external-storage
     * documents tree URI for that volume plus its UUID, state, primary flag and removable flag.
     * API 24 and later use the public StorageManager.getStorageVolumes. API 21 to 23 call the same
     * getters by reflection on the result of getVolumeList, and below API 21 the list stays empty.
     */
    public static List<ItemStorageVolume> getStorageVolumes() {
        List<ItemStorageVolume> items = new ArrayList<>();

        StorageManager storageManager = (StorageManager) LCApplication.getInstance().getAppContext().getSystemService(Context.STORAGE_SERVICE);

        if (storageManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                for (StorageVolume volume : storageVolumes) {
                    String uuid = volume.getUuid();
                    String state = volume.getState();
                    boolean isRemovable = volume.isRemovable();
                    boolean isPrimary = volume.isPrimary();

                    // The tree root id is primary for the primary volume and the volume UUID
                    // otherwise; for example, a removable card with UUID 1234-ABCD gets
                    // tree/1234-ABCD.
                    String rootId = uuid;
                    if (isPrimary) {
                        rootId = "primary";
                    }

                    Uri basePath = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", rootId);
                    ItemStorageVolume item = new ItemStorageVolume(basePath, uuid, state, isPrimary, isRemovable);
                    items.add(item);
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                    final Method getUuid = storageVolumeClazz.getMethod("getUuid");
                    final Method getState = storageVolumeClazz.getMethod("getState");
                    final Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
                    final Method isPrimary = storageVolumeClazz.getMethod("isPrimary");

                    final Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
                    getVolumeList.setAccessible(true);
                    final Object result = getVolumeList.invoke(storageManager);
                    if (result != null) {
                        // getVolumeList returns an array, which is read with
                        // java.lang.reflect.Array; if a call throws mid-loop, the volumes added so
                        // far are still returned.
                        final int length = Array.getLength(result);
                        for (int i = 0; i < length; i++) {
                            final Object storageVolumeElement = Array.get(result, i);

                            String uuid = (String) getUuid.invoke(storageVolumeElement);
                            String state = (String) getState.invoke(storageVolumeElement);
                            boolean removable = false;
                            // invoke returns a boxed Boolean; a null result counts as false.
                            Object resultTmp = isRemovable.invoke(storageVolumeElement);
                            if (resultTmp != null) {
                                removable = (Boolean) resultTmp;
                            }
                            boolean primary = false;
                            resultTmp = isPrimary.invoke(storageVolumeElement);
                            if (resultTmp != null) {
                                primary = (Boolean) resultTmp;
                            }

                            String rootId = uuid;
                            if (primary) {
                                rootId = "primary";
                            }

                            Uri basePath = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", rootId);
                            ItemStorageVolume item = new ItemStorageVolume(basePath, uuid, state, primary, removable);
                            items.add(item);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return items;
    }

    /**
     * The first mounted volume of the kind the Kotlin version's scan asks for: the primary one, or
     * a removable one for the SD card; null when none is mounted.
     */
    public static ItemStorageVolume findStorageVolume(boolean sdCard) {
        // Rebuilds the volume list on every call and returns the first match in getStorageVolumes
        // order; unmounted volumes are skipped.
        for (ItemStorageVolume volume : getStorageVolumes()) {
            if (volume.isMounted() && (sdCard ? volume.isRemovable() : volume.isPrimary())) {
                return volume;
            }
        }
        return null;
    }

    /**
     * Storage access of the Kotlin version's scan: primary storage below API 29 or with legacy
     * storage, else its persisted tree grant on API 29 and all-files access from API 30; the SD
     * card only below API 30, with its persisted tree grant.
     */
    public static boolean hasStorageAccess(boolean sdCard) {
        // Worked cases: primary on API 30 and later depends only on all-files access, and primary
        // on API 28, or on API 29 with legacy storage, is true at once. Primary on API 29 without
        // legacy storage needs a persisted grant for the primary volume's tree. An SD card on API
        // 30 and later is always false because the last line requires an API below 30.
        if (!sdCard && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        if (!sdCard && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy())) {
            return true;
        }
        ItemStorageVolume volume = findStorageVolume(sdCard);
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R && volume != null && hasPersistedUriPermission(volume.getUri());
    }

    /**
     * A mounted SD card below API 30, where the scan may still reach it.
     */
    public static boolean isSdCardRestricted() {
        return findStorageVolume(true) != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
    }

    /**
     * Ends the current call in one of three ways by release. Below API 26 it calls the hidden
     * getITelephony accessor and ITelephony.endCall by reflection; API 26 and 27 only log an
     * error; API 28 and later use TelecomManager.endCall. Reflection failures are printed, not
     * thrown.
     */
    public static void endCall() {
        final Context context = LCApplication.getInstance().getAppContext();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                try {
                    Method method = TelephonyManager.class.getDeclaredMethod("getITelephony");
                    method.setAccessible(true);

                    ITelephony telephony = (ITelephony) method.invoke(telephonyManager);
                    if (telephony != null) {
                        // The caller's thread blocks for one second before endCall is invoked.
                        Thread.sleep(1000);
                        ITelephony.class.getMethod("endCall").invoke(telephony);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Timber.e("Error: Telephony manager service is null");
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Timber.e("Error: Not support version %d", Build.VERSION.SDK_INT);
        } else {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                telecomManager.endCall();
            } else {
                Timber.e("Error: Telecom manager service is null");
            }
        }
    }

    // Require Manifest.permission.ANSWER_PHONE_CALLS
    @SuppressLint("MissingPermission")
    public static void answerCall() {

        // Below API 26 the work is done on a new thread by AnswerCallTask, not on the caller's
        // thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Thread thread = new Thread(new AnswerCallTask());
            thread.start();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Timber.e("Error: Not support version %d", Build.VERSION.SDK_INT);
        } else {

            // From API 28 the ringing call is accepted only when ANSWER_PHONE_CALLS is granted;
            // otherwise only an error is logged, and a null TelecomManager does nothing.
            final Context context = LCApplication.getInstance().getAppContext();
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            if (telecomManager != null) {
                boolean isGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED;
                if (isGranted) {
                    telecomManager.acceptRingingCall();
                } else {
                    Timber.e("Error: Telecom manager service is null");
                }
            }
        }
    }

    /**
     * True when accessibility is switched on and some entry in the enabled-services list contains
     * this app's package name as a substring. Below API 21 it returns true without checking, and a
     * missing ACCESSIBILITY_ENABLED setting gives false.
     */
    public static boolean isAccessibilityServiceEnabled() {
        boolean isEnable = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                int accessibilityEnabled = Settings.Secure.getInt(LCApplication.getInstance().getAppContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);

                if (accessibilityEnabled == 1) {
                    String settingValue = Settings.Secure.getString(LCApplication.getInstance().getAppContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                    if (!TextUtils.isEmpty(settingValue)) {
                        // Enabled services are stored as a ':' separated list of component names
                        String[] componentNames = settingValue.split(":");
                        for (String componentNameString : componentNames) {
                            if (componentNameString.contains(LCApplication.getInstance().getAppContext().getPackageName())) {
                                isEnable = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Settings.SettingNotFoundException ex) {
                ex.printStackTrace();
            }
        } else {
            isEnable = true;
        }

        return isEnable;
    }

    public static boolean isLocationEnabled() {
        boolean isEnable = false;

        // True when either the GPS or the network provider is enabled; false when the location
        // service is unavailable.
        LocationManager locationManager = (LocationManager) LCApplication.getInstance().getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            boolean isGpsProvide = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkProvide = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            Timber.i("Result: Enable GPS = %b", isGpsProvide);
            Timber.i("Result: Enable Network = %b", isNetworkProvide);

            if (isGpsProvide || isNetworkProvide) {
                isEnable = true;
            }
        }
        return isEnable;
    }

    /**
     * True when any network, not only the default one, is in the CONNECTED state: API 21 and later
     * walk getAllNetworks, while older releases use getAllNetworkInfo. Any exception, or a missing
     * ConnectivityManager, gives false.
     */
    public static boolean isNetworkConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) LCApplication.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Network[] networks = cm.getAllNetworks();
                    for (Network network : networks) {
                        NetworkInfo ntkInfo = cm.getNetworkInfo(network);
                        if (ntkInfo != null) {
                            if (ntkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                                return true;
                            }
                        }
                    }
                } else {
                    NetworkInfo networkInfos[] = cm.getAllNetworkInfo();
                    for (NetworkInfo networkInfo : networkInfos) {
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * On API 26 and later, returns false unless the app is already an enabled notification
     * listener. In that case LCNotificationListenerService is disabled and then re-enabled without
     * killing the process, and this order leaves the component enabled. Below API 26 it returns
     * true without doing anything.
     */
    public static boolean enableNotificationListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context context = LCApplication.getInstance().getAppContext();
            Set<String> notificationListeners = NotificationManagerCompat.getEnabledListenerPackages(context);

            if (notificationListeners.contains(context.getPackageName())) {
                PackageManager pm = context.getPackageManager();
                pm.setComponentEnabledSetting(new ComponentName(context, LCNotificationListenerService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                pm.setComponentEnabledSetting(new ComponentName(context, LCNotificationListenerService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Checks the GET_USAGE_STATS app op for this app's uid, counting only MODE_ALLOWED, so
     * MODE_DEFAULT or MODE_IGNORED give false. The result stays true below API 21, when
     * AppOpsManager is unavailable, or when the package lookup throws.
     */
    public static boolean hasUsageStatsPermission() {
        PackageManager pM = LCApplication.getInstance().getAppContext().getPackageManager();

        boolean result = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            result = true;
        } else {
            try {
                ApplicationInfo ai = pM.getApplicationInfo(LCApplication.getInstance().getAppContext().getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) LCApplication.getInstance().getAppContext().getSystemService(Context.APP_OPS_SERVICE);
                if (appOpsManager != null) {
                    int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, ai.uid, ai.packageName);
                    result = (mode == AppOpsManager.MODE_ALLOWED);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Formats epoch milliseconds as year/month/day with 24-hour time and seconds, in the default
     * time zone and locale. A new SimpleDateFormat is built on each call, so no instance is shared
     * between threads.
     */
    public static String formatTimestamp(long timestamp) {
        DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        return format.format(new Date(timestamp));
    }
}
