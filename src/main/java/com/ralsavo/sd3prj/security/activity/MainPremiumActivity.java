/*
 * Hosts the premium main screen: a toolbar, an optional drawer of five feature rows that swap
 * fragments into R.id.fl_content, and the options menu with rating, license, about, password and
 * uninstall actions. onCreate fills four parallel id arrays of 5, one slot per drawer position,
 * and each onResume hands them to a DrawerItemsLoader with a PremiumDrawerUpdater. currentPosition
 * starts at 0, matching the scan fragment added first, so only a tap on another row swaps content.
 * A BillingManager created at the end of onCreate lives until onDestroy releases it.
 * drawerDisabled guards every drawer call when the layout has no drawer.
 */
package com.ralsavo.sd3prj.security.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sd3prj.security.antivirus.AntivirusScanFragment;
import com.ralsavo.sd3prj.security.antivirus.AppLockSettingsHost;
import com.ralsavo.sd3prj.security.antivirus.BaseFragment;
import com.ralsavo.sd3prj.security.antivirus.FileEncryptionMainFragment;
import com.ralsavo.sd3prj.security.antivirus.PrivacyHomeFragment;
import com.ralsavo.sd3prj.security.antivirus.UrlFilterFragment;
import com.ralsavo.sd3prj.security.credential.iab.BillingManager;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;

import timber.log.Timber;
public class MainPremiumActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * The first BaseFragment that returns true from isBackAllowed ends the handling. Otherwise a
     * non-empty back stack is logged and its top tag is checked, and an empty stack takes two
     * presses to leave.
     */
    @Override
    public void onBackPressed() {
        // Check if any fragment wants to absorb the back key event
        boolean allow = false;
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment) {
                BaseFragment bf = (BaseFragment) f;
                // The break keeps allow true once any fragment answers true. Fragments that are
                // not BaseFragment never change it.
                if ((allow = bf.isBackAllowed()) == true) {
                    break;
                }
            }
        }

        if (!allow) {
            int count = fragmentManager.getBackStackEntryCount();
            if (count == 0) {
                // exitPending is set only below. The first empty-stack press shows app_exit, and a
                // second press while the flag is still true runs the default handling.
                if (exitPending) {
                    super.onBackPressed();
                } else {
                    exitPending = true;
                    Toast.makeText(this, R.string.app_exit, Toast.LENGTH_LONG).show();

                    // ClearPremiumFlagRunnable receives this activity after 2000 ms through a
                    // Handler on the current thread's looper.
                    new Handler().postDelayed(new ClearPremiumFlagRunnable(this), 2000);
                }
            } else {
                StringBuilder build = new StringBuilder("Status: current back stack =\n");
                // Entries are logged from top to bottom; with count 2 that is index 1 then 0,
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
     * The ordering rules match the other drawer screen. The toolbar becomes the action bar first,
     * fragmentManager is set before anything uses it, the arrays are filled before onResume reads
     * them, and billing setup comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        fragmentManager = getSupportFragmentManager();

        fragmentManager.addOnBackStackChangedListener(new BackStackListener(this));

        drawerLayout = findViewById(R.id.drawer_layout);

        // Without R.id.drawer_layout, drawerToggle stays null and drawerDisabled guards every
        // later drawer call.
        if (drawerLayout == null) {
            drawerDisabled = true;
        } else {
            drawerToggle = new PremiumDrawerToggle(this, this, drawerLayout, toolbar,
                    R.string.general_open, R.string.general_close);
            drawerLayout.setDrawerListener(drawerToggle);
        }

        // Creating drawer list
        drawerAdapter = new DrawerAdapter(this);
        // R.id.lv_drawer is used without a null check, so the layout must hold it even without a
        // drawer.
        drawerList = findViewById(R.id.lv_drawer);
        drawerList.setOnItemClickListener(this);
        drawerList.setAdapter(drawerAdapter);

        // Add the initial fragment on a fresh start; a re-created screen keeps its restored one
        if (savedInstanceState == null) {
            // The first scan fragment is added only on a fresh start, tagged with its simple class
            // name as in onItemClick.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_content, new AntivirusScanFragment(),
                    AntivirusScanFragment.class.getSimpleName());
            fragmentTransaction.commit();
        }

        // Initial config
        int index;

        // Anti virus
        index = 0;
        // There are no header rows here: indexes 0 to 4 map directly to drawer positions and to
        // the onItemClick cases.
        iconIds[index] = R.mipmap.ic_function_main_scan;
        titleIds[index] = R.string.antivirus_scan_main_title;
        statusIds[index] = R.string.app_function_status_protecting;
        unsetStatusIds[index] = R.string.app_function_status_protecting;

        // Permission Detector
        index = 1;
        iconIds[index] = R.mipmap.ic_function_main_permission_detector;
        titleIds[index] = R.string.privacymanager_permissiondetector_main_title;
        statusIds[index] = R.string.app_function_status_protecting;
        unsetStatusIds[index] = R.string.app_function_status_protecting;

        // Privacy Threat: File Encryption
        index = 2;
        iconIds[index] = R.mipmap.ic_function_main_file_encryption;
        titleIds[index] = R.string.privacymanager_fileencryption_main_title;
        statusIds[index] = R.string.app_function_status_encrypt_decrypt;
        unsetStatusIds[index] = R.string.app_function_status_encrypt_decrypt;

        // App Lock
        index = 3;
        iconIds[index] = R.mipmap.ic_function_main_app_lock;
        titleIds[index] = R.string.privacymanager_applock_main_title;
        statusIds[index] = R.string.app_function_status_set;
        // App Lock and URL Filter alone have different set and unset strings.
        unsetStatusIds[index] = R.string.app_function_status_unset;

        // Security: URL Filter
        index = 4;
        iconIds[index] = R.mipmap.ic_function_main_url_filter;
        titleIds[index] = R.string.safebrowsing_urlfilter_main_title;
        statusIds[index] = R.string.app_function_status_set;
        unsetStatusIds[index] = R.string.app_function_status_unset;

        // Current activated item, kept across a re-creation
        currentPosition = savedInstanceState == null ? 0 : savedInstanceState.getInt("currentPosition", 0);

        // For in-app purchase
        billingManager = new BillingManager(new BillingListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * billingManager.destroy runs after super.onDestroy. The null check covers an onCreate that
     * never reached the BillingManager line.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (billingManager != null) {
            billingManager.destroy();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition", currentPosition);
    }

    /**
     * Every row from 0 to 4 is a feature, so only a repeat tap on currentPosition skips the swap.
     * Both branches then make the same drawer call when a drawer exists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != currentPosition) {
            // currentPosition is set before the switch, so a position past 4 becomes current and
            // checked without any fragment change.
            currentPosition = position;

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The last two ids are the pop-enter and pop-exit pair, which play only if this
            // transaction is later popped.
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);

            // Each case builds a new fragment instance tagged with its simple class name, so
            // returning to a row never reuses the earlier instance.
            switch (position) {
                case 0:
                    // Anti Virus
                    fragmentTransaction.replace(R.id.fl_content, new AntivirusScanFragment(),
                            AntivirusScanFragment.class.getSimpleName());
                    fragmentTransaction.commit();
                    break;
                case 1:
                    // Permission Detector
                    fragmentTransaction.replace(R.id.fl_content, new PrivacyHomeFragment(),
                            PrivacyHomeFragment.class.getSimpleName());
                    fragmentTransaction.commit();
                    break;
                case 2:
                    // Privacy Threat: File Encryption
                    fragmentTransaction.replace(R.id.fl_content, new FileEncryptionMainFragment(),
                            FileEncryptionMainFragment.class.getSimpleName());
                    fragmentTransaction.commit();
                    break;
                case 3:
                    // App Lock
                    fragmentTransaction.replace(R.id.fl_content, new AppLockSettingsHost(),
                            AppLockSettingsHost.class.getSimpleName());
                    fragmentTransaction.commit();
                    break;
                case 4:
                    // URL Filter
                    fragmentTransaction.replace(R.id.fl_content, new UrlFilterFragment(),
                            UrlFilterFragment.class.getSimpleName());
                    fragmentTransaction.commit();
                    break;
                default:
                    break;
            }

            if (!drawerDisabled) {
                drawerLayout.closeDrawer(drawerList);
            }

            // Set selected item
            drawerList.setItemChecked(position, true);
        } else {
            if (!drawerDisabled) {
                drawerLayout.closeDrawer(drawerList);
            }
        }
    }

    /**
     * The GeneralSPSet flag, false when never stored, decides whether the password and uninstall
     * items go through showPasswordVerify first, with ShowDialogAction or UninstallAppAction bound
     * to this activity. The method returns true for all items, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean security = PrefsHelper.getBoolean("GeneralSPSet", false, "GeneralCategory");
        switch (item.getItemId()) {
            case R.id.action_rate:
                // The market: URI needs a store app. On ActivityNotFoundException the https page
                // is tried instead, and that second start is not guarded.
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
            case R.id.action_license:
                DialogHelper.showLicenseCheck(this);
                break;
            case R.id.action_about:
                DialogHelper.showAbout(this);
                break;
            case R.id.action_security_password:
                if (security) {
                    DialogHelper.showPasswordVerify(this, new ShowDialogAction(this));
                } else {
                    DialogHelper.showPasswordSet(this, null);
                }
                break;
            case R.id.action_uninstall:
                if (security) {
                    DialogHelper.showPasswordVerify(this, new UninstallAppAction(this));
                } else {
                    // With no stored password, the system uninstall prompt for this package opens
                    // directly.
                    startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName())));
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * syncState runs after state restore so the toolbar icon matches the drawer. It is skipped
     * when the toggle was never built.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync state of the drawer to the home/up icon
        if (!drawerDisabled) {
            drawerToggle.syncState();
        }
    }

    /**
     * Pure delegation to the superclass; the menu is not changed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every resume runs a new DrawerItemsLoader over the arrays filled in onCreate, with a
     * PremiumDrawerUpdater bound to this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Update drawer items in the background
        DrawerItemsLoader itemsLoader = new DrawerItemsLoader(iconIds, titleIds, statusIds, unsetStatusIds,
                new PremiumDrawerUpdater(this));
        itemsLoader.execute(this);

        if (!drawerDisabled) {
            drawerLayout.closeDrawer(drawerList);
        }

        // SpfsLearnedDrawer in SpfsCategory is the same key the other drawer screen uses, and it
        // defaults to false. With a drawer, it opens once and the flag is then stored as
        // true, so it is skipped afterwards.
        boolean learnedDrawer = PrefsHelper.getBoolean("SpfsLearnedDrawer", false, "SpfsCategory");
        if (!learnedDrawer && !drawerDisabled) {
            drawerLayout.openDrawer(drawerList);

            // Mark the drawer is learned
            PrefsHelper.putBoolean("SpfsLearnedDrawer", true, "SpfsCategory");
        }
    }

    // Control members
    boolean exitPending;
    FragmentManager fragmentManager;
    /**
     * The drawer position whose fragment is shown; it is 0 after onCreate.
     */
    private int currentPosition;
    DrawerAdapter drawerAdapter;
    ActionBarDrawerToggle drawerToggle;
    private DrawerLayout drawerLayout;
    private ListView drawerList;

    /**
     * Parallel arrays of 5, one slot per drawer position. They are public and passed to
     * DrawerItemsLoader in onResume.
     */
    public int[] iconIds = new int[5];
    public int[] titleIds = new int[5];
    public int[] statusIds = new int[5];
    public int[] unsetStatusIds = new int[5];

    /**
     * True only when onCreate found no drawer layout, which is also the only case where
     * drawerToggle is null.
     */
    private boolean drawerDisabled;

    // For in-app purchase
    private BillingManager billingManager;
}
