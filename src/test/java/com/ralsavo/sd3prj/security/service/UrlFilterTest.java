package com.ralsavo.sd3prj.security.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.activity.StartupTask;
import com.ralsavo.sd3prj.security.antivirus.UrlFilterFragment;
import com.ralsavo.sd3prj.security.antivirus.UrlFilterPreferenceFragment;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;

import stub.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class UrlFilterTest {

    private VendorServer server;
    private UrlFilterAccessibilityService service;
    private long eventTime = 10_000L;

    @Before
    public void setUp() throws Exception {
        DialogHelper.dialog = null;
        server = VendorServer.start(); // malware.test 10, casino.test 11000, news.test 31000
        PrefsHelper.putString("SpfsServerHost", server.baseUrl(), "SpfsCategory");
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        // the startup seeds the category table; its signature download is not needed here
        PrefsHelper.putString("AntivirusScanSigPreVersion", "0000000001", "AntivirusCategory");
        new StartupTask(null, null, null).execute().get();
        service = Robolectric.setupService(UrlFilterAccessibilityService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The browser shows url; returns the page the service opened within the wait, or null. */
    private Intent browse(String url, long waitMs) throws InterruptedException {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        event.setEventTime(eventTime += 1000);
        event.setPackageName("com.android.chrome");
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(url);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(node);
        service.onAccessibilityEvent(event);
        for (long end = System.currentTimeMillis() + waitMs; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(service).getNextStartedActivity();
            if (opened != null) return opened;
        }
        return null;
    }

    @Test
    public void blockedGroupIsReplacedByBadLinkPageOthersAreLeftAlone() throws Exception {
        Intent opened = browse("http://malware.test/", 5000);   // Malicious is on by default
        assertNotNull(opened);
        assertEquals("10", opened.getData().getQueryParameter("category"));
        assertNull(browse("http://casino.test/poker", 1500));
        assertNull(browse("http://news.test/", 1500));
        assertNull(browse("http://fine.test/", 1500));

        PrefsHelper.putString("SafeBrowsingUrlFilterBlock", "0,0,1,0,0,1,0,0,0", "SafeBrowsingCategory");
        PrefsHelper.putBoolean("SafeBrowsingUrlFilterReport", true, "SafeBrowsingCategory");
        PrefsHelper.putString("SafeBrowsingUrlFilterEmail", "owner@mail.test", "SafeBrowsingCategory");
        opened = browse("http://casino.test/slots", 5000);
        assertNotNull(opened);
        String page = opened.getDataString();
        assertTrue(page, page.startsWith("https://links.vendor.example/ufs/badlink.php?"));
        assertEquals("11000", opened.getData().getQueryParameter("category"));
        assertTrue(page, page.contains("casino.test") && page.contains("owner%40mail.test"));
        assertEquals("com.android.chrome", opened.getPackage());
        assertNull(browse("http://news.test/today", 1500));
    }

    @Test
    public void withoutLicenceNothingIsChecked() throws Exception {
        License.clearLicense();
        assertNull(browse("http://malware.test/", 1500));
    }

    private AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) DialogHelper.dialog;
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void ok(String typed) {
        if (typed != null) editText(shadowOf(dialog()).getView()).setText(typed);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsBehindLicencePasswordAndAccessibility() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        content.setId(R.id.fl_content);
        activity.setContentView(content);
        UrlFilterFragment fragment = new UrlFilterFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fl_content, fragment).commitNow();

        License.clearLicense();
        fragment.getView().findViewById(R.id.b_encrypt).performClick();
        assertEquals(activity.getString(R.string.app_license_expired), shadowOf(dialog()).getMessage().toString());
        ok(null);
        assertEquals(activity.getString(R.string.app_license_none), shadowOf(dialog()).getMessage().toString());

        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        DeviceUtils.saveEncryptedString("SPData", "1234");
        PrefsHelper.putBoolean("GeneralSPSet", true, "GeneralCategory");
        fragment.getView().findViewById(R.id.b_encrypt).performClick();
        AlertDialog verify = dialog();
        ok("9999");
        assertTrue(verify == dialog());
        fragment.getView().findViewById(R.id.b_encrypt).performClick();
        ok("1234");
        assertEquals(activity.getString(R.string.safebrowsing_urlfilter_main_warning), shadowOf(dialog()).getMessage().toString());
        ok(null);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACCESSIBILITY_SETTINGS", settings.getAction());

        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                activity.getPackageName() + "/" + UrlFilterAccessibilityService.class.getName());
        shadowOf(activity).receiveResult(settings, AppCompatActivity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        UrlFilterPreferenceFragment prefs = (UrlFilterPreferenceFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(UrlFilterPreferenceFragment.class.getSimpleName());

        ((CheckBoxPreference) prefs.findPreference("SafeBrowsingUrlFilterCategoryGambling")).performClick();
        assertEquals("0,0,1,0,0,1,0,0,0", PrefsHelper.getString("SafeBrowsingUrlFilterBlock", null, "SafeBrowsingCategory"));
        assertTrue(PrefsHelper.getBoolean("SafeBrowsingUrlFilterCategoryGambling", false, "SafeBrowsingCategory"));

        Preference email = prefs.findPreference("SafeBrowsingUrlFilterEmail");
        assertEquals(activity.getString(R.string.general_not_set), email.getSummary());
        email.performClick();
        ok("owner@mail.test");
        assertEquals("owner@mail.test", PrefsHelper.getString("SafeBrowsingUrlFilterEmail", null, "SafeBrowsingCategory"));
        assertEquals(activity.getString(R.string.general_set), email.getSummary());
    }
}
