/*
 * Shows the free main screen: a toolbar with a small menu and a single AntivirusScanFragment in
 * R.id.fl_content, with no drawer and no fragment navigation. A back press goes first to
 * BaseFragment children, then to the fragment back stack, and with an empty stack it takes a
 * second press to leave. The three action bar calls in onCreate all receive false, unlike in the
 * drawer screens.
 */
package com.ralsavo.sd3prj.security.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.antivirus.AntivirusScanFragment;
import com.ralsavo.sd3prj.security.antivirus.BaseFragment;
import com.ralsavo.sd3prj.security.device.DialogHelper;

import timber.log.Timber;
public class MainFreeActivity extends AppCompatActivity {
    /**
     * The first BaseFragment that returns true from isBackAllowed ends the handling here.
     * Otherwise a non-empty back stack is logged and its top tag is checked, and an empty stack
     * uses the two-press exit.
     */
    @Override
    public void onBackPressed() {
        // Check if any fragment wants to absorb the back key event
        boolean allow = false;
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment) {
                BaseFragment bf = (BaseFragment) f;
                if ((allow = bf.isBackAllowed()) == true) {
                    break;
                }
            }
        }

        if (!allow) {
            int count = fragmentManager.getBackStackEntryCount();
            if (count == 0) {
                // The first press with an empty stack sets exitPending and shows the toast. A
                // press while the flag is still true runs the default back handling.
                if (exitPending) {
                    super.onBackPressed();
                } else {
                    exitPending = true;
                    Toast.makeText(this, R.string.app_exit, Toast.LENGTH_LONG).show();

                    // ClearFlagRunnable receives this activity after 2000 ms through a Handler on
                    // the current thread's looper.
                    new Handler().postDelayed(new ClearFlagRunnable(this), 2000);
                }
            } else {
                StringBuilder build = new StringBuilder("Status: current back stack =\n");
                // Entries are logged from the top down; with count 2 the order is 1 then 0,
                // followed by the top name again.
                for (int i = count - 1; i >= 0; i--) {
                    FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(i);
                    build.append(i);
                    build.append(", ");
                    build.append(backEntry.getName());
                    build.append("\n");
                }

                FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(count - 1);
                Timber.d(build.append("Status: onBackPressed with ").append(backEntry.getName()).toString());
                // Popped only if the top entry's name matches an existing fragment tag.
                if (fragmentManager.findFragmentByTag(backEntry.getName()) != null) {
                    fragmentManager.popBackStack();
                }
            }
        }
    }

    /**
     * Sets up the toolbar, the action bar settings and the first fragment. No back stack listener
     * and no drawer are set up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_free);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
        }

        fragmentManager = getSupportFragmentManager();

        // Add the initial fragment on a fresh start; a re-created screen keeps its restored one
        if (savedInstanceState == null) {
            // The scan fragment is added only on a fresh start, tagged with its simple class name.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_content, new AntivirusScanFragment(),
                    AntivirusScanFragment.class.getSimpleName());
            fragmentTransaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_free, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only rate and about are handled. The method returns true for every item, so none reaches the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_rate:
                // The market: URI is tried first. If no app handles it, the https store page is
                // tried instead, and that second start is not guarded.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
                            + getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            case R.id.action_about:
                DialogHelper.showAbout(this);
                break;
            default:
                break;
        }
        return true;
    }

    // Member definition
    boolean exitPending;
    /**
     * This field is private here, unlike in the drawer screens. exitPending keeps package access,
     * so same-package helpers handed this activity can change it.
     */
    private FragmentManager fragmentManager;
}
