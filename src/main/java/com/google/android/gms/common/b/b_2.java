/*
 * Wraps a Context to answer package questions: application and package info, labels, the packages
 * under a UID, permission results and checks on the current Binder caller. Each call goes straight
 * to the context, its package manager or the app-ops service, and the context is the only stored
 * state.
 */
package com.google.android.gms.common.b;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.google.android.gms.common.util.n;

public class b_2 {

    private final Context a;

    public b_2(Context context) {
        this.a = context;
    }

    public ApplicationInfo a(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return a.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public PackageInfo b(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return a.getPackageManager().getPackageInfo(packageName, flags);
    }

    // Always requests signatures, whatever the other arguments are
    public final PackageInfo a(String packageName, int i, int i2) throws PackageManager.NameNotFoundException {
        return a.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    }

    public CharSequence b(String packageName) throws PackageManager.NameNotFoundException {
        // Fetches ApplicationInfo with flags 0 first, so an unknown package throws
        // NameNotFoundException before any label is read.
        return a.getPackageManager().getApplicationLabel(a.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public final String[] a(int uid) {
        return a.getPackageManager().getPackagesForUid(uid);
    }

    /**
     * When n.e() holds, AppOpsManager.checkPackage decides, and the SecurityException it throws on
     * a mismatch becomes false.
     */
    @TargetApi(19)
    public final boolean a(int uid, String packageName) {
        if (n.e()) {
            try {
                ((AppOpsManager) a.getSystemService(Context.APP_OPS_SERVICE)).checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
                return false;
            }
        } else {
            // Otherwise the UID's package list is scanned: a null name or null list gives false,
            // and a UID with packages {p, q} and name q matches on the second pass.
            String[] packagesForUid = a.getPackageManager().getPackagesForUid(uid);
            if (packageName != null && packagesForUid != null) {
                for (int i = 0; i < packagesForUid.length; i++) {
                    if (packageName.equals(packagesForUid[i])) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public int a(String permission) {
        return a.checkCallingOrSelfPermission(permission);
    }

    public int a(String permission, String packageName) {
        return a.getPackageManager().checkPermission(permission, packageName);
    }

    /**
     * A caller with this process's UID is answered by a_2.a(a); another caller, when n.i() holds
     * and its UID has a name, by the instant-app check; anything else gives false.
     */
    public boolean a() {
        if (Binder.getCallingUid() == android.os.Process.myUid()) {
            return a_2.a(a);
        }
        if (n.i()) {
            String nameForUid = a.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (nameForUid != null) {
                return a.getPackageManager().isInstantApp(nameForUid);
            }
        }
        return false;
    }
}
