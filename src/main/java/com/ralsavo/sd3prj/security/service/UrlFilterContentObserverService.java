/*
 * Foreground service that watches browser history providers while it runs. onCreate registers one
 * BrowserHistoryObserver per HistorySource value on that source's URI and keeps them in a list.
 * onDestroy unregisters every observer and empties the list.
 */
package com.ralsavo.sd3prj.security.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import com.ralsavo.sd3prj.security.device.NotificationHelper;

import java.util.ArrayList;

public class UrlFilterContentObserverService extends Service {
    private ArrayList<BrowserHistoryObserver> observers;

    private void unregisterObservers() {
        // Returns quietly if onCreate never built the list.
        if (observers == null) {
            return;
        }
        for (BrowserHistoryObserver observer : observers) {
            getContentResolver().unregisterContentObserver(observer);
        }
        // Clearing after unregistering means a second call unregisters nothing.
        observers.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        observers = new ArrayList<>();

        for (BrowserHistoryObserver.HistorySource source : BrowserHistoryObserver.HistorySource.values()) {
            Uri uri = source.getUri();
            // Service callbacks run on the main thread, so each Handler uses the main looper and
            // the observer's onChange runs there.
            BrowserHistoryObserver observer = new BrowserHistoryObserver(new Handler(), source);
            // Passing true also reports changes to URIs below the source URI.
            getContentResolver().registerContentObserver(uri, true, observer);
            observers.add(observer);
        }
        startForeground(900001, NotificationHelper.createServiceNotification().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterObservers();

        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
