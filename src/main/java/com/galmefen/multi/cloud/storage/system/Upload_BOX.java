/*
 * Uploads one file to Box on a background task, using the auth token and folder id held in static
 * fields of Activity_Main. doInBackground opens the file and starts box.upload; the outcome
 * arrives only through the listener, which shows a toast and updates a running upload rate stored
 * in Fragment_Main.Shared_Prefs under "rate_B". The task itself always returns null.
 */
package com.galmefen.multi.cloud.storage.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.box.androidlib.Box;
import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.ResponseListeners.FileUploadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Date;

// Uploading file to BOX
public class Upload_BOX extends AsyncTask<Void, Long, Boolean> {

	File file;

	private Context context;

	public Upload_BOX(Context context, File file) {
		this.file = file;
		// Keeps the application context, which outlives any single activity, for the toasts shown
		// from the listener.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		final String filename = file.getName();
		final int size = (int)file.length();

		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		final Box box = Box.getInstance("YOUR_BOX_API_KEY");
		final long box_ul_startTime  = new Date().getTime();
		box.upload(Activity_Main.BOX_AuthToken, "upload", inputStream,     filename, Activity_Main.BOX_FolderId,
				new FileUploadListener() {
					@Override
					public void onProgress(long bytesUploaded) {
					}

					@Override
					public void onComplete(final BoxFile boxFile, String status) {
						if (status.equals("upload_ok")) {
							// File uploaded successfully
							showToast("BOX successfully uploaded " + filename);
						} else if (status.equals("upload_cancelled")) {
							// File upload cancelled
							showToast("Upload cancelled.");
						} else {
							// File upload unsuccessful!
							showToast("Upload failed - " + status);
						}
						long box_ul_endTime  = new Date().getTime();
						long diff = box_ul_endTime - box_ul_startTime;
						Log.e("Upload_BOX", "TOTAL TIME: " + diff + "ms File: " + filename);
						// size is in bytes and diff in milliseconds, so bytes per millisecond is
						// close to KB/s; Math.max keeps a 0 ms upload from dividing by zero.
						Log.e("Upload_BOX", "AVERAGE SPEED: " + size/Math.max(diff, 1) + "KB/s");
						
						int rate_B = 0;
						
						rate_B =       Fragment_Main.Shared_Prefs.getInt("rate_B", 0);
						Log.e("rate_B", rate_B + "");
						
						// The first sample is stored as it is; later ones are averaged with the
						// stored value, so each new upload counts for half. Example: stored 400,
						// new 500, saved 450.
						if (rate_B == 0){
							rate_B = (int)(size / Math.max(diff, 1));
						}else{
							rate_B = ((int)(size / Math.max(diff, 1)) + rate_B) / 2;
						}
						
						SharedPreferences.Editor editor = Fragment_Main.Shared_Prefs.edit();
						editor.putInt("rate_B", rate_B);
						editor.commit();
					}

					@Override
					public void onIOException(IOException e) {
						// An IOException occurred
						e.printStackTrace();
						showToast("Box Upload failed - " + e.getMessage());
					}

					@Override
					public void onMalformedURLException(
							MalformedURLException e) {
						// A MalformedURLException occurred
						e.printStackTrace();
						showToast("Box Upload failed - " + e.getMessage());
					}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException e) {
						// A FileNotFoundException occurred
						e.printStackTrace();
						showToast("Upload failed - " + e.getMessage());
					}
				});

		return null;
	}

	private void showToast(String msg) {
		Toast error = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		error.show();
	}
}
