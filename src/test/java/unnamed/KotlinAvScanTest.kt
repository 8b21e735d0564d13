/*
 * Robolectric tests of the antivirus flows: the manual scan from ScanMainFragment, the schedule
 * checkbox in ScanScheduleFragment, AvScanService for download, install and schedule scans, the
 * FileDeleteActivity prompt opened from a scan notification, and AvUpdateService. setUp resets the
 * ScanEngine and AntivirusScanner instances and the shown dialog, starts a VendorServer and loads
 * credentials from it. It also mounts external storage and forces SDK_INT to P so storage scans
 * walk files. Test files come from apk, which writes a small file, registers package info for its
 * path and, for bad files, lists its SHA-1 as malware on the server.
 */
package unnamed

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Environment
import android.os.Looper
import androidx.preference.CheckBoxPreference
import androidx.recyclerview.widget.RecyclerView
import com.ralsavo.sd3prj.antivirus.free.R
import com.ralsavo.sd3prj.security.activity.MainFreeActivity
import com.ralsavo.sd3prj.security.credential.License
import com.ralsavo.sd3prj.security.device.DialogHelper
import com.ralsavo.sd3prj.security.device.PrefsHelper
import com.ralsavo.sd3prj.security.engine.ScanEngine
import com.ralsavo.sd3prj.security.response.ResponseParser
import com.ralsavo.sd3prj.security.response.ServerApi
import com.ralsavo.sd3prj.security.service.AntivirusScanService.ScanType
import com.ralsavo.sd3prj.security.service.AvScanService
import com.ralsavo.sd3prj.security.service.AvUpdateService
import com.ralsavo.sd3prj.security.view.FileDeleteActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import stub.VendorServer
import java.io.File
import java.security.MessageDigest
import java.util.HexFormat

/** The Kotlin version's scan screen, settings, services and delete prompt, against the vendor stand-in. */
@RunWith(RobolectricTestRunner::class)
class KotlinAvScanTest {
    private lateinit var server: VendorServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The storage scans in these tests find their files under Download on external storage.
     */
    private val folder = File(Environment.getExternalStorageDirectory(), "Download")

    @Before
    fun setUp() {
        ReflectionHelpers.setStaticField(ScanEngine::class.java, "instance", null)
        AntivirusScanner.instance = null
        DialogHelper.dialog = null
        server = VendorServer.start()
        PrefsHelper.putString("SpfsServerHost", server.baseUrl(), "SpfsCategory")
        // Credentials are fetched and parsed up front; setUp fails here if the auth response does
        // not parse.
        assertTrue(ResponseParser.parseCredentialSCS(ServerApi.requestAmAuth()))
        // the File walk of the storage with access below Q (Robolectric serves SDK 35 only)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
    }

    @After
    fun tearDown() {
        // SDK_INT is static state shared by every test in the JVM, so it is set back to 35 after
        // each test.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        server.stop()
    }

    /**
     * Checks done before idling, polls up to 500 times with 20 ms sleeps, about ten seconds, and
     * ends with an assertion rather than a timeout exception.
     */
    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 500) {
            if (done()) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /** An APK-like file the package manager reads as package pkg; listed as malware by the stand-in if bad. */
    private fun apk(dir: File, name: String, pkg: String, bad: Boolean): File {
        dir.mkdirs()
        // The content includes name and pkg, so each file hashes differently; bad.apk and good.apk
        // never share a SHA-1.
        val file = File(dir, name).apply { writeText("PK\u0003\u0004$name$pkg") }
        val info = PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; sourceDir = file.path; publicSourceDir = file.path }
        }
        // Makes getPackageArchiveInfo on this path return info, so the file is read as an APK of
        // package pkg.
        shadowOf(app.packageManager).setPackageArchiveInfo(file.path, info)
        // The digest is written as lowercase hex, the default of HexFormat.of, together with the
        // detection name the scan results are expected to show.
        if (bad) server.addMalwareSha1(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(file.readBytes())), "Trojan.AndroidOS.Fake.a")
        return file
    }

    private fun click(button: Int) {
        (DialogHelper.dialog as android.app.AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun notification(id: Int): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    /**
     * Trial licence, system scan off, data scan on, and one bad and one good APK in Download, so a
     * storage scan should report exactly bad.apk.
     */
    private fun storageOnly() {
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L)
        PrefsHelper.putBoolean("AntivirusScanSystem", false, "AntivirusCategory")
        PrefsHelper.putBoolean("AntivirusScanData", true, "AntivirusCategory")
        apk(folder, "bad.apk", "com.bad.app", true)
        apk(folder, "good.apk", "com.good.app", false)
    }

    @Test
    fun manualScanListsTheListedFileAndRunsAgainAfterACancel() {
        storageOnly()
        val activity = Robolectric.buildActivity(MainFreeActivity::class.java).setup().get()
        val main = ScanMainFragment()
        activity.supportFragmentManager.beginTransaction().replace(R.id.fl_content, main).commitNow()

        // without cloud consent the consent dialog comes first; agreeing starts the scan
        main.requireView().findViewById<android.view.View>(R.id.cl_scan)!!.performClick()
        // Idles so the consent dialog is showing before it is clicked.
        shadowOf(Looper.getMainLooper()).idle()
        click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(PrefsHelper.getBoolean("AntivirusScanCloudAgree", false, "AntivirusCategory"))
        waitFor { activity.supportFragmentManager.findFragmentByTag(ScanResultFragment::class.java.name) != null }

        val result = activity.supportFragmentManager.findFragmentByTag(ScanResultFragment::class.java.name) as ScanResultFragment
        // Only the malware item is listed; good.apk, though scanned, has no row.
        assertEquals(1, result.adapter.itemCount)
        val list = result.requireView() as RecyclerView
        // measure(0, 0) passes UNSPECIFIED specs; the layout at 480 by 800 then makes the
        // RecyclerView create the child views read below.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        assertEquals("bad.apk", list.getChildAt(0).findViewById<android.widget.TextView>(R.id.tv_title)!!.text.toString())
        // The detection name Trojan.AndroidOS.Fake.a is shown as Fake.
        assertEquals("Fake", list.getChildAt(0).findViewById<android.widget.TextView>(R.id.tv_virus_name_value)!!.text.toString())

        // a cancel mid-scan does not stop the next scan
        val scanner = AntivirusScanner.getInstance(app)
        // The engine is marked as scanning so that cancel has a running scan to act on; afterwards
        // the scanner reports both cancelled and complete.
        ScanEngine.getInstance(app).startScanning()
        scanner.cancel()
        assertTrue(scanner.isCancelled && scanner.isComplete)
        // The scan runs on the IO dispatcher with empty callbacks, and the test waits for the job
        // to finish.
        val job = GlobalScope.launch(Dispatchers.IO) { scanner.scan(false, app, {}, true, {}) }
        waitFor { job.isCompleted }
        // The new scan clears the cancelled flag and again finds only bad.apk.
        assertFalse(scanner.isCancelled)
        assertEquals(listOf("bad.apk"), scanner.results.filter { it.isVirus }.map { it.itemScanFile.fileName })
    }

    @Test
    fun cleanScanShowsTheCleanDialogAndBusyEngineRefuses() {
        License.setLicense(License.LicenseType.TRIAL, License.LicenseStatus.SUBSCRIBED, 0L)
        PrefsHelper.putBoolean("AntivirusScanCloudAgree", true, "AntivirusCategory")
        PrefsHelper.putBoolean("AntivirusScanSystem", false, "AntivirusCategory")
        PrefsHelper.putBoolean("AntivirusScanData", true, "AntivirusCategory")
        apk(folder, "good.apk", "com.good.app", false)
        val activity = Robolectric.buildActivity(MainFreeActivity::class.java).setup().get()
        val main = ScanMainFragment()
        activity.supportFragmentManager.beginTransaction().replace(R.id.fl_content, main).commitNow()
        main.requireView().findViewById<android.view.View>(R.id.cl_scan)!!.performClick()
        // With consent already stored no consent dialog appears, and a scan that finds nothing
        // shows the clean dialog; the storage malware count reads 0.
        waitFor { DialogHelper.dialog?.isShowing == true }
        assertEquals(activity.getString(R.string.antivirus_scan_result_multiple_clean),
            (DialogHelper.dialog as android.app.AlertDialog).findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        assertEquals("0", main.binding.tvMalwareStorageValue.text.toString())

        ScanEngine.getInstance(app).startScanning()   // another scan is running
        // Clearing the dialog field means any new dialog would show up in the null check below.
        DialogHelper.dialog = null
        main.requireView().findViewById<android.view.View>(R.id.cl_scan)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(DialogHelper.dialog)
        // The busy engine refuses the scan with a toast instead of a dialog.
        assertEquals(activity.getString(R.string.antivirus_scan_scanning), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun settingsSwitchTheSchedule() {
        val activity = Robolectric.buildActivity(MainFreeActivity::class.java).setup().get()
        val settings = ScanScheduleFragment()
        activity.supportFragmentManager.beginTransaction().replace(R.id.fl_content, settings).commitNow()
        val alarms = app.getSystemService(AlarmManager::class.java)
        val schedule = settings.findPreference<CheckBoxPreference>("AntivirusScanScheduleOnTime")!!

        schedule.performClick()   // no cloud consent yet: the consent dialog, then the schedule
        // No alarm is set before consent is given.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm())
        click(DialogInterface.BUTTON_POSITIVE)
        // Agreeing sets the alarm, checks the box, and gives the time preference a summary that
        // contains a clock time.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm())
        assertTrue(schedule.isChecked)
        assertTrue(settings.findPreference<androidx.preference.Preference>("p_time")!!.summary!!.contains(":"))

        schedule.performClick()
        // Unchecking cancels the alarm and removes the stored schedule time.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm())
        assertNull(PrefsHelper.getString("AntivirusScanScheduleTime", null, "AntivirusCategory"))
    }

    private fun startScanService(type: ScanType, extra: String?, value: String?): AvScanService {
        // scanType is sent as the enum's ordinal; the optional extra carries the file path or
        // package name the scan type needs.
        val intent = Intent(app, AvScanService::class.java).putExtra("scanType", type.ordinal)
        if (extra != null) intent.putExtra(extra, value)
        return Robolectric.buildService(AvScanService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun scanServiceScansEachTypeAndNotifies() {
        storageOnly()
        License.clearLicense()   // the service grants its trial itself
        val bad = File(folder, "bad.apk")
        startScanService(ScanType.TYPE_DOWNLOAD, "scanFilePath", bad.path)
        // Each scan type is waited on through its own notification id: 101206 here, 101208 for
        // install and 101203 for schedule.
        waitFor { notification(101206) != null }
        assertNotNull(License.getLicense())
        // The text must contain the multiple-malware message formatted with a count of 1.
        assertTrue(notification(101206)!!.extras.getString(Notification.EXTRA_TEXT)!!.contains(String.format(app.getString(R.string.antivirus_scan_result_multiple_malware), 1)))

        // the result opens the delete prompt for the file: cancel keeps it, confirm deletes it
        val open = shadowOf(notification(101206)!!.contentIntent).savedIntent
        assertEquals(FileDeleteActivity::class.java.name, open.component!!.className)
        val kept = Robolectric.buildActivity(FileDeleteActivity::class.java, open).setup().get()
        // The cancel case comes first so that bad.apk still exists for the confirm case.
        click(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(kept.isFinishing && bad.exists())
        val deleting = Robolectric.buildActivity(FileDeleteActivity::class.java, open).setup().get()
        click(DialogInterface.BUTTON_POSITIVE)
        assertTrue(deleting.isFinishing && !bad.exists())

        // The file is put in the app's private apps directory and installed as com.evil.app, so
        // the install scan finds the package by name.
        val pkgFile = apk(app.getDir("apps", 0), "base.apk", "com.evil.app", true)
        shadowOf(app.packageManager).installPackage(app.packageManager.getPackageArchiveInfo(pkgFile.path, 0))
        startScanService(ScanType.TYPE_INSTALL, "scanPackageName", "com.evil.app")
        waitFor { notification(101208) != null }
        assertTrue(notification(101208)!!.extras.getString(Notification.EXTRA_TEXT)!!.contains(String.format(app.getString(R.string.antivirus_scan_result_multiple_malware), 1)))

        // With system scanning on, the schedule scan again reports one malware item; bad.apk was
        // deleted above, so that item is not bad.apk.
        PrefsHelper.putBoolean("AntivirusScanSystem", true, "AntivirusCategory")
        startScanService(ScanType.TYPE_SCHEDULE, null, null)
        waitFor { notification(101203) != null }
        assertTrue(notification(101203)!!.extras.getString(Notification.EXTRA_TEXT)!!.contains(String.format(app.getString(R.string.antivirus_scan_result_multiple_malware), 1)))
    }

    @Test
    fun updateServiceLoadsTheSignatureOnce() {
        // The first run loads signature version 0000000001, reports that it finished in
        // notification 101211 and stops itself.
        val first = Robolectric.buildService(AvUpdateService::class.java, Intent()).create().startCommand(0, 1).get()
        waitFor { shadowOf(first).isStoppedBySelf }
        assertEquals("0000000001", ScanEngine.getInstance(app).dbVersion)
        assertEquals(app.getString(R.string.antivirus_scan_update_result_finish), notification(101211)!!.extras.getString(Notification.EXTRA_TEXT))

        // A second run with startId 2 finds that version already loaded and reports in the same
        // notification that no update is needed.
        val again = Robolectric.buildService(AvUpdateService::class.java, Intent()).create().startCommand(0, 2).get()
        waitFor { shadowOf(again).isStoppedBySelf }
        assertEquals(app.getString(R.string.antivirus_scan_update_result_noneed), notification(101211)!!.extras.getString(Notification.EXTRA_TEXT))
    }
}
