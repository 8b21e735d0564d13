/*
 * Tests drive CallGuardReceiver with phone-state broadcasts and CallGuardService with screening
 * calls, under FakeDevice's Telecom shadow, which counts ended calls. setUp installs fake
 * contacts, sets a licence and inserts two block-list rows with raw SQL. records() counts the
 * ItemCallRecord rows the guard writes for the calls it blocks. ring() follows each RINGING
 * broadcast with IDLE, so every call is over before the next one starts.
 */
package com.ralsavo.sd3prj.security.receiver;

import static org.junit.Assert.*;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.CallScreeningService.CallResponse;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CallDetailsBuilder;
import org.robolectric.shadows.ShadowCallScreeningService;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeDevice.Telecom.class)
public class CallGuardTest {

    @Before
    public void setUp() {
        FakeDevice.Contacts.install();
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L);
        // Inserted through the SQLite helper directly, so the block list is in place before any
        // broadcast arrives.
        LCApplication.getInstance().getDatabase().getOpenHelper().getWritableDatabase()
                .execSQL("INSERT INTO ItemCallBlock(name, phone) VALUES ('Spam', '0955000111'), ('Friend', '0911222333')");
    }

    private int records() {
        try (Cursor c = LCApplication.getInstance().getDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT name FROM ItemCallRecord")) {
            // Try-with-resources closes the cursor after the count.
            return c.getCount();
        }
    }

    private void state(String state, String number) {
        new CallGuardReceiver().onReceive(LCApplication.getInstance(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
    }

    /** A call rings, then the line goes idle; true when the guard ended it. */
    private boolean ring(String number) throws Exception {
        // Only ends counted after this snapshot belong to this ring; the wait lasts at most 1500
        // ms.
        int before = FakeDevice.Telecom.ended;
        state(TelephonyManager.EXTRA_STATE_RINGING, number);
        boolean ended = FakeDevice.await(1500, () -> FakeDevice.Telecom.ended > before);
        // IDLE is sent whether or not the call was ended, so the next ring starts from an idle
        // line.
        state(TelephonyManager.EXTRA_STATE_IDLE, null);
        return ended;
    }

    @Test
    public void blockedCallsAreEndedAndRecordedOthersRing() throws Exception {
        assertTrue(ring("0955000111"));        // on the block list
        assertTrue(ring("0911222333"));        // a contact on the block list
        assertFalse(ring("0933000999"));       // on no list
        assertFalse(ring(""));                 // private, no guard
        // Two records, from the two blocked rings; the unlisted number and the private call add
        // none.
        assertEquals(2, records());
        PrefsHelper.putBoolean("CallManagerCallGuardUnknown", true, "CallManagerCategory");
        // From here on, this number is a known contact, so the unknown-caller guard lets it ring.
        FakeDevice.Contacts.known = "0922333444";
        assertFalse(ring("0922333444"));       // a known contact
        assertTrue(ring("0933000999"));        // unknown guard
        assertTrue(ring(""));
        PrefsHelper.putBoolean("DeviceLostAntiTheftLocked", true, "DeviceLostCategory");
        assertFalse(ring("0955000111"));       // calls ring while the device is anti-theft locked
    }

    @Test
    public void withoutLicenceCallsRing() throws Exception {
        License.clearLicense();
        assertFalse(ring("0955000111"));
        // A call that rings through leaves no record.
        assertEquals(0, records());
    }

    private CallResponse screen(String number) throws Exception {
        CallGuardService service = Robolectric.setupService(CallGuardService.class);
        // The details come from the shadow builder, then the incoming address is put into their
        // intent extras by reflection, so the service gets a number to check.
        Call.Details details = CallDetailsBuilder.newBuilder().build();
        Bundle extras = new Bundle();
        extras.putParcelable(TelecomManager.EXTRA_INCOMING_CALL_ADDRESS, Uri.fromParts("tel", number, null));
        Field field = Call.Details.class.getDeclaredField("mIntentExtras");
        field.setAccessible(true);
        field.set(details, extras);
        service.onScreenCall(details);
        ShadowCallScreeningService shadow = Shadow.extract(service);
        // The response may come from another thread, so the test waits up to 5000 ms; get() then
        // throws if none came.
        FakeDevice.await(5000, () -> shadow.getLastRespondToCallInput().isPresent());
        return shadow.getLastRespondToCallInput().get().getCallResponse();
    }

    @Test
    public void screeningDisallowsBlockedNumbersOnly() throws Exception {
        CallResponse blocked = screen("0955000111");
        // A blocked number is both disallowed and rejected.
        assertTrue(blocked.getDisallowCall() && blocked.getRejectCall());
        assertFalse(screen("0977000888").getDisallowCall());
        // One record, from the blocked screening only.
        assertEquals(1, records());
    }
}
