/*
 * Hosts the main screen: a toolbar, an optional navigation drawer whose list rows swap feature
 * fragments into R.id.fl_content, and an options menu for rating, license, about, password and
 * uninstall actions. onCreate fills four parallel arrays with an icon id, a title id and two
 * status string ids for each drawer row, and every onResume hands those arrays to a new
 * FetDrawerItemsLoader. currentPosition ties the drawer to the shown fragment, so tapping the
 * current row or a section header swaps nothing. A back press goes first to BaseFragment children,
 * then to the back stack, and with an empty stack it takes a second press to leave.
 * drawerDisabled, set once in onCreate, guards every drawer call when the layout has no drawer.
 */
package com.ralsavo.sd3prj.security.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.ralsavo.sd3prj.security.antivirus.ContactsBackupFragment;
import com.ralsavo.sd3prj.security.antivirus.FileEncryptionMainFragment;
import com.ralsavo.sd3prj.security.antivirus.PrivacyHomeFragment;
import com.ralsavo.sd3prj.security.antivirus.UrlFilterFragment;
import com.ralsavo.sd3prj.security.device.DialogHelper;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.credential.NetworkCheckTask;

import timber.log.Timber;
public class MainFetActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Only result code 1009 (FETCredentialActivity) does more than log. It shows the DialogHelper progress display and
     * starts a NetworkCheckTask whose MainLicenseListener is bound to this activity. resultCode is
     * logged but never tested, so a cancelled result starts the same check as a successful one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Timber.d("Status: onActivityResult = %d,%d", requestCode, resultCode);

        if (resultCode == 1009)
        {
            DialogHelper.showProgress(this);

            NetworkCheckTask checkTask = new NetworkCheckTask(new MainLicenseListener(this));
            // THREAD_POOL_EXECUTOR lets the check run in parallel instead of waiting in line
            // behind other AsyncTasks on the default serial executor.
            checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Back handling has three tiers. If the first BaseFragment returns true from isBackAllowed,
     * handling ends here. Otherwise a non-empty back stack is logged and its top entry is checked.
     * Only with an empty stack does the two-press exit apply. Fragments that are not BaseFragment
     * are skipped, and with no fragments at all allow stays false.
     */
    @Override
    public void onBackPressed() {
        // Check if any fragment wants to absorb the back key event
        boolean allow = false;
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment) {
                BaseFragment bf = (BaseFragment) f;
                // The assignment and the test share one expression. The break at the first true
                // means a later fragment's false can never overwrite it.
                if ((allow = bf.isBackAllowed()) == true) {
                    break;
                }
            }
        }

        if (!allow) {
            int count = fragmentManager.getBackStackEntryCount();
            if (count == 0) {
                // exitPending is set only in the branch below. The first press with an empty stack
                // shows the app_exit toast, and a press while the flag is still true runs the
                // default back handling.
                if (exitPending) {
                    super.onBackPressed();
                } else {
                    exitPending = true;
                    Toast.makeText(this, R.string.app_exit, Toast.LENGTH_LONG).show();

                    // The no-argument Handler posts on the current thread's looper. The runnable
                    // receives this activity after 2000 ms, and while exitPending stays true,
                    // another press reaches super.onBackPressed.
                    new Handler().postDelayed(new ClearBusyFlagTask(this), 2000);
                }
            } else {
                // The log lists entries from the top down. With count 3 it reads 2, 1, 0, each
                // followed by its entry name, and then the top entry's name is appended once more.
                StringBuilder build = new StringBuilder("Status: current back stack =\n");
                for (int i = count - 1; i >= 0; i--) {
                    FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(i);
                    build.append(i);
                    build.append(", ");
                    build.append(backEntry.getName());
                    build.append("\n");
                }

                FragmentManager.BackStackEntry backEntry = fragmentManager.getBackStackEntryAt(count - 1);
                Timber.d(build.append("Status: onBackPressed with ").append(backEntry.getName()).toString());
                // The top entry's name is used as a fragment tag. The stack is popped only if a
                // fragment with that tag exists; otherwise the press leaves nothing but the log
                // line.
                if (fragmentManager.findFragmentByTag(backEntry.getName()) != null) {
                    fragmentManager.popBackStack();
                }
            }
        }
    }

    /**
     * The order matters. The toolbar must become the support action bar before the action bar
     * calls. fragmentManager must be set before the back stack listener and the first fragment use
     * it. The id arrays must be filled before onResume hands them to the loader.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // These calls are skipped when getSupportActionBar returns null, so the screen still
        // builds without those three settings.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        fragmentManager = getSupportFragmentManager();

        fragmentManager.addOnBackStackChangedListener(new BackStackChangedListener(this));

        drawerLayout = findViewById(R.id.drawer_layout);

        // A layout without R.id.drawer_layout turns the drawer off. drawerToggle then stays null,
        // and every later drawer call checks drawerDisabled first.
        if (drawerLayout == null) {
            drawerDisabled = true;
        } else {
            drawerToggle = new ActivityDrawerToggle(this, this, drawerLayout, toolbar,
                    R.string.general_open, R.string.general_close);
            drawerLayout.setDrawerListener(drawerToggle);
        }

        // Fill in drawer list
        drawerAdapter = new DrawerAdapter(this);
        // R.id.lv_drawer is looked up without a null check, so the layout must contain this list
        // even when the drawer itself is absent.
        drawerList = findViewById(R.id.lv_drawer);
        drawerList.setOnItemClickListener(this);
        drawerList.setAdapter(drawerAdapter);

        // Add the initial fragment on a fresh start; a re-created screen keeps its restored one
        if (savedInstanceState == null) {
            // The scan fragment is added only on a fresh start. Its tag is its simple class name,
            // the same tag scheme onItemClick uses for every fragment it swaps in.
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_content, new AntivirusScanFragment(),
                    AntivirusScanFragment.class.getSimpleName());
            fragmentTransaction.commit();
        }

        // Initial config
        int index;

        // Security section 0
        index = 0;
        // Each array index is the drawer list position it describes. Rows 0 and 5 are section
        // headers: their icon and both status ids are 0, and onItemClick refuses these positions.
        iconIds[index] = 0;
        titleIds[index] = R.string.app_function_section_security;
        statusIds[index] = 0;
        unsetStatusIds[index] = 0;

        // AntiVirus
        index = 1;
        iconIds[index] = R.mipmap.ic_function_main_scan;
        titleIds[index] = R.string.antivirus_scan_main_title;
        statusIds[index] = R.string.app_function_status_protecting;
        // The set and unset entries hold the same string here, so this row's status text is the
        // same in both.
        unsetStatusIds[index] = R.string.app_function_status_protecting;

        // Backup
        index = 2;
        iconIds[index] = R.mipmap.ic_function_main_contacts;
        titleIds[index] = R.string.datamanager_contacts_main_title;
        statusIds[index] = R.string.app_function_status_backup_restore;
        unsetStatusIds[index] = R.string.app_function_status_backup_restore;

        // Privacy Threat: Permission Detector
        index = 3;
        iconIds[index] = R.mipmap.ic_function_main_permission_detector;
        titleIds[index] = R.string.privacymanager_permissiondetector_main_title;
        statusIds[index] = R.string.app_function_status_protecting;
        unsetStatusIds[index] = R.string.app_function_status_protecting;

        // Privacy Threat: File Encryption
        index = 4;
        iconIds[index] = R.mipmap.ic_function_main_file_encryption;
        titleIds[index] = R.string.privacymanager_fileencryption_main_title;
        statusIds[index] = R.string.app_function_status_encrypt_decrypt;
        unsetStatusIds[index] = R.string.app_function_status_encrypt_decrypt;

        // Protection section 5
        index = 5;
        iconIds[index] = 0;
        titleIds[index] = R.string.app_function_section_protection;
        statusIds[index] = 0;
        unsetStatusIds[index] = 0;

        // Security: App Lock
        index = 6;
        iconIds[index] = R.mipmap.ic_function_main_app_lock;
        titleIds[index] = R.string.privacymanager_applock_main_title;
        // App Lock and URL Filter are the only rows whose set and unset strings differ, so only
        // they can show two states.
        statusIds[index] = R.string.app_function_status_set;
        unsetStatusIds[index] = R.string.app_function_status_unset;

        // Security: URL Filter
        index = 7;
        iconIds[index] = R.mipmap.ic_function_main_url_filter;
        titleIds[index] = R.string.safebrowsing_urlfilter_main_title;
        statusIds[index] = R.string.app_function_status_set;
        unsetStatusIds[index] = R.string.app_function_status_unset;

        // Current activated item, kept across a re-creation
        currentPosition = savedInstanceState == null ? 1 : savedInstanceState.getInt("currentPosition", 1);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentPosition", currentPosition);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A tap swaps fragments only when the position differs from currentPosition and is not header
     * row 0 or 5. onCreate starts currentPosition at 1, matching the scan fragment it adds, so
     * tapping that row at first swaps nothing. Either way, the same drawer call follows when a
     * drawer exists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position != currentPosition && position != 0 && position != 5) {
            // currentPosition is updated before the switch. A position with no case, such as one
            // above 7, still becomes current and checked even though no fragment changes.
            currentPosition = position;

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The four ids are enter, exit, pop-enter and pop-exit. The last two play only if this
            // transaction is later popped.
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right);

            // Each case builds a new fragment instance tagged with its simple class name. Going
            // back to a row never reuses the earlier instance or its state.
            switch (position) {
                case 1:
                    // Anti Virus
                    fragmentTransaction.replace(R.id.fl_content, new AntivirusScanFragment(),
                            AntivirusScanFragment.class.getSimpleName());
                    fragmentTransaction.commit();
                    break;
                case 2:
                    // Backup & Restore
                     fragmentTransaction.replace(R.id.fl_content, new ContactsBackupFragment(),
                              ContactsBackupFragment.class.getSimpleName());
                     fragmentTransaction.commit();
                    break;
                case 3:
                    // Permission Detector
                    fragmentTransaction.replace(R.id.fl_content, new PrivacyHomeFragment(),
                            PrivacyHomeFragment.class.getSimpleName());
                    fragmentTransaction.commit();
                    break;
                case 4:
                    // Privacy Threat: File Encryption
                    fragmentTransaction.replace(R.id.fl_content, new FileEncryptionMainFragment(),
                            FileEncryptionMainFragment.class.getSimpleName());
                    fragmentTransaction.commit();
                    break;
                case 6:
                    // App lock
                    fragmentTransaction.replace(R.id.fl_content, new AppLockSettingsHost(),
                            AppLockSettingsHost.class.getSimpleName());
                    fragmentTransaction.commit();
                    break;
                case 7:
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
     * The password flag is read once from GeneralSPSet in GeneralCategory and is false when never
     * stored. It decides whether the password and uninstall items first go through
     * DialogHelper.showPasswordVerify with a handler bound to this activity. The method returns
     * true for every item, unknown ones included, so none reaches the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean security = PrefsHelper.getBoolean("GeneralSPSet", false, "GeneralCategory");
        switch (item.getItemId()) {
            case R.id.action_rate:
                // The market: URI needs an installed store app. When none handles it,
                // ActivityNotFoundException switches to the https store page, and only this first
                // start is guarded.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                    // NEW_TASK with CLEAR_TOP opens the store in its own task rather than on this
                    // activity's stack.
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
                    DialogHelper.showPasswordVerify(this, new PasswordSetHandler(this));
                } else {
                    // With no password stored, there is nothing to verify, so the set dialog opens
                    // directly with a null second argument.
                    DialogHelper.showPasswordSet(this, null);
                }
                break;
            case R.id.action_uninstall:
                if (security) {
                    DialogHelper.showPasswordVerify(this, new UninstallHandler(this));
                } else {
                    // ACTION_DELETE with a package: URI for this app's own package opens the
                    // system uninstall prompt, with no check first when no password is stored.
                    startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName())));
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * syncState runs after the framework has restored state, so the toolbar icon matches whether
     * the drawer is open. It is skipped when drawerToggle was never created.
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
     * Only delegates to the superclass; the menu is not changed before it shows.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each resume starts a new FetDrawerItemsLoader over the arrays filled in onCreate, with a
     * MainItemsCallback bound to this activity, so row data is rebuilt whenever the screen
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Update drawer items in the background
        FetDrawerItemsLoader itemsLoader = new FetDrawerItemsLoader(iconIds, titleIds,
                statusIds, unsetStatusIds, new MainItemsCallback(this));
        itemsLoader.execute(this);

        if (!drawerDisabled) {
            drawerLayout.closeDrawer(drawerList);
        }

        // SpfsLearnedDrawer in SpfsCategory defaults to false. On the first resume with a drawer,
        // the drawer opens and the flag is stored as true, so it is skipped while that preference
        // stays true. With the drawer disabled, the flag is never written.
        boolean learnedDrawer = PrefsHelper.getBoolean("SpfsLearnedDrawer", false, "SpfsCategory");
        if (!learnedDrawer && !drawerDisabled) {
            drawerLayout.openDrawer(drawerList);

            // Mark the drawer is learned
            PrefsHelper.putBoolean("SpfsLearnedDrawer", true, "SpfsCategory");
        }
    }

    // Member definition
    boolean exitPending;
    /**
     * fragmentManager and exitPending have package access, so same-package classes handed this
     * activity can read or change them.
     */
    FragmentManager fragmentManager;
    /**
     * The drawer position whose fragment is shown; it is 1 after a fresh onCreate.
     */
    private int currentPosition;
    DrawerAdapter drawerAdapter;
    private DrawerLayout drawerLayout;
    private ListView drawerList;

    /**
     * Four parallel arrays of 8, one slot per drawer position 0 to 7. They are public and passed
     * to FetDrawerItemsLoader in onResume.
     */
    public int[] iconIds = new int[8];
    public int[] titleIds = new int[8];
    public int[] statusIds = new int[8];
    public int[] unsetStatusIds = new int[8];

    /**
     * True only when onCreate found no drawer layout, which is also the only case where
     * drawerToggle is null.
     */
    private boolean drawerDisabled;
    ActionBarDrawerToggle drawerToggle;
}
