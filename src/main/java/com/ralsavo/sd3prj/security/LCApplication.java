package com.ralsavo.sd3prj.security;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.room.s;
import androidx.room.t;

import b.b.a.a.c.a_2;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.database.LCRoomDatabase;
import com.ralsavo.sd3prj.security.device.ReleaseLogger;

import d.a.b_2;

/**
 * Application subclass that holds the process-wide singleton, the Room database and the
 * notification channels; everything is set up in onCreate.
 */
public class LCApplication extends android.app.Application
{
    private static LCApplication instance;
    private LCRoomDatabase database;

    public static LCApplication getInstance()
    {
        // Null until onCreate has run, so callers must not use this before the application is
        // created.
        return instance;
    }
    public android.content.Context getAppContext()
    {
        return instance.getApplicationContext();
    }
    public LCRoomDatabase getDatabase()
    {
        return database;
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate()
    {
        // a_2.a(this) runs only below Lollipop; any exception it throws is logged so startup keeps
        // going.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                a_2.a(this);
            }
            catch (Exception e)
            {
                b_2.b("Google Play Services not available.");
            }
        }
        super.onCreate();
        // Assigned after super.onCreate(), so getInstance() returns null before this point.
        instance = this;

        b_2.a(new ReleaseLogger());

        // Naming database
        t.a_2<LCRoomDatabase> databaseBuilder = s.a(
                getApplicationContext(),
                LCRoomDatabase.class,
                "LCRoomDatabase"
        );

        // Builder options are applied before a() builds the database instance.
        databaseBuilder.b();
        database = databaseBuilder.a();

        // Notification channels exist only from Android O on; older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            android.app.NotificationManager mNotificationManager = getSystemService(android.app.NotificationManager.class);
            if (mNotificationManager != null)
            {
                android.app.NotificationChannel mChannel = new android.app.NotificationChannel(
                        "RALSAVO_NOTIFY",
                        getString(R.string.app_name),
                        android.app.NotificationManager.IMPORTANCE_LOW);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                // Low importance with lights and vibration off, so notifications on this channel
                // are quiet.
                mNotificationManager.createNotificationChannel(mChannel);

                // The second channel takes the same settings and display name under its own id.
                mChannel = new android.app.NotificationChannel(
                        "RALSAVO_SERVICE",
                        getString(R.string.app_name),
                        android.app.NotificationManager.IMPORTANCE_LOW);
                mChannel.enableLights(false);
                mChannel.enableVibration(false);
                mNotificationManager.createNotificationChannel(mChannel);

            }
            else
            {
                b_2.b("Error: Notification Manager is not support");
            }
        }
    }
}
