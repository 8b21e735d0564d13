package com.ralsavo.sd3prj.security.activity;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.service.MyLocationAlarmService;

/**
 * The alarm screen of a lost device: shown over the lock screen, it rings the alarm sound until
 * the stop button ends the alarm service.
 */
public class MyLocationAlarmActivity extends AppCompatActivity implements View.OnClickListener {
    private Ringtone ringtone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_my_location_alarm);
        findViewById(R.id.b_stop).setOnClickListener(this);

        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
        if (ringtone != null) {
            ringtone.play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ringtone != null) {
            ringtone.stop();
        }
    }

    @Override
    public void onClick(View view) {
        // Stop the service first, or it brings this screen back within 500 ms
        stopService(new Intent(this, MyLocationAlarmService.class));
        finish();
    }
}
