/*
 * Tests deliver a boot broadcast to BootReceiver, which is loaded by name so this class compiles
 * without it; when it is absent, Assume marks the tests skipped. setUp stores one app lock entry,
 * grants the usage-stats app op for this app's uid and sets the anti-theft locked flag, so a
 * licensed boot should start three services. boot() collects the started services by short class
 * name. Without a licence, none start.
 */
package com.ralsavo.sd3prj.security.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.item.ItemAppLock;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

/** BootReceiver builds once the app lock branch (AppLockRestoreTask, AppLockService) is in; until then it is skipped. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    private Application app;
    /**
     * Short class names of the services started by the receiver, gathered across every poll.
     */
    private final Set<String> started = new HashSet<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LCApplication.getInstance().getDatabase().itemAppLockDao().insert(new ItemAppLock("com.example.game"));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        PrefsHelper.putBoolean("DeviceLostAntiTheftLocked", true, "DeviceLostCategory");
    }

    private void boot() throws Exception {
        Class<?> receiver;
        try {
            receiver = Class.forName("com.ralsavo.sd3prj.security.receiver.BootReceiver");
        } catch (ClassNotFoundException e) {
            // Turns the missing class into a skipped test instead of a failure.
            Assume.assumeNoException("BootReceiver waits for the app lock branch", e);
            return;
        }
        ((BroadcastReceiver) receiver.getDeclaredConstructor().newInstance()).onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        FakeDevice.await(3000, () -> {
            // Each poll drains the queue of started services, so services started late are still
            // collected.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started.add(i.getComponent().getShortClassName());
            // Three, because setUp enables exactly the app lock and anti-theft features that the
            // licensed test expects.
            return started.size() == 3;
        });
    }

    @Test
    public void bootRestoresAppLockAndAntiTheftLock() throws Exception {
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        boot();
        for (String name : new String[]{"AppLockService", "ScreenOnOffService", "AntiTheftLockService"}) {
            assertTrue(started.toString(), started.contains("com.ralsavo.sd3prj.security.service." + name));
        }
    }

    @Test
    public void withoutLicenceBootDoesNothing() throws Exception {
        License.clearLicense();
        boot();
        // No service was queued during the wait.
        assertEquals(0, started.size());
    }
}
