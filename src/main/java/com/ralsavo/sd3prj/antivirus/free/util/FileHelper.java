package com.ralsavo.sd3prj.antivirus.free.util;

import java.io.File;

/**
 * File operations on external storage.
 */
public class FileHelper {

	/** True when the file existed and is gone now. */
	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.isFile() && file.delete();
	}
}
