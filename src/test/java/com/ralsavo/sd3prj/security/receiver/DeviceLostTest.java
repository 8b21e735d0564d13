package com.ralsavo.sd3prj.security.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.activity.AntiTheftLockActivity;
import com.ralsavo.sd3prj.security.activity.MyLocationAlarmActivity;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.service.AntiTheftLockService;
import com.ralsavo.sd3prj.security.service.LCFirebaseMessagingService;
import com.ralsavo.sd3prj.security.service.MyLocationAlarmService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDevice.Telecom.class)
public class DeviceLostTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        DeviceUtils.saveEncryptedString("SPData", "1234");
    }

    private boolean locked() {
        return PrefsHelper.getBoolean("DeviceLostAntiTheftLocked", false, "DeviceLostCategory");
    }

    /** An SMS-DELIVER PDU in UCS-2 from a 10-digit number. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0); o.write(0x04); o.write(from.length()); o.write(0x81);
        for (int i = 0; i < from.length(); i += 2) o.write((from.charAt(i + 1) - '0') << 4 | (from.charAt(i) - '0'));
        o.write(0); o.write(0x08);
        o.write(new byte[]{0x11, 0x11, 0x11, 0x11, 0x11, 0x11, 0x11}, 0, 7);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        o.write(body.length);
        o.write(body, 0, body.length);
        return o.toByteArray();
    }

    private Intent sms(String text) {
        new SMSReceiver().onReceive(app, new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu("0988777666", text)}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void smsCommandsWithThePassword() throws Exception {
        assertNull(sms("lock 0000"));
        assertNull(sms("hello there"));
        assertFalse(locked());

        Intent lock = sms("LOCK 1234");
        assertEquals(AntiTheftLockService.class.getName(), lock.getComponent().getClassName());
        assertTrue(locked());
        assertEquals("0988777666", PrefsHelper.getString("DeviceLostAntiTheftLockMsg", null, "DeviceLostCategory"));

        assertEquals(MyLocationAlarmService.class.getName(), sms("alarm 1234").getComponent().getClassName());

        FakeDevice.Contacts.install();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CALL_LOG);
        assertNull(sms("erase 1234"));
        assertTrue(FakeDevice.await(5000, () -> FakeDevice.Contacts.deletedCalls == 1));
        assertEquals(1, FakeDevice.Contacts.deletedContacts);
    }

    @Test
    public void withoutLicenceSmsDoesNothing() {
        License.clearLicense();
        assertNull(sms("lock 1234"));
        assertFalse(locked());
    }

    @Test
    public void lockScreenUnlocksOnlyWithPassword() {
        PrefsHelper.putBoolean("DeviceLostAntiTheftLocked", true, "DeviceLostCategory");
        PrefsHelper.putString("DeviceLostAntiTheftLockMsg", "0988777666", "DeviceLostCategory");
        ServiceController<AntiTheftLockService> service = Robolectric.buildService(AntiTheftLockService.class).create();
        Intent shown = shadowOf(service.get()).getNextStartedActivity();
        assertEquals(AntiTheftLockActivity.class.getName(), shown.getComponent().getClassName());

        AntiTheftLockActivity activity = Robolectric.buildActivity(AntiTheftLockActivity.class, shown).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "0911000222");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0911000222", ((TextView) activity.findViewById(R.id.tv_incoming)).getText().toString());
        FakeDevice.Telecom.answered = 0;
        activity.findViewById(R.id.iv_contact).performClick();
        assertEquals(1, FakeDevice.Telecom.answered);

        ((EditText) activity.findViewById(R.id.et_auth)).setText("0000");
        activity.findViewById(R.id.b_auth).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(locked());
        ((EditText) activity.findViewById(R.id.et_auth)).setText("1234");
        activity.findViewById(R.id.b_auth).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(locked());
        assertEquals(AntiTheftLockService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(service.get()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void alarmScreenStopsTheAlarm() {
        MyLocationAlarmService service = Robolectric.buildService(MyLocationAlarmService.class).create().get();
        Intent shown = shadowOf(service).getNextStartedActivity();
        assertEquals(MyLocationAlarmActivity.class.getName(), shown.getComponent().getClassName());
        MyLocationAlarmActivity activity = Robolectric.buildActivity(MyLocationAlarmActivity.class, shown).setup().get();
        activity.findViewById(R.id.b_stop).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(MyLocationAlarmService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void locationOffClearsLocate() {
        PrefsHelper.putBoolean("DeviceLostMyLocationLocate", true, "DeviceLostCategory");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        new MyLocationReceiver().onReceive(app, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertFalse(PrefsHelper.getBoolean("DeviceLostMyLocationLocate", true, "DeviceLostCategory"));
    }

    @Test
    public void newPushTokenIsStored() {
        Robolectric.buildService(LCFirebaseMessagingService.class).create().get().onNewToken("push-token-1");
        assertEquals("push-token-1", PrefsHelper.getString("SpfsFcmId", null, "SpfsCategory"));
    }
}
