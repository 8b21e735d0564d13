/*
 * Application subclass that, at process start, keeps a static reference to itself, builds the one
 * Room database and, on Android O and later, registers two quiet notification channels. Other code
 * reaches these through getInstance(), getAppContext() and getDatabase(), so they work only after
 * onCreate has run.
 */
package com.ralsavo.sd3prj.security;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.google.android.gms.security.ProviderInstaller;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.billing.BillingClientLifecycle;
import com.ralsavo.sd3prj.security.database.LCRoomDatabase;
import com.ralsavo.sd3prj.security.device.ReleaseLogger;

import timber.log.Timber;

public class LCApplication extends android.app.Application
{
    /**
     * Set in onCreate, so getInstance() returns null until the framework has created the
     * application.
     */
    private static LCApplication instance;
    private LCRoomDatabase database;

    public static LCApplication getInstance()
    {
        return instance;
    }
    public android.content.Context getAppContext()
    {
        // Reads the static instance rather than this, so it relies on onCreate having set that
        // field.
        return instance.getApplicationContext();
    }
    public LCRoomDatabase getDatabase()
    {
        return database;
    }
    // Play billing of the premium build, shared by its screens
    public BillingClientLifecycle getLifecycle()
    {
        return BillingClientLifecycle.Companion.getInstance(this);
    }

    @Override
    @SuppressLint("WrongConstant")
    public void onCreate()
    {
        // ProviderInstaller.installIfNeeded(this) runs only below Lollipop; any exception it throws is logged so startup keeps
        // going.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            try
            {
                ProviderInstaller.installIfNeeded(this);
            }
            catch (Exception e)
            {
                Timber.e("Google Play Services not available.");
            }
        }
        // super.onCreate runs after the provider step. The instance field is set right after it,
        // before the database and the channels are built.
        super.onCreate();
        instance = this;

        Timber.plant(new ReleaseLogger());

        // Naming database
        RoomDatabase.Builder<LCRoomDatabase> databaseBuilder = Room.databaseBuilder(
                getApplicationContext(),
                LCRoomDatabase.class,
                "LCRoomDatabase"
        );

        // Builder options are applied before build() builds the database instance.
        databaseBuilder.allowMainThreadQueries();
        // Built once here and held for the life of the process. allowMainThreadQueries lets Room
        // DAO calls made on the UI thread run instead of throwing.
        database = databaseBuilder.build();

        // Notification channels exist only from API 26, so older devices skip this whole block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            android.app.NotificationManager notificationManager = getSystemService(android.app.NotificationManager.class);
            if (notificationManager != null)
            {
                // Both channels use the app name, low importance, and no lights or vibration. They
                // differ only in their ids, which notifications must name.
                android.app.NotificationChannel channel = new android.app.NotificationChannel(
                        "RALSAVO_NOTIFY",
                        getString(R.string.app_name),
                        android.app.NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);

                channel = new android.app.NotificationChannel(
                        "RALSAVO_SERVICE",
                        getString(R.string.app_name),
                        android.app.NotificationManager.IMPORTANCE_LOW);
                channel.enableLights(false);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);

            }
            else
            {
                Timber.e("Error: Notification Manager is not support");
            }
        }
    }
}
