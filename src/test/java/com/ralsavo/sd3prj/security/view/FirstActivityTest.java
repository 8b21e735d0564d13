/*
 * Robolectric tests of FirstActivity and StartupTask. setUp clears static state a previous test
 * may have left (the shown dialog, the ScanEngine instance, the cached CredentialSCS and the
 * licence) and starts a new VendorServer set as the server host. The first test grants
 * notification access and clicks agree. It then checks what the startup left behind: credentials,
 * a trial licence, two stored categories and the signature version. The other tests run
 * StartupTask directly against a stored older version, and start the launcher with no network to
 * reach its network dialog.
 */
package com.ralsavo.sd3prj.security.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.activity.MainFreeActivity;
import com.ralsavo.sd3prj.security.activity.StartupTask;
import com.ralsavo.sd3prj.security.credential.CredentialSCS;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.engine.ScanEngine;
import com.ralsavo.sd3prj.security.service.LCNotificationListenerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stub.VendorServer;

/** The launcher: privacy agreement, the startup sequence against the server stand-in, then the free main screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    private VendorServer server;

    @Before
    public void setUp() {
        // DialogHelper.dialog holds the last dialog shown; clearing it means the network test
        // reads the dialog its own launch opens.
        DialogHelper.dialog = null;
        ReflectionHelpers.setStaticField(ScanEngine.class, "instance", null);
        ReflectionHelpers.callStaticMethod(CredentialSCS.class, "clearCredentialSCS"); // another test's ticket may be cached
        License.clearLicense();
        server = VendorServer.start();
        PrefsHelper.putString("SpfsServerHost", server.baseUrl(), "SpfsCategory");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks done before each idle, so it returns at once if already true; otherwise it polls up
     * to 1000 times with 10 ms sleeps, about ten seconds, and ends with assertTrue instead of a
     * timeout exception.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void agreeRunsTheStartupAndOpensTheFreeMainScreen() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // Enabled listeners are stored as "package/class" strings; putting this service there
        // makes notification access appear granted to the launcher.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                app + "/" + LCNotificationListenerService.class.getName());
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        View agree = activity.findViewById(R.id.tv_agree);
        // On a first launch the agree view is visible, since no agreement has been stored yet.
        assertEquals(View.VISIBLE, agree.getVisibility());

        agree.performClick();
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity can still take it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFreeActivity.class.getName(), main.getComponent().getClassName());
        // After starting the main screen, the launcher finishes itself.
        assertTrue(activity.isFinishing());
        assertNotNull(CredentialSCS.getCredentialSCS());
        assertEquals(License.LicenseType.TRIAL, License.getLicense().getType());
        // The startup stores the categories the server provides; the local server, with no sites
        // added in this class, yields two.
        assertEquals(2, LCApplication.getInstance().getDatabase().itemCategoryDao().getAll().size());
        // The signature version fetched during startup is saved under AntivirusScanSigPreVersion.
        assertEquals("0000000001", PrefsHelper.getString("AntivirusScanSigPreVersion", null, "AntivirusCategory"));

        // a later start skips the agreement
        FirstActivity again = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // No click is made: with the agreement stored, the second launcher starts the next
        // activity by itself.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        // Built from the intent the first launcher sent, so the main screen gets the same extras.
        MainFreeActivity screen = Robolectric.buildActivity(MainFreeActivity.class, main).setup().get();
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("AntivirusScanFragment"));
    }

    @Test
    public void aNewerVersionWithFewerDigitsOpensTheStore() throws Exception {
        // the server offers 4.5.1 over a stored 4.4.10
        PrefsHelper.putString("SpfsPreVersion", "v4.4.10", "SpfsCategory");
        // StartupTask runs with no activity, so the store link is started from the application,
        // and the wait checks the application's started-activity queue.
        new StartupTask(null, null, null).execute();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // 4.5.1 is newer than 4.4.10 when compared part by part (4 = 4, then 5 > 4), even though
        // it has fewer digits, so the store page for this package is opened.
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutNetworkTheNetworkDialogShows() {
        // With every network cleared there is no active connection when the launcher starts.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).clearAllNetworks();
        FirstActivity activity = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The network dialog is already showing once setup returns, so it is read from
        // DialogHelper.dialog without waiting.
        AlertDialog dialog = (AlertDialog) DialogHelper.dialog;
        assertEquals(activity.getString(R.string.app_issue_network),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button closes the launcher; the idle lets the finish run before isFinishing
        // is checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
