/*
 * A Robolectric test that prints each screen's visible text instead of asserting on it. Every path
 * starts a local VendorServer and stops it in finally. show lets the main looper run, collects the
 * text from the decor view with a depth-first walk, and renders the view into a 480 by 800 PNG.
 * Each call overwrites the same file, so the image shows the last screen. In the default path, the
 * activity started after the agree click is built from that same intent, so its extras are kept.
 */
package com.ralsavo.sd3prj.security.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.service.LCNotificationListenerService;
import com.ralsavo.sd3prj.security.view.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stub.VendorServer;

/**
 * The app's start in Robolectric, its host here (README: the start command): the vendor server stand-in on
 * 127.0.0.1, LCApplication, the launcher, agree, then the main screen. Prints each screen's visible text and
 * writes target/start.png of the last one. -Dstart.activity=<class> starts that activity instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Depth-first walk: a view that is not VISIBLE is skipped along with everything under it, and
     * each non-empty TextView adds one line, parent before children.
     */
    private static void text(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup runs
        // the loop zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Always runs 100 rounds of idle and a 20 ms sleep, about two seconds, whether or not work
     * remains, so background work that posts back to the main thread has time to appear.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void show(Activity activity) throws Exception {
        settle();
        View root = activity.getWindow().getDecorView();
        StringBuilder out = new StringBuilder();
        text(root, out);
        System.out.println("=== " + activity.getClass().getSimpleName() + "\n" + out);
        // The decor view is measured and laid out at exactly 480 by 800 before drawing, so it
        // fills the bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; the target directory must
        // already exist, or FileOutputStream throws.
        File png = new File("target/start.png");
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath());
    }

    @Test
    public void start() throws Exception {
        VendorServer server = VendorServer.start();
        try {
            PrefsHelper.putString("SpfsServerHost", server.baseUrl(), "SpfsCategory");
            String name = System.getProperty("start.activity");
            if (name != null && !name.isEmpty()) {
                // setup takes the activity through create, start and resume; asSubclass throws
                // ClassCastException if the named class is not an Activity.
                show(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get());
                return;
            }
            // notification access granted, as the launcher asks for it
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "enabled_notification_listeners",
                    RuntimeEnvironment.getApplication().getPackageName() + "/" + LCNotificationListenerService.class.getName());
            FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
            show(first);
            // Clicking agree starts the startup sequence, which may finish after the click
            // returns.
            first.findViewById(R.id.tv_agree).performClick();
            Intent next = null;
            // Polls up to 1000 times with 10 ms sleeps, about ten seconds; getNextStartedActivity
            // removes the intent it returns.
            for (int i = 0; i < 1000 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                next = shadowOf(first).getNextStartedActivity();
            }
            // If nothing was started, the launcher is shown again so its current state is printed
            // and captured.
            if (next == null) {
                show(first);
                return;
            }
            show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        } finally {
            // The server is stopped in finally, so both early returns and failures release it.
            server.stop();
        }
    }
}
