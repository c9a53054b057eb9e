/*
 * Builds a settings screen from a preference resource and attaches click handlers to four of its
 * entries. One handler deletes everything under Constants.LocalPath, one opens Activity_UserInfo,
 * one opens the system Wi-Fi settings, and one zeroes the stored rate and ratio values. Deletion
 * runs in two steps: loopFiles gathers the paths with each folder after its contents, then
 * deleteFileLoop deletes them in that order and reports whether the root folder is gone.
 */
package com.galmefen.multi.cloud.storage.system;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_Preference extends PreferenceActivity {
	
	SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The keys "clear", "user_info", "wifi" and "reset_ratio" must exist in this resource,
		// because findPreference returns null for a missing key and the listener call would then
		// throw.
		addPreferencesFromResource(R.layout.preference);
		
		Preference clearPreference = findPreference("clear");
		clearPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						File dir = new File(Constants.LocalPath);
						boolean deleted = deleteFileLoop(dir);
						// deleteFileLoop already shows its own toast, so one click shows two: the
						// count first, then this result.
						showToast("All deleted: "+deleted, Toast.LENGTH_SHORT);
						return true;
					}
				});
		
		Preference userInfoPreference = findPreference("user_info");
		userInfoPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						Intent i = new Intent(getApplicationContext(), com.galmefen.multi.cloud.storage.system.Activity_UserInfo.class);
						startActivity(i);
						return true;
					}
				});
		
		Preference wifiPreference = findPreference("wifi");
		wifiPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						startActivity(new Intent(
								android.provider.Settings.ACTION_WIFI_SETTINGS));
						return true;
					}
				});
		
		Preference resetRatioPreference = findPreference("reset_ratio");
		resetRatioPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// Reset the stored rates and ratios of Dropbox, Box, Google Drive and Skydrive
				        SharedPreferences Shared_Prefs = getSharedPreferences(Constants.PREFS_FILE_NAME, MODE_PRIVATE);
				        SharedPreferences.Editor editor = Shared_Prefs.edit();
				        
				        // These keys share names with static fields in Constants; only the stored
				        // values are zeroed here, and the static fields keep their current values.
				        editor.putInt("rate_DB", 0);
						editor.putInt("rate_B", 0);
						editor.putInt("rate_G", 0);
						editor.putInt("rate_S", 0);
						editor.putInt("rate_DB2", 0);
						editor.putInt("rate_B2", 0);
						editor.putInt("rate_G2", 0);
						editor.putInt("rate_S2", 0);
						
						editor.putFloat("ratioDB", 0);
						editor.putFloat("ratioB", 0);
						editor.putFloat("ratioG", 0);
						editor.putFloat("ratioS", 0);
						
						// Commit changes
						editor.commit();
						return true;
					}
				});
	}
	
	/**
	 * Because loopFiles lists a folder after its contents, each folder is already empty when its
	 * turn comes. For a dir holding a/x.txt and y.txt, the order is a/x.txt, a, y.txt, dir. The
	 * result comes from dir.exists() afterwards, so it is true only when the root itself is gone.
	 */
	public boolean deleteFileLoop(File dir) {
		boolean deleted=true;
		List<String> fileList = new ArrayList<String>();
		loopFiles(dir,fileList);
		for (String file:fileList) {
			File f=new File(file);
		    deleted=f.delete();
		    Log.i("Delete file", String.valueOf(deleted)+" , "+file);
		}
		// The count covers every collected path, folders included, so the example above reports 4.
		showToast(fileList.size()+" File deleted: "+!dir.exists()+" "+dir.getName(), Toast.LENGTH_SHORT);
		return !dir.exists();
	}

	/**
	 * Appends paths in post-order: the files of a folder and its subfolders first, the folder
	 * itself last. A path that is not a directory, including one that does not exist, is appended
	 * as it is.
	 */
	public void loopFiles(File dir,List<String> fileList){
		if (dir.isDirectory()) {
			File files[] = dir.listFiles();
			for (File f : files) {
				if (f.isDirectory()) {
					loopFiles(f,fileList);
				} else {
					fileList.add(f.getPath());
				}
			}
			// The folder goes after its contents, because File.delete fails on a folder that is
			// not empty.
			fileList.add(dir.getPath());
		}else{
			fileList.add(dir.getPath());
		}
	}
	
	private void showToast(String msg, int len){
    	Toast t= Toast.makeText(getApplicationContext(),msg, len);
    	t.show();
    }
	
	/**
	 * Fragment form of the same screen; it loads the resource but attaches none of the click
	 * handlers above.
	 */
	public static class PrefsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Load the preferences from an XML resource
			addPreferencesFromResource(R.layout.preference);
		}
	}
}
