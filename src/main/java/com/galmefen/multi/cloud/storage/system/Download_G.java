/*
 * Downloads one Google Drive file, looked up by its id, to a local path on a background thread.
 * doInBackground fetches the file metadata for its size and download URL. It then opens the
 * content with an HTTP GET built from the Drive service's request factory and copies it in 10 MB
 * reads, refreshing the shared status notification as it goes. onPostExecute either marks the
 * notification as failed, or logs time and speed, updates the running speed value under "rate_G2",
 * and shows 100%. Any failure during the transfer, including a missing download URL, ends as a
 * false result.
 */
package com.galmefen.multi.cloud.storage.system;

import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Random;

public class Download_G extends AsyncTask<Void, Long, Boolean> {
	/**
	 * Metadata kept after doInBackground so onPostExecute can read its title and size.
	 */
	File file;
	String localPath;
	String remotePath;

	Drive service;
	
	long startTime;
	
	Random rand;
	int value;

	public Download_G(String remotepath, Drive service, String localpath) {

		remotePath = remotepath;
		this.service = service;
		localPath = localpath;

		Log.i("remotePath", "" + remotepath);
		Log.i("service", "" + service);
		Log.i("localPath", "" + localPath);
		
		rand = new Random();
        value = rand.nextInt();
	}

	@Override
	protected Boolean doInBackground(Void... v) {
		
		TrafficStats.setThreadStatsTag(0xf06d);
		
		final int read_size = 10485760;
		final byte[] buffer = new byte[read_size];
		int byteread = 0;
		int totalread = 0;
		// Starting at zero means the first chunk updates the notification at once, since uptime is
		// normally far past one second.
		long st = 0;
		
		startTime = new Date().getTime();
		
		try {
			file = service.files().get(remotePath).execute();
			long size = file.getFileSize();
			
			InputStream is = downloadFile(service, file);
			BufferedInputStream bis = new BufferedInputStream(is);
			FileOutputStream fos = new FileOutputStream(localPath);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			
			while ( (byteread = bis.read(buffer)) != -1 ){
				bos.write(buffer, 0, byteread);
				totalread += byteread;
				
				// refresh the notification at most once per second
				long st2 = SystemClock.uptimeMillis();
		        if (st2 - st > 1000){
		        	st = st2;
		        	// The long multiply keeps the product from overflowing int: 30,000,000 bytes
		        	// times 100 is 3,000,000,000, above the int maximum.
		        	Log.w("Download_G", "progress: " + (int) (totalread * 100L / size));
		        	
		    		String noti = "Downloading G: " + (int) (totalread * 100L / size) + "% " + localPath;
		    		Activity_Main.notification.contentView.setProgressBar(R.id.status_progress, 100, (int) (totalread * 100L / size), false);
		    		Activity_Main.notification.contentView.setTextViewText(R.id.status_text, noti);
		    		Activity_Main.nm.notify(value, Activity_Main.notification);	
		        }
			}
			
			is.close();
			bis.close();
			bos.flush();
			bos.close();
			fos.close();
			Log.e("Download_G", "progress: " + (int) (totalread * 100L / size));

		} catch (final Exception e) {
			e.printStackTrace();
			Log.e("Download_G", "DOWNLOAD FAILED");
			return false;
		}

		return true;

	}

	@Override
	protected void onPostExecute(Boolean result) {
		
		TrafficStats.clearThreadStatsTag();
		// A failed download says so in the notification and gives no speed sample.
		if (!result) {
			Activity_Main.notification.contentView.setTextViewText(R.id.status_text, "Download failed: " + localPath);
			Activity_Main.nm.notify(value, Activity_Main.notification);
			return;
		}
		
		long endTime = new Date().getTime();
    	long diff = endTime - startTime;
    	Log.e("Download_G", "TIME: " + diff + "ms File:" + file.getTitle());
    	// Speed uses the size reported in the metadata rather than the bytes written locally.
    	// Bytes per millisecond roughly equal KB/s, and the max with 1 avoids dividing by zero.
    	Log.e("Download_G", "SPEED: " + (file.getFileSize()/Math.max(diff, 1)) + "KB/s");
    	
    	SharedPreferences SP = Fragment_Main.Shared_Prefs;
    	int rate = SP.getInt("rate_G2", 0);
    	// The first sample is stored directly, and each later one is averaged with the stored
    	// value; for example, a stored 300 and a new 500 give 400.
    	if(rate == 0){
    		rate = (int) ((file.getFileSize()/Math.max(diff, 1)));
    	}else{
    		rate = ((int) (file.getFileSize()/Math.max(diff, 1))+rate)/2;
    	}
			SharedPreferences.Editor editor = SP.edit();
	    	editor.putInt("rate_G2",rate);
	    	editor.commit();
	    	
	    String noti = "Downloaded: " + 100 + "% " + localPath;
		Activity_Main.notification.contentView.setProgressBar(R.id.status_progress, 100, 100, false);
		Activity_Main.notification.contentView.setTextViewText(R.id.status_text, noti);
		Activity_Main.nm.notify(value, Activity_Main.notification);	
	}

	/**
	 * Returns null when the metadata has no download URL or the request fails. The null stream
	 * then makes the read loop in doInBackground throw, so the task reports failure.
	 */
	private InputStream downloadFile(Drive service, File file) {
		if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
			try {
				HttpResponse resp = service
						.getRequestFactory()
						.buildGetRequest(new GenericUrl(file.getDownloadUrl()))
						.execute();
				InputStream is = resp.getContent();
				return is;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

}
