/*
 * Classifies a package as clean, whitelisted or malware by looking up its package name and
 * signing-certificate hash in the malware database. The result starts as CLEAN with no pattern and
 * is returned unchanged when the database is missing or not ready, or either key is empty. A
 * whitelist match returns at once, before any malware lookup.
 */
package com.ralsavo.sd3prj.security.engine;

import android.text.TextUtils;

import com.ralsavo.sd3prj.security.item.ItemScanFile;
import com.ralsavo.sd3prj.security.item.ItemScanResult;
import com.ralsavo.sd3prj.security.item.ItemScanSignature;
import com.ralsavo.sd3prj.security.item.ItemScanType;

import java.util.List;

public class PackageScanner {
	private MalwareDbHelper database;

	public PackageScanner(MalwareDbHelper database) {
		this.database = database;
	}

	public ItemScanResult scan(ItemScanFile file) {
		ItemScanResult result = new ItemScanResult(file, ItemScanType.CLEAN, null, ItemScanResult.ScanPattern
				.PATTERN_NONE, System.currentTimeMillis());

		if (database == null || !database.isReady()) {
			return result;
		}

		String pkgName = file.getPackageName();

		if (TextUtils.isEmpty(pkgName))
			return result;

		String sigSha1 = file.getSigSha1();

		if (TextUtils.isEmpty(sigSha1))
			return result;

		if (database.hasWhiteInfo()) {
			if (database.isWhitelisted(pkgName, sigSha1)) {
				result.setItemScanType(ItemScanType.WHITE);
				result.setScanPattern(ItemScanResult.ScanPattern.PATTERN_PKG_SIG);
				return result;
			}
		}

		if (database.hasMalwareInfo()) {
			List<ItemScanSignature> items = database.queryMalware(pkgName, sigSha1);
			// Starting below any severity lets the first recognised type replace CLEAN; with
			// severities 2, 5, 3 the result keeps 5, and a tie keeps the earlier row because the
			// test is strict.
			int highestScore = -1;

			if (items != null && items.size() > 0) {
				for (ItemScanSignature item : items) {
					ItemScanType type = null;

					// Rows whose virus type matches no enum id are skipped, so if none match the
					// result stays CLEAN.
					for (ItemScanType scanType : ItemScanType.values()) {
						if (scanType.getId() == item.getVirusType()) {
							type = scanType;
							break;
						}
					}

					if (type != null && type.getSeverity() > highestScore) {
						highestScore = type.getSeverity();
						result.setItemScanType(type);
						result.setVirusName(item.getVirusName());
						result.setScanPattern(ItemScanResult.ScanPattern.PATTERN_PKG_SIG);
					}
				}
			}
		}

		return result;
	}
}
