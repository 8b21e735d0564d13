package com.ralsavo.sd3prj.antivirus.free.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.ralsavo.sd3prj.antivirus.free.R;
import com.ralsavo.sdk.av.AvException;
import com.ralsavo.sdk.av.AvResult;
import com.ralsavo.sdk.av.AvScanFile;
import com.ralsavo.sdk.av.AvScanSession;
import com.ralsavo.sdk.av.AvScanType;
import com.ralsavo.sdk.av.impl.DefaultAvSignatureDBWithRawUpdater;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The scan engine of the app: the signature database, the findings of the last scan, the scan logs
 * (list "SCANTIMESTRING" of "SCANRESULTTIME", one file "SCANRESULT_<time>" each), the exclusion
 * list and the signature search.
 */
public class ScanManager {
	/** The number of scan logs kept; the oldest goes first. */
	static final int MAX_LOGS = 20;

	private static Context context;
	private static DefaultAvSignatureDBWithRawUpdater signatureDB;
	private static final EnumSet<AvScanType> scanTypes = EnumSet.of(AvScanType.MALWARE, AvScanType.UNSAFE_VERSION, AvScanType.ADWARE);
	private static final ArrayList<ScanResultInfo> results = new ArrayList<ScanResultInfo>();
	private static ArrayList<ScanFileItem> exclusionList;
	private static final ArrayList<String[]> searchResults = new ArrayList<String[]>();

	/**
	 * Loads the signatures; with none stored yet (or unreadable ones) they are first written from
	 * the list the app carries (res/raw/mallist.txt).
	 */
	public static synchronized void init(Context ctx) throws AvException {
		if (signatureDB == null || context != ctx.getApplicationContext()) {
			context = ctx.getApplicationContext();
			results.clear();
			signatureDB = new DefaultAvSignatureDBWithRawUpdater();
			signatureDB.init(context);
			loadExclusionList();
			for (String detail : context.getSharedPreferences("ScanResultStore", Context.MODE_PRIVATE).getString("results", "").split("\n")) {
				ScanResultInfo info = ScanResultInfo.fromDetailString(detail);
				if (info != null) {
					results.add(info);
				}
			}
		}
		if (!signatureDB.isLoaded()) {
			try {
				signatureDB.load(null);
			} catch (AvException e) {
				updateSignatures(context);
			}
		}
	}

	/** Replaces the signatures with the list the app carries; false when that list is unusable. */
	public static synchronized boolean updateSignatures(Context ctx) throws AvException {
		ScanState.updating = true;
		try {
			return signatureDB.update(ctx.getResources().openRawResource(R.raw.mallist));
		} finally {
			ScanState.updating = false;
		}
	}

	static String getSignatureVersion() throws AvException {
		return signatureDB == null ? null : signatureDB.getVersion();
	}

	public static void enableScanType(AvScanType type) throws AvException {
		scanTypes.add(type);
	}

	public static void disableScanType(AvScanType type) throws AvException {
		scanTypes.remove(type);
	}

	/** The verdict on one installed package; a type that is switched off counts as clean. */
	public static AvResult scanPackage(PackageInfo info) throws AvException {
		AvResult result = signatureDB.scan(new AvScanFile(info));
		if (result.getSuspiciousType() != AvScanType.CLEAN && !scanTypes.contains(result.getSuspiciousType())) {
			return new AvResult(result.getScanFile(), AvScanType.CLEAN, null);
		}
		return result;
	}

	/**
	 * Starts scanning the installed packages, or with storage every file on external storage
	 * (with recursive, its folders too).
	 */
	public static AvScanSession startScanSession(Context ctx, boolean storage, boolean recursive) throws AvException {
		if (!storage) {
			List<AvScanFile> files = new ArrayList<AvScanFile>();
			for (PackageInfo info : ctx.getPackageManager().getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS)) {
				files.add(new AvScanFile(info));
			}
			return new AvScanSession(signatureDB, files, EnumSet.copyOf(scanTypes)).start();
		}
		return startScanSession(Environment.getExternalStorageDirectory(), recursive);
	}

	/** Starts scanning one file, or the files of a folder (with recursive, its folders too). */
	public static AvScanSession startScanSession(File root, boolean recursive) throws AvException {
		List<AvScanFile> files = new ArrayList<AvScanFile>();
		listFiles(root, recursive, files);
		return new AvScanSession(signatureDB, files, EnumSet.copyOf(scanTypes)).start();
	}

	private static void listFiles(File file, boolean recursive, List<AvScanFile> files) {
		if (file.isFile()) {
			files.add(new AvScanFile(AvScanFile.SourceType.ApkFile, "", file.getAbsolutePath()));
		} else if (file.isDirectory() && file.listFiles() != null) {
			for (File child : file.listFiles()) {
				if (child.isFile() || recursive) {
					listFiles(child, recursive, files);
				}
			}
		}
	}

	/** Takes the findings of a scan, less the excluded apps. */
	public static void setResults(List<AvResult> scanned) {
		synchronized (results) {
			results.clear();
			for (AvResult result : scanned) {
				if (!isExcluded(result.getScanFile().getPackageName())) {
					results.add(new ScanResultInfo(result));
				}
			}
		}
	}

	public static ArrayList<ScanResultInfo> getScanResults() {
		return results;
	}

	/** Findings other than adware. */
	public static int getSuspiciousCount() {
		int count = 0;
		for (ScanResultInfo info : results) {
			if (info.getType() != AvScanType.ADWARE) {
				count++;
			}
		}
		return count;
	}

	public static void clearResults() {
		results.clear();
	}

	public static void clearStoredResults(Context ctx) {
		ctx.getSharedPreferences("ScanResultStore", Context.MODE_PRIVATE).edit().clear().commit();
	}

	public static void saveScanResultInfos(Context ctx) {
		StringBuilder stored = new StringBuilder();
		for (ScanResultInfo info : results) {
			stored.append(info.toDetailString()).append('\n');
		}
		ctx.getSharedPreferences("ScanResultStore", Context.MODE_PRIVATE).edit().putString("results", stored.toString()).commit();
	}

	/** Writes the log of the findings now held, and stores them. */
	public static void saveScanLog(Context ctx, long scanTime, int scanType) {
		addLogTimestamp(ctx, scanTime);
		SharedPreferences.Editor editor = ctx.getSharedPreferences("SCANRESULT_" + scanTime, Context.MODE_PRIVATE).edit();
		editor.putInt("pkgInstalled", ctx.getPackageManager().getInstalledPackages(PackageManager.GET_DISABLED_COMPONENTS).size());
		editor.putLong("scanTime", scanTime);
		editor.putInt("scanType", scanType);
		editor.putInt("malwareCnt", results.size());
		editor.putInt("adCnt", results.size() - getSuspiciousCount());
		for (int i = 0; i < results.size(); i++) {
			editor.putString("pkg" + i, results.get(i).toDetailString());
		}
		editor.commit();
		saveScanResultInfos(ctx);
	}

	/** The findings logged under scanTime, with the excluded apps marked. */
	public static ArrayList<ScanResultInfo> loadScanLog(Context ctx, long scanTime) {
		ArrayList<ScanResultInfo> loaded = new ArrayList<ScanResultInfo>();
		SharedPreferences log = ctx.getSharedPreferences("SCANRESULT_" + scanTime, Context.MODE_PRIVATE);
		for (int i = 0; log.contains("pkg" + i); i++) {
			ScanResultInfo info = ScanResultInfo.fromDetailString(log.getString("pkg" + i, null));
			if (info != null) {
				if (isExcluded(info.getPackageName())) {
					info.markExcluded();
				}
				loaded.add(info);
			}
		}
		return loaded;
	}

	/** Adds a scan to the log list, dropping the oldest logs past MAX_LOGS. */
	public static void addLogTimestamp(Context ctx, long scanTime) {
		String list = PreferenceHelper.getString(ctx, "SCANTIMESTRING", null, "SCANRESULTTIME");
		list = (list == null || list.length() == 0) ? String.valueOf(scanTime) : list + "," + scanTime;
		String[] times = list.split(",");
		for (int i = 0; i < times.length - MAX_LOGS; i++) {
			deleteLog(ctx, Long.parseLong(times[i]));
			list = list.substring(list.indexOf(',') + 1);
		}
		PreferenceHelper.putString(ctx, "SCANTIMESTRING", list, "SCANRESULTTIME");
	}

	public static void deleteLog(Context ctx, long scanTime) {
		ctx.getSharedPreferences("SCANRESULT_" + scanTime, Context.MODE_PRIVATE).edit().clear().commit();
		String list = PreferenceHelper.getString(ctx, "SCANTIMESTRING", null, "SCANRESULTTIME");
		if (list != null) {
			StringBuilder kept = new StringBuilder();
			for (String time : list.split(",")) {
				if (time.length() > 0 && !time.equals(String.valueOf(scanTime))) {
					kept.append(kept.length() == 0 ? "" : ",").append(time);
				}
			}
			PreferenceHelper.putString(ctx, "SCANTIMESTRING", kept.length() == 0 ? null : kept.toString(), "SCANRESULTTIME");
		}
	}

	private static void loadExclusionList() {
		exclusionList = new ArrayList<ScanFileItem>();
		for (String name : PreferenceHelper.getString(context, "packages", "", "ExclusionList").split(",")) {
			if (name.length() > 0) {
				exclusionList.add(new ScanFileItem(AvScanFile.SourceType.PackageInfo, name,
						labelOf(new AvScanFile(AvScanFile.SourceType.PackageInfo, name, null))));
			}
		}
	}

	public static ArrayList<ScanFileItem> getExclusionList() {
		return exclusionList;
	}

	public static void addToExclusionList(ScanResultInfo info) {
		if (!isExcluded(info.getPackageName())) {
			exclusionList.add(new ScanFileItem(info.getSourceType(), info.getPackageName(), info.getAppName()));
		}
	}

	public static void removeFromExclusionList(ScanFileItem item) {
		exclusionList.remove(item);
		item.removed = true;
	}

	public static void clearExclusionList() {
		exclusionList.clear();
	}

	public static void saveExclusionList(Context ctx) {
		StringBuilder names = new StringBuilder();
		for (ScanFileItem item : exclusionList) {
			names.append(names.length() == 0 ? "" : ",").append(item.getPackageName());
		}
		PreferenceHelper.putString(ctx, "packages", names.toString(), "ExclusionList");
	}

	static boolean isExcluded(String packageName) {
		if (exclusionList != null && packageName != null && packageName.length() > 0) {
			for (ScanFileItem item : exclusionList) {
				if (item.getPackageName().equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Looks the app name up in the signatures; the finds are {app name, package, malware name}. */
	public static void search(String appName) {
		searchResults.clear();
		searchResults.addAll(signatureDB.search(appName));
	}

	public static ArrayList<String[]> getSearchResults() {
		return searchResults;
	}

	static boolean isInstalled(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The app's label for a package, the file name for a file. */
	static String labelOf(AvScanFile file) {
		if (file.getSourceType() == AvScanFile.SourceType.ApkFile) {
			return new File(file.getPath()).getName();
		}
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getApplicationLabel(pm.getApplicationInfo(file.getPackageName(), 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return file.getPackageName();
		}
	}
}
