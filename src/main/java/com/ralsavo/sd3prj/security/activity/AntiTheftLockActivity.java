/*
 * Full-screen lock shown when the device is flagged as lost; it stays over the keyguard and closes
 * only when the stored password is typed. onCreate loads the stored password and an optional
 * contact number, sets the description and contact icon, and registers a call-state listener that
 * onDestroy removes. A correct password clears the locked flag in the DeviceLostCategory
 * preferences, stops AntiTheftLockService and finishes. The contact icon places, answers or ends a
 * call depending on contactAction. The first back press is swallowed, and each focus change tries
 * to collapse the status bar.
 */
package com.ralsavo.sd3prj.security.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.service.AntiTheftLockService;
import timber.log.Timber;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * The activity which displays the lock for the device lost category
 */

public class AntiTheftLockActivity extends AppCompatActivity implements View.OnClickListener {
    EditText passwordInput;
    TextView incomingText;
    ImageView contactIcon;
    /**
     * Selects what a contact icon click does: 0 dials phoneNumber, 1 answers and 2 ends a call
     * through DeviceUtils, and any other value does nothing. Its default is 0, so the icon dials
     * until another value is assigned.
     */
    int contactAction;
    String phoneNumber;
    /**
     * Read once in onCreate from the encrypted store under "SPData", so a value stored later is
     * only seen by a new instance.
     */
    private String savedPassword;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which otherwise throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // Passing the same value as both flags and mask turns on all five. The window shows over
        // the keyguard, dismisses it, wakes the screen, goes full screen and gets a translucent
        // status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                , WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_anti_theft_lock);

        TextView descriptionText = findViewById(R.id.tv_description);
        passwordInput = findViewById(R.id.et_auth);
        findViewById(R.id.b_auth).setOnClickListener(this);

        incomingText = findViewById(R.id.tv_incoming);
        contactIcon = findViewById(R.id.iv_contact);
        contactIcon.setOnClickListener(this);

        savedPassword = DeviceUtils.readEncryptedString("SPData");
        phoneNumber = PrefsHelper.getString("DeviceLostAntiTheftLockMsg", null, "DeviceLostCategory");
        if (TextUtils.isEmpty(phoneNumber)) {
            // Hide the contact icon and change the description if the phone number is empty
            contactIcon.setVisibility(View.GONE);
            descriptionText.setText(R.string.devicelost_antitheft_lock_description_no_phone);
        } else {
            // On Android 8.x the phone number is shown in the description instead of the contact icon
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                contactIcon.setVisibility(View.GONE);
                descriptionText.setText(String.format(Locale.getDefault(), getString(R.string.devicelost_antitheft_lock_description_oreo), phoneNumber));
            } else {
                contactIcon.setVisibility(View.VISIBLE);
            }
        }

        // Call-state events reach this listener from here until onDestroy. If the telephony
        // service is missing, the lock still works but gets no call events.
        phoneStateListener = new LockPhoneStateListener(this);
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        else {
            Timber.e("Error: Telephony manager service is null");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (telephonyManager != null) {
            // LISTEN_NONE detaches the listener so it stops getting call states once the activity
            // is gone.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the first back press so back can't leave the lock. Repeat events of a held key
        // still go to the default handling.
        if(keyCode== KeyEvent.KEYCODE_BACK&&event.getRepeatCount()== 0){
            return true;
        }
        else{
            return super.onKeyDown(keyCode,event);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        try {
            // The status bar manager is reached by reflection, using "collapse" on API 16 and
            // lower and "collapsePanels" later. Any failure is printed and ignored, leaving the
            // bar as it is.
            Object statusBarService = getSystemService("statusbar");
            Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            //Collapse statusbar
            Method collapse;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapse = statusBarManager.getMethod("collapse");
            } else {
                collapse = statusBarManager.getMethod("collapsePanels");
            }
            if (collapse != null)
            {
                collapse.invoke(statusBarService);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.b_auth:
                String password = passwordInput.getText().toString();
                // An empty entry never unlocks, even when the stored password is empty or null.
                if (!TextUtils.isEmpty(password) && password.equals(savedPassword)) {
                    PrefsHelper.putBoolean("DeviceLostAntiTheftLocked",
                            false, "DeviceLostCategory");
                    // Stop the lock service before closing the activity
                    Intent intent = new Intent(this, AntiTheftLockService.class);
                    stopService(intent);
                    finish();
                }
                // Runs on both outcomes, so a wrong guess leaves an empty field, and a right one
                // clears it just before the activity closes.
                passwordInput.setText("");
                break;
            case R.id.iv_contact:
                switch (contactAction) {
                    case 0:
                        // Ignore the click if CALL_PHONE isn't granted
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                                != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        Uri callUri = Uri.parse("tel://" + phoneNumber);
                        Intent callIntent = new Intent(Intent.ACTION_CALL, callUri);
                        startActivity(callIntent);
                        break;
                    case 1:
                        DeviceUtils.answerCall();
                        break;
                    case 2:
                        DeviceUtils.endCall();
                        break;
                }
                break;
        }
    }
}
