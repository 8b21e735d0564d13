package com.ralsavo.sd3prj.security.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.ralsavo.sd3prj.security.LCApplication;
import com.ralsavo.sd3prj.security.credential.License;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.service.CallGuardService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCallScreeningService;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDevice.Telecom.class)
public class CallGuardTest {

    @Before
    public void setUp() {
        FakeDevice.Contacts.install();
        FakeDevice.Telecom.ended = 0;
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        LCApplication.getInstance().getDatabase().getOpenHelper().getWritableDatabase()
                .execSQL("INSERT INTO ItemCallBlock(name, phone) VALUES ('Spam', '0955000111'), ('Friend', '0911222333')");
    }

    private int records() {
        try (Cursor c = LCApplication.getInstance().getDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT name FROM ItemCallRecord")) {
            return c.getCount();
        }
    }

    /** A call rings then goes idle again; true when the guard ended it. */
    private boolean ring(String number) throws Exception {
        int before = FakeDevice.Telecom.ended;
        CallGuardReceiver receiver = new CallGuardReceiver();
        receiver.onReceive(LCApplication.getInstance(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        boolean ended = FakeDevice.await(1500, () -> FakeDevice.Telecom.ended > before) || Thread.interrupted();
        receiver.onReceive(LCApplication.getInstance(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        return ended;
    }

    @Test
    public void ringingCallFromBlockedNumberIsEndedAndRecorded() throws Exception {
        assertTrue(ring("0955000111"));
        assertEquals(1, records());
        // a known contact off the unknown guard rings; so does a number on no list
        PrefsHelper.putBoolean("CallManagerCallGuardUnknown", true, "CallManagerCategory");
        FakeDevice.Contacts.known = "0922333444";
        assertFalse(ring("0922333444"));
        assertTrue(ring("0933000999"));       // unknown guard: any number not in contacts
        PrefsHelper.putBoolean("CallManagerCallGuardUnknown", false, "CallManagerCategory");
        assertFalse(ring("0933000999"));
        assertEquals(2, records());
    }

    @Test
    public void blockListedContactAndPrivateCalls() throws Exception {
        FakeDevice.Contacts.known = "0911222333";
        assertTrue(ring("0911222333"));        // a contact on the block list
        assertFalse(ring(""));
        PrefsHelper.putBoolean("CallManagerCallGuardPrivate", true, "CallManagerCategory");
        assertTrue(ring(""));
        PrefsHelper.putBoolean("DeviceLostAntiTheftLocked", true, "DeviceLostCategory");
        assertFalse(ring("0955000111"));       // calls ring while the device is anti-theft locked
    }

    @Test
    public void withoutLicenceCallsRing() throws Exception {
        License.clearLicense();
        assertFalse(ring("0955000111"));
        assertEquals(0, records());
    }

    private CallScreeningService.CallResponse screen(String number) throws Exception {
        CallGuardService service = Robolectric.setupService(CallGuardService.class);
        Call.Details details = CallDetailsBuilder.newBuilder().build();
        Bundle extras = new Bundle();
        extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, Uri.fromParts("tel", number, null));
        Field field = Call.Details.class.getDeclaredField("mIntentExtras");
        field.setAccessible(true);
        field.set(details, extras);
        service.onScreenCall(details);
        ShadowCallScreeningService shadow = org.robolectric.shadow.api.Shadow.extract(service);
        FakeDevice.await(5000, () -> shadow.getLastRespondToCallInput().isPresent());
        return shadow.getLastRespondToCallInput().get().getCallResponse();
    }

    @Test
    public void screeningDisallowsBlockedNumbersOnly() throws Exception {
        assertTrue(screen("0955000111").getDisallowCall());
        assertTrue(screen("0955000111").getRejectCall());
        assertFalse(screen("0977000888").getDisallowCall());
        assertEquals(2, records());
    }
}
