/*
 * Holds app-wide names and static state shared by the activities: service keys and preference
 * names, sorting values, per-service used and total bytes, and the local storage folder. The
 * static fields last as long as the process, so a screen that totals them clears them first, as
 * Activity_UserInfo does.
 */
package com.galmefen.multi.cloud.storage.system;

import android.os.Environment;

import com.dropbox.client2.session.Session;

public class Constants {
	final static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	final static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	final static String ACCESS_KEY_NAME = "ACCESS_KEY";
	final static String ACCESS_SECRET_NAME = "ACCESS_SECRET";
	// You don't need to change these, leave them alone.
	final static String PREFS_FILE_NAME = "prefs";
	final static Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
	//===========================
	final static String API_KEY = "YOUR_BOX_API_KEY";
	final static String ACCOUNT_PREFS_NAME = "prefs";
	final static String PREFS_KEY_AUTH_TOKEN = "AUTH_TOKEN";
	static Long BOX_FOLDER_ID=(long) 0;
	//===========================
	static String GOOGLE_ACCESS_TOKEN=null;
	//===========================
	public static final String CLIENT_ID = "YOUR_LIVE_CLIENT_ID";
	
	// Used for sorting-----------------------------------------------------------------
	static String key = "default"; 
	/**
	 * These share their names with the preference keys that Activity_Preference resets to 0.
	 */
	static int rate_DB = 0, rate_B = 0, rate_G = 0, rate_S = 0; //for saving individual size
	static int rate_DB2 = 0, rate_B2 = 0, rate_G2 = 0, rate_S2 = 0;
	static float ratioDB = 0, ratioB = 0, ratioG = 0, ratioS = 0; //for saving ratios
	//---------------------------------------------------------------------------------
	static long size1 = 0, size2 = 0, size3 = 0, size4 = 0; // Current used size
	/**
	 * Paired by number with the used sizes above, in bytes: 1 Dropbox, 2 Box, 3 Google Drive, 4
	 * Skydrive, as filled by Activity_UserInfo.
	 */
	static long size1total = 0, size2total = 0, size3total = 0, size4total = 0; // Total size
	//  Local storage path
	public static String LocalPath=Environment.getExternalStorageDirectory()+"/1_MULTI_CLOUD/";
}
