/*
 * Builds ItemScanFile records for installed packages, archive files and document URIs, and
 * memoises them in one static map keyed by path or URI string. Each scan method first returns the
 * cached entry if size and modification time are unchanged; otherwise it reads package name,
 * version and the SHA-1 of the first signing certificate, then caches the new entry. The map is
 * loaded from preferences as JSON when the singleton is first created, and save writes it back
 * only after an addition.
 */
package com.ralsavo.sd3prj.security.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.ralsavo.sd3prj.security.device.DeviceUtils;
import com.ralsavo.sd3prj.security.device.PrefsHelper;
import com.ralsavo.sd3prj.security.item.ItemScanFile;
import com.google.gson.Gson;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import timber.log.Timber;

public class ScanCache {
	/**
	 * Shared by all callers through the single instance; a new entry for the same key replaces the
	 * old one.
	 */
	private static Map<String, ItemScanFile> cache = new HashMap<>();
	private static ScanCache instance;
	private static boolean modified;

	/**
	 * Stored JSON is read only while the map is still empty; ScanCacheTypeToken supplies the Type
	 * Gson needs to rebuild the map.
	 */
	private ScanCache() {
		String json = PrefsHelper.getString("AntivirusScanCache", null, "AntivirusCategory");
		if (cache.size() == 0 && !TextUtils.isEmpty(json)) {
			Type type = new ScanCacheTypeToken(this).getType();
			cache = new Gson().fromJson(json, type);
		}

		Timber.d("Result: Cache size = %d", cache.size());
	}

	public static ScanCache getInstance() {
		if (instance == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// building an instance.
			synchronized (ScanCache.class) {
				if (instance == null) {
					instance = new ScanCache();
				}
			}
		}

		return instance;
	}

	void addToCache(ItemScanFile item) {
		cache.put(item.getPath(), item);
		modified = true;
	}

	/**
	 * Writes the whole map under one key, so the saved JSON grows with every distinct path ever
	 * scanned.
	 */
	public void save() {
		if (modified) {
			PrefsHelper.putString("AntivirusScanCache", new Gson().toJson(cache), "AntivirusCategory");
		}
	}

	/**
	 * pkgSha1 and cert are never filled here and are stored as null.
	 */
	@SuppressLint("PackageManagerGetSignatures")
	public ItemScanFile scanPackage(Context context, PackageInfo info) {
		if (info == null)
			return null;

		File file = new File(info.applicationInfo.publicSourceDir);
		ItemScanFile.FileType type = ItemScanFile.FileType.TYPE_PACKAGE;
		String name = file.getName();
		String packageName = info.packageName;
		String version = info.versionName;
		String path = file.getAbsolutePath();
		long size = file.length();
		long lastModified = file.lastModified();
		String appName = null;
		String installer = null;
		String pkgSha1 = null;
		String cert = null;
		String sigSha1 = null;

		// Both size and modification time must match; a package reinstalled at the same path with
		// a new timestamp is parsed again.
		if (cache.containsKey(path)) {
			ItemScanFile cached = cache.get(path);

			if (cached.getSize() == size && cached.getLastModified() == lastModified) {
				return cached;
			}
		}

		Timber.d("Status: parse = %s", info.applicationInfo.publicSourceDir);
		PackageManager packageManager = context.getPackageManager();

		if (packageManager != null) {
			appName = packageManager.getApplicationLabel(info.applicationInfo).toString();
			installer = packageManager.getInstallerPackageName(packageName);

			if (TextUtils.isEmpty(installer))
				installer = "Default";

			try {
				// Signatures are requested with a fresh lookup, so the hash does not depend on
				// which flags were used to obtain info.
				Signature[] signatures = context.getPackageManager()
						.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;

				if (signatures != null && signatures.length > 0) {
					sigSha1 = FileHasher.hashBytes(signatures[0].toByteArray());
				}
			} catch (PackageManager.NameNotFoundException ex) {
				Timber.e("Result: Parse failed = %s", path);
			}
		}

		// Without a package manager the label stays null, so the method returns null and nothing
		// is cached.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName) ||
				TextUtils.isEmpty(path)) {
			return null;
		}

		ItemScanFile item = new ItemScanFile(type, name, packageName, appName, version, path, installer, pkgSha1,
				cert, sigSha1, size, lastModified);
		addToCache(item);
		return item;
	}

	/**
	 * Handles a plain file on disk; installer is fixed to "Download" and the app name is the
	 * package name, since no label is read.
	 */
	public ItemScanFile scanFile(Context context, File file) {
		if (file == null || !file.exists() || !file.canRead())
			return null;

		ItemScanFile.FileType type = ItemScanFile.FileType.TYPE_FILE;
		String name = file.getName();
		String path = file.getAbsolutePath();
		long size = file.length();
		long lastModified = file.lastModified();
		String appName = null;
		String packageName = null;
		String version = null;
		String installer = "Download";
		String pkgSha1 = null;
		String cert = null;
		String sigSha1 = null;

		if (cache.containsKey(path)) {
			ItemScanFile cached = cache.get(path);

			if (cached.getSize() == size && cached.getLastModified() == lastModified) {
				return cached;
			}
		}

		Timber.d("Status: parse = %s", file.getAbsolutePath());
		PackageManager packageManager = context.getPackageManager();
		PackageInfo info;

		if (packageManager != null) {
			// Returns null for anything that is not a package archive; packageName then stays null
			// and the method returns null below.
			if ((info = packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES)) != null) {
				packageName = info.packageName;
				version = info.versionName;
				Signature[] signatures = info.signatures;

				if (signatures != null && signatures.length > 0) {
					sigSha1 = FileHasher.hashBytes(signatures[0].toByteArray());
				}

				appName = packageName;
			}
		}

		// Only reached with a usable result when the archive parsed but gave no signatures; the
		// certificate is then taken from the JAR signature on the manifest entry.
		if (TextUtils.isEmpty(sigSha1)) {
			try (JarFile jarFile = new JarFile(file)) {
				JarEntry manifestItem = (JarEntry) jarFile.getEntry("AndroidManifest.xml");

				if (manifestItem != null) {
					// the entry has to be read completely before its certificates are available
					byte[] buf = new byte[4096];
					InputStream in = jarFile.getInputStream(manifestItem);
					while (in.read(buf) > 0) ;
					in.close();

					Certificate[] certificates = manifestItem.getCertificates();
					if (certificates != null)
						sigSha1 = FileHasher.hashBytes(certificates[0].getEncoded());
				}
			} catch (Exception ex) {
				Timber.e("Result: Parse failed = %s", path);
			}
		}

		// A non-package file ends here with null even if the JAR fallback produced a hash.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName) ||
				TextUtils.isEmpty(path)) {
			return null;
		}

		ItemScanFile item = new ItemScanFile(type, name, packageName, appName, version, path, installer, pkgSha1,
				cert, sigSha1, size, lastModified);
		addToCache(item);
		return item;
	}

	@SuppressWarnings("deprecation")
	public ItemScanFile scanDocument(Context context, DocumentFile file) {
		if (file == null || !file.exists() || !file.canRead())
			return null;

		ItemScanFile.FileType type = ItemScanFile.FileType.TYPE_DOCUMENT_FILE;
		String name = file.getName();
		String path = file.getUri().toString();
		long size = file.length();
		long lastModified = file.lastModified();
		String appName = null;
		String packageName = null;
		String version = null;
		String installer = "Download";
		String pkgSha1 = null;
		String cert = null;
		String sigSha1 = null;

		if (cache.containsKey(path)) {
			ItemScanFile cached = cache.get(path);

			if (cached.getSize() == size && cached.getLastModified() == lastModified) {
				return cached;
			}
		}

		Timber.d("Status: parse = %s", file.getUri().toString());
		PackageInfo info = null;

		// The descriptor is closed by try-with-resources once parsing ends.
		try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(file.getUri(), "r")) {
			if (fd != null) {
				int pfd = fd.getFd();
				PackageManager packageManager = context.getPackageManager();

				if (packageManager != null) {
					// parse the archive through its descriptor, falling back to a temporary copy
					info = packageManager.getPackageArchiveInfo("/proc/self/fd/" + pfd,
							PackageManager.GET_SIGNATURES);

					if (info == null) {
						// The fixed name means each fallback overwrites the previous temporary
						// copy.
						File tmpFile = new File(context.getCacheDir(), "Temp.apk");
						FileOutputStream fos = new FileOutputStream(tmpFile);
						InputStream in = context.getContentResolver().openInputStream(file.getUri());

						if (in != null) {
							DeviceUtils.copyStream(in, fos);

							if (tmpFile.exists()) {
								info = packageManager.getPackageArchiveInfo(tmpFile.getAbsolutePath(),
										PackageManager.GET_SIGNATURES);
							}
						}
					}
				}
			}

			if (info != null) {
				packageName = info.packageName;
				appName = info.packageName;
				version = info.versionName;
				Signature[] signatures = info.signatures;

				if (signatures != null && signatures.length > 0) {
					sigSha1 = FileHasher.hashBytes(signatures[0].toByteArray());
				}
			}
		} catch (IOException ex) {
			Timber.e("Result: Parse failed = %s", path);
		}

		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(appName) ||
				TextUtils.isEmpty(path)) {
			return null;
		}

		ItemScanFile item = new ItemScanFile(type, name, packageName, appName, version, path, installer, pkgSha1,
				cert, sigSha1, size, lastModified);
		addToCache(item);
		return item;
	}
}
