package com.ralsavo.sd3prj.antivirus.free.activity;

/**
 * One row of the scan history, read from its SCANRESULT_ file.
 */
class ScanLogEntry {
	long timeStamp;
	int malwareCnt;
	int pkgInstalled;
	/** 0 manual, 1 boot, 2 scheduled, 3 one installed package */
	int scanType;
	int adCnt;
	String appName;
}
