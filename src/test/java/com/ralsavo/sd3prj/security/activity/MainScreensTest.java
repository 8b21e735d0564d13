/*
 * Static state in DialogHelper, ScanEngine and License survives between tests, so setUp clears it,
 * starts a VendorServer and writes its base URL as the server host preference; tearDown stops the
 * server. Work that finishes on other threads is awaited with waitFor, which runs the main looper
 * between checks. Dialogs are read through DialogHelper's static dialog field, drawer rows are
 * driven through onItemClick, menu items through the shadow activity, and screens are checked as
 * the fragment in fl_content.
 */
package com.ralsavo.sd3prj.security.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestBilling;
import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.antivirus.AntivirusScanFragment;
import com.ralsavo.sd3prj.security.antivirus.FileEncryptionMainFragment;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.credential.iab.BillingManager;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.engine.ScanEngine;
import com.ralsavo.sd3prj.security.item.ItemDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.HexFormat;
import java.util.function.BooleanSupplier;

import stub.VendorServer;

/** The premium and carrier main screens: drawer rows and statuses, menu, billing and the carrier sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    private VendorServer server;

    @Before
    public void setUp() {
        // The dialog and the ScanEngine singleton are static and outlive an activity, so both are
        // cleared; the engine's field is set through reflection.
        DialogHelper.dialog = null;
        ReflectionHelpers.setStaticField(ScanEngine.class, "instance", null);
        License.clearLicense();
        server = VendorServer.start();
        // Points the app's server host at this run's VendorServer, so server calls in the tests go
        // to it.
        PrefsHelper.putString("SpfsServerHost", server.baseUrl(), "SpfsCategory");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of running the main looper and sleeping 10 ms, about five seconds; the
        // final assert makes a timeout fail instead of passing silently.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void menu(MainPremiumActivity activity, int id) {
        // Idling afterwards lets the dialog the item opens be shown before it is read.
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message() {
        // Reads the standard message view of whichever dialog DialogHelper currently holds.
        return ((TextView) DialogHelper.dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void typePassword(String password) {
        AlertDialog dialog = (AlertDialog) DialogHelper.dialog;
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        // The positive button submits the typed password, and idling runs the follow-up it posts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void premiumDrawerShowsStatusesAndSwapsFragments() throws Exception {
        MainPremiumActivity unpaid = Robolectric.buildActivity(MainPremiumActivity.class).setup().get();
        // The drawer is filled asynchronously, so the test waits for all five rows before reading
        // them.
        waitFor(() -> unpaid.drawerAdapter.getCount() == 5);
        for (int i = 0; i < 5; i++) {
            // With no licence set, every row asks for a purchase.
            assertEquals(unpaid.getString(R.string.app_function_status_need_purchase), unpaid.drawerAdapter.getItem(i).getStatus());
        }

        // License is static, so an activity created after this call sees the trial subscription.
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        MainPremiumActivity activity = Robolectric.buildActivity(MainPremiumActivity.class).setup().get();
        waitFor(() -> activity.drawerAdapter.getCount() == 5);
        ItemDrawer scan = activity.drawerAdapter.getItem(0);
        assertEquals(activity.getString(R.string.antivirus_scan_main_title), scan.getTitle());
        assertEquals(activity.getString(R.string.app_function_status_protecting), scan.getStatus());
        // Row 3 is expected to read unset even with the licence.
        assertEquals(activity.getString(R.string.app_function_status_unset), activity.drawerAdapter.getItem(3).getStatus());

        ListView drawer = activity.findViewById(R.id.lv_drawer);
        // Row 2 of the premium drawer swaps in the file encryption screen.
        activity.onItemClick(drawer, null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof FileEncryptionMainFragment);
    }

    private static long contentFragments(AppCompatActivity activity) {
        // Counts fragments placed in fl_content; more than one after recreation would mean a
        // restored fragment and a new one stacked together.
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.fl_content).count();
    }

    private static void tapRow(AdapterView.OnItemClickListener activity, int position) {
        // Parent and view are passed as null, so the activity's handler has to work from the
        // position alone.
        activity.onItemClick(null, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recreatedScreensKeepTheShownFragmentAndItsRow() {
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        // after a rotation the file encryption row stays alone on screen, and the scan row swaps back
        ActivityController<MainPremiumActivity> premium = Robolectric.buildActivity(MainPremiumActivity.class).setup();
        // Row 2 is file encryption and row 0 is scan in the premium drawer.
        tapRow(premium.get(), 2);
        premium.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, contentFragments(premium.get()));
        assertTrue(premium.get().getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof FileEncryptionMainFragment);
        tapRow(premium.get(), 0);
        assertTrue(premium.get().getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof AntivirusScanFragment);

        ActivityController<MainFetActivity> fet = Robolectric.buildActivity(MainFetActivity.class).setup();
        // The carrier drawer orders rows differently: file encryption is row 4 and scan is row 1.
        tapRow(fet.get(), 4);
        fet.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, contentFragments(fet.get()));
        assertTrue(fet.get().getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof FileEncryptionMainFragment);
        tapRow(fet.get(), 1);
        assertTrue(fet.get().getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof AntivirusScanFragment);
    }

    @Test
    public void menuLicenceAboutPasswordAndUninstall() {
        MainPremiumActivity activity = Robolectric.buildActivity(MainPremiumActivity.class).setup().get();
        menu(activity, R.id.action_license);
        // No licence was set, so the licence item reports none.
        assertEquals(activity.getString(R.string.app_license_none), message());
        menu(activity, R.id.action_about);
        assertEquals(activity.getString(R.string.app_about), message());

        menu(activity, R.id.action_security_password);
        // Setting a password turns GeneralSPSet on, which puts uninstall behind the password.
        typePassword("2468");
        assertTrue(PrefsHelper.getBoolean("GeneralSPSet", false, "GeneralCategory"));

        menu(activity, R.id.action_uninstall);   // now behind the password
        typePassword("1111");
        // A wrong password starts nothing.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        menu(activity, R.id.action_uninstall);
        typePassword("2468");
        // The right password asks the system to delete this app's own package.
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + activity.getPackageName(), delete.getDataString());
    }

    @Test
    public void billingAnswersUnpaidAndAPurchaseReachesTheLicenceRecheck() throws Exception {
        MainPremiumActivity activity = Robolectric.buildActivity(MainPremiumActivity.class).setup().get();
        // The billing manager is read from the activity's field by reflection.
        BillingManager billing = ReflectionHelpers.getField(activity, "billingManager");
        // After setup the billing client is connected and reports no purchases.
        assertTrue(billing.isConnected());
        assertTrue(billing.getPurchases().isEmpty());

        // Play hands over a purchase (test code only): the screen re-checks the licence behind a progress dialog
        billing.onPurchasesUpdated(TestBilling.ok(), Collections.singletonList(
                new Purchase("{\"productId\":\"subscription_month\",\"purchaseToken\":\"t\"}", "c2ln")));
        assertTrue(billing.getPurchases().isEmpty());   // not signed by the store's key
        // The static dialog is cleared once the recheck's progress dialog is dismissed, so waiting
        // for null shows the recheck has finished.
        waitFor(() -> DialogHelper.dialog == null);
    }

    @Test
    public void carrierScreenAndItsSignInEndInTheLicenceMessage() throws Exception {
        MainFetActivity fet = Robolectric.buildActivity(MainFetActivity.class).setup().get();
        // The carrier drawer fills asynchronously to eight rows; row 2 is contacts.
        waitFor(() -> fet.drawerAdapter.getCount() == 8);
        assertEquals(fet.getString(R.string.datamanager_contacts_main_title), fet.drawerAdapter.getItem(2).getTitle());

        FETCredentialActivity login = Robolectric.buildActivity(FETCredentialActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FETCredentialActivity.class).putExtra("url", "https://login.carrier.example/authorize"))
                .setup().get();
        WebView web = login.findViewById(R.id.wv_content);
        // The url extra is loaded as the first page of the sign-in web view.
        assertEquals("https://login.carrier.example/authorize", shadowOf(web).getLastLoadedUrl());
        // Handing the callback URL to the WebViewClient plays the redirect after sign-in; the
        // client takes the code from it and the exchange finishes off the test thread, hence the
        // wait.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.vendor-app.example/oauth2/callback?code=abc123&state=s1");
        waitFor(() -> DialogHelper.dialog != null && DialogHelper.dialog.isShowing());
        assertEquals(login.getString(R.string.app_issue_license), message());
        // A credential exists once the exchange succeeded; its uid is "user-" plus the first eight
        // hex digits, four bytes, of the code's digest, then "@example.test".
        assertNotNull(com.ralsavo.sd3prj.security.credential.CredentialFET.getCredentialFET());
        // the code alone is exchanged: the stand-in names the user by the code's SHA-1
        assertEquals("user-" + HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest("abc123".getBytes("UTF-8"))).substring(0, 8)
                + "@example.test", com.ralsavo.sd3prj.security.credential.CredentialFET.getCredentialFET().getUid());
        ((AlertDialog) DialogHelper.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the licence message finishes the sign-in activity.
        assertTrue(login.isFinishing());
    }
}
