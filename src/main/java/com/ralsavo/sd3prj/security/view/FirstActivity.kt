/*
 * The startup screen prepares per-flavour services, checks the network and the store for a newer
 * version, and holds the user on a privacy screen until accepted. It then installs the first
 * antivirus signature, runs StartupTask, checks notification-listener access and opens the right
 * main or login activity. BuildConfig.BUY_OPT picks the branch both at setup and at routing. Calls
 * run in a fixed order: initFirebaseConfig, then startAppFlow, then StartupTask, then
 * checkNotificationAccessAndRoute. The "SpfsPrivacyPolicy" preference and the view binding are
 * shared between these steps.
 */
package com.ralsavo.sd3prj.security.view

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import cloud.FirestoreHelper
import com.ralsavo.sd3prj.antivirus.free.BuildConfig
import com.ralsavo.sd3prj.antivirus.free.R
import com.ralsavo.sd3prj.antivirus.free.databinding.ViewFirstBinding
import com.ralsavo.sd3prj.security.LCApplication
import com.ralsavo.sd3prj.security.activity.FETCredentialActivity
import com.ralsavo.sd3prj.security.activity.MainFetActivity
import com.ralsavo.sd3prj.security.activity.MainFreeActivity
import com.ralsavo.sd3prj.security.activity.MainPremiumActivity
import com.ralsavo.sd3prj.security.activity.StartupCallback
import com.ralsavo.sd3prj.security.activity.StartupTask
import com.ralsavo.sd3prj.security.api.APIService
import com.ralsavo.sd3prj.security.api.getSignature
import com.ralsavo.sd3prj.security.billing.BillingClientLifecycle
import com.ralsavo.sd3prj.security.billing.BillingViewModel
import com.ralsavo.sd3prj.security.credential.CredentialFET
import com.ralsavo.sd3prj.security.credential.CredentialLionic
import com.ralsavo.sd3prj.security.device.DeviceUtils
import com.ralsavo.sd3prj.security.device.DialogHelper
import com.ralsavo.sd3prj.security.device.PrefsHelper
import com.ralsavo.sd3prj.security.device.ResultCallback
import com.ralsavo.sd3prj.security.engine.ScanCallback
import com.ralsavo.sd3prj.security.engine.ScanEngine
import com.ralsavo.sd3prj.security.response.ApiResult
import com.ralsavo.sd3prj.security.service.LCNotificationListenerService
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FirstActivity : BaseActivity() {
    /**
     * Set only in the "fet" branch; onDestroy terminates its firestore and clears the
     * FirestoreHelper singleton.
     */
    private var firestoreHelper: FirestoreHelper? = null
    /**
     * Set to null in onDestroy, so the progress callbacks that may fire later read it with safe
     * calls.
     */
    private var binding: ViewFirstBinding? = null
    private var viewModel: BillingViewModel? = null
    private var billingLifecycle: BillingClientLifecycle? = null

    /**
     * Runs when the user returns from the notification listener settings, so routing goes ahead if
     * access was granted, or the permission dialog shows again.
     */
    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        checkNotificationAccessAndRoute()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contentView = layoutInflater.inflate(R.layout.view_first, null, false)

        binding = ViewFirstBinding.bind(contentView)
        setContentView(binding!!.root)

        binding!!.tvVersion.text = "v5.0.3"
        binding!!.tvDesc.movementMethod = LinkMovementMethod.getInstance()
        // Accepting swaps the policy text for the progress bar and stores the acceptance, so the
        // gate in startAppFlow passes on this and later launches.
        binding!!.tvAgree.setOnClickListener {
            binding!!.tvVersion.visibility = View.VISIBLE
            binding!!.tvDesc.visibility = View.GONE
            binding!!.tvAgree.visibility = View.GONE
            binding!!.pbUpdate.visibility = View.VISIBLE

            PrefsHelper.putBoolean("SpfsPrivacyPolicy", true, "SpfsCategory")
            startAppFlow()
        }

        // "free" and "premium" go straight to the network and update check, and "premium" first
        // attaches billing. "fet" waits for the Firestore init callback, and if getInstance()
        // returns null that call never happens.
        when (BuildConfig.BUY_OPT) {
            "free" -> {
                initFirebaseConfig()
            }

            "premium" -> {
                viewModel = ViewModelProvider(this)[BillingViewModel::class.java]
                billingLifecycle = (application as LCApplication).getLifecycle()
                // Added as an observer so the billing client follows this activity's lifecycle.
                billingLifecycle?.also { lifecycle.addObserver(it) }

                initFirebaseConfig()
            }

            "fet" -> {
                firestoreHelper = FirestoreHelper.getInstance()?.apply {
                    init(object : FirestoreHelper.Callback {
                        override fun onComplete() {
                            initFirebaseConfig()
                        }
                    })
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null

        // Only present in the "fet" flavour; nulling the instance makes the next getInstance()
        // start from a fresh helper state.
        firestoreHelper?.also {
            it.firestore?.terminate()
            it.firestore = null
            FirestoreHelper.instance = null
        }
    }

    /**
     * Runs on the main dispatcher, so updateSignature suspends without blocking, and StartupTask
     * starts only after it returns.
     */
    private fun startAppFlow() {
        this@FirstActivity.lifecycleScope.launch(Dispatchers.Main) {
            // wait until the user has accepted the privacy policy
            if (!PrefsHelper.getBoolean("SpfsPrivacyPolicy", false, "SpfsCategory")) {
                // Puts back the policy screen the agree click hid, leaving the flow stopped until
                // the user accepts.
                binding!!.tvVersion.visibility = View.GONE
                binding!!.tvDesc.visibility = View.VISIBLE
                binding!!.tvAgree.visibility = View.VISIBLE
                binding!!.pbUpdate.visibility = View.GONE
                return@launch
            }

            updateSignature()
            StartupTask(null, object : ScanCallback() {
                override fun reportState(progress: Int, state: ScanCallback.ScanState) {
                    binding?.pbUpdate?.progress = progress
                }
            }, object : StartupCallback() {
                override fun onResult(result: ApiResult) {
                    if (result.isOk) {
                        // A successful startup result goes on to the permission check and routing;
                        // a failure only shows a dialog and stays here.
                        checkNotificationAccessAndRoute()
                    } else {
                        DialogHelper.showMessage(this@FirstActivity, getString(R.string.app_issue_title),
                            getString(R.string.app_issue_server), null)
                    }
                }
            }).execute()
        }
    }

    // downloads the latest antivirus signature on first run and hands it to the scanner
    private suspend fun updateSignature(): Boolean {
        // "0000000000" is the default when nothing is stored; any other stored version means a
        // signature was installed already, so the download is skipped and true returned.
        val scanSigPreVer = PrefsHelper.getString("AntivirusScanSigPreVersion", "0000000000", "AntivirusCategory")
        if (scanSigPreVer != "0000000000") {
            return true
        }

        // Skips repeated values, so reported progress 5, 5, 6 updates the bar only twice.
        var lastProgress: Int? = null
        val newVersion = APIService.getSignature(scanSigPreVer) { progress: Int ->
            if (lastProgress != progress) {
                lastProgress = progress
                binding?.pbUpdate?.progress = progress
            }
        }
        Timber.d("Signature version: Pre = $scanSigPreVer, New = $newVersion")
        // A null, empty or default version means nothing usable was fetched, so the database is
        // left unchanged.
        if (newVersion.isNullOrEmpty() || newVersion == "0000000000") {
            return false
        }

        try {
            val scanner = ScanEngine.getInstance(this@FirstActivity)
            // Reads "avraw" from the app's private files directory; if it is absent, the
            // FileNotFoundException below yields false.
            val resultStream = this@FirstActivity.openFileInput("avraw")
            if (!scanner.updateDatabase(resultStream)) {
                return false
            }

            // Copies whatever AntivirusScanSigNewVersion holds into the pre-version key. Once that
            // value is not the default, later launches return early at the check above.
            PrefsHelper.putString("AntivirusScanSigPreVersion",
                PrefsHelper.getString("AntivirusScanSigNewVersion",
                    "0000000000",
                    "AntivirusCategory"),
                "AntivirusCategory")

            val time = System.currentTimeMillis()
            val lastCheck = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(Date(time))
            PrefsHelper.putString("AntivirusScanUpdateLastCheck", lastCheck, "AntivirusCategory")

            binding!!.pbUpdate.progress = 100
            return true
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            return false
        } finally {
            // Runs on every exit path, including the early false from updateDatabase, so "avraw"
            // never remains after this method.
            File(filesDir, "avraw").delete()
        }
    }

    /**
     * Public because the settings launcher calls it again after the settings page closes. The
     * listener check applies only on API 26 and above.
     */
    fun checkNotificationAccessAndRoute() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManagerCompat.getEnabledListenerPackages(this).also { names ->
                if (names.contains(this@FirstActivity.packageName)) {
                    // With access already granted, the listener component is switched off and back
                    // on; DONT_KILL_APP keeps this process running through both changes.
                    this@FirstActivity.packageManager.also { pm ->
                        pm.setComponentEnabledSetting(
                            ComponentName(this@FirstActivity, LCNotificationListenerService::class.java),
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
                        pm.setComponentEnabledSetting(
                            ComponentName(this@FirstActivity, LCNotificationListenerService::class.java),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
                    }
                } else {
                    // Confirming opens the listener settings through settingsLauncher and shows a
                    // toast naming the app. The return stops routing until that launcher calls
                    // back.
                    DialogHelper.showMessage(this@FirstActivity, getString(R.string.app_issue_permission), false, object : ResultCallback() {
                        override fun onResult(vararg args: Any?) {
                            // launch notification listener settings page
                            settingsLauncher.launch(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                            val context = this@FirstActivity
                            Toast.makeText(context, context.getString(R.string.general_enable_feature,
                                context.getString(R.string.app_name)), Toast.LENGTH_LONG).show()
                        }
                    })
                    return
                }
            }
        }

        // Every target is started with CLEAR_TOP and this activity finishes, so the startup screen
        // is not left on the back stack.
        when (BuildConfig.BUY_OPT) {
            "free" -> {
                val intent = Intent(this, MainFreeActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }

            "premium" -> {
                CredentialLionic.getInstance().also {
                    it?.apply {
                        Timber.d(toString())
                    }
                    // Premium opens the main screen only with a stored credential that has an
                    // idToken and has not expired. Otherwise it opens the login activity, passing
                    // this class name as "from".
                    if (it?.idToken != null && !it.isExpired) {
                        val intent = Intent(this, MainPremiumActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    } else {
                        val intent = Intent(this, FETCredentialActivity::class.java)
                        intent.putExtra("url", FETCredentialActivity.LOGIN_URL)
                        intent.putExtra("from", FirstActivity::class.java.name)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    }
                }

            }

            "fet" -> {
                CredentialFET.getCredentialFET().also {
                    it?.apply {
                        Timber.d(toString())
                    }
                    // Same rule for "fet", but the credential needs only to exist and be
                    // unexpired; the login URL is passed inline and no "from" extra is sent.
                    if (it != null && !it.isExpired()) {
                        val intent = Intent(this, MainFetActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    } else {
                        val intent = Intent(this, FETCredentialActivity::class.java)
                        intent.putExtra("url", "https://login.carrier.example/mga/sps/oauth/oauth20/authorize?response_type=code&client_id=YOUR_CLIENT_ID&scope=openid&redirect_uri=https://www.vendor.example/oauth2/callback&state=state&nonce=nonce")
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * With no network, the dialog's first result decides: -1 retries this whole method, and any
     * other value closes the screen.
     */
    fun initFirebaseConfig() {
        if (!DeviceUtils.isNetworkConnected()) {
            DialogHelper.showNetworkDialog(this, object : ResultCallback() {
                override fun onResult(vararg args: Any?) {
                    if (args[0] == -1) {
                        initFirebaseConfig()
                    } else {
                        finish()
                    }
                }
            })
        } else {
            val context = LCApplication.getInstance().applicationContext
            // compare the installed version with the one available in the store
            AppUpdateManagerFactory.create(context).appUpdateInfo
                .addOnSuccessListener { info ->
                    Timber.d("App version current = 1014, new = " + info.availableVersionCode())
                    // A positive store version code that differs from 1014 opens the new-version
                    // dialog. A code of 0, a matching code, or a failed lookup all continue to
                    // startAppFlow, so the update check never blocks startup.
                    if (info.availableVersionCode() > 0 && 1014 != info.availableVersionCode()) {
                        DialogHelper.showMessage(this, getString(R.string.app_new_version_desc), false, NewVersionDialogCallback(this))
                    } else {
                        startAppFlow()
                    }
                }
                .addOnFailureListener { e ->
                    e.printStackTrace()
                    startAppFlow()
                }
        }
    }
}
