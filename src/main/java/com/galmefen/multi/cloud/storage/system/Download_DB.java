/*
 * Downloads one remote file through the Dropbox API into a local path on a background thread and
 * reports progress in the shared status notification. doInBackground streams the file and passes
 * byte counts to publishProgress every two seconds. onProgressUpdate turns those counts into a
 * percentage on the UI thread. onPostExecute shows a toast, logs the elapsed time and speed, and
 * folds the speed into a running value stored under "rate_DB2". Traffic from the worker thread is
 * tagged so it can be told apart in traffic statistics.
 */
package com.galmefen.multi.cloud.storage.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Random;

public class Download_DB extends AsyncTask<Void, Long, Boolean> {
	DropboxAPI.Entry dirent;

	private Context mContext;
	private DropboxAPI<?> mApi;
	private String mPath;
    private String mFile;
    
    long startTime;
    
	Random rand;
	/**
	 * Random notification id drawn once per task, so each download updates its own notification
	 * entry.
	 */
	int value;

    public Download_DB(Context context, DropboxAPI<?> api,
            				String dropboxPath, String localPath) {
        mApi = api;
        mPath = dropboxPath;
        mFile = localPath;
        mContext = context;
        
		rand = new Random();
        value = rand.nextInt();
    }

	@Override
    protected Boolean doInBackground(Void... v) {
		TrafficStats.setThreadStatsTag(0xf04d);
		
        try {
        	FileOutputStream mFos = new FileOutputStream(mFile);
			
			// Timing starts after the output file is opened, so the measured time covers only the
			// download call.
			startTime = new Date().getTime();
    		mApi.getFile(mPath, null, mFos, new ProgressListener(){
	    			@Override
	    			public long progressInterval(){
						return 2000;
	    			}
	    			@Override
	    			public void onProgress(long downloaded, long total){
						publishProgress(downloaded, total);
			        }
	            });
					
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (DropboxException e) {
				e.printStackTrace();
				return false;
			}
        return true;
    }
    
    @Override
    protected void onCancelled(){
    	Log.e("Download_DB", "onCancelled");
		super.onCancelled();
    }

    @Override
    protected void onProgressUpdate(Long... progress){
		// Doubles avoid integer division: 3,000,000 of 12,000,000 bytes gives 25.
		int percent = (int)(100.0*(double)progress[0].longValue()/progress[1]);
		Log.w("Download_DB", percent+" "+mFile);
        
		String noti = "Downloading DB: " + percent + "% " + mFile;
		Activity_Main.notification.contentView.setProgressBar(R.id.status_progress, 100, percent, false);
		Activity_Main.notification.contentView.setTextViewText(R.id.status_text, noti);
		Activity_Main.nm.notify(value, Activity_Main.notification);
	}


    @Override
    protected void onPostExecute(Boolean result) {
     
    	TrafficStats.clearThreadStatsTag();
    	// A failed download is reported and gives no speed sample.
    	if (!result) {
    		showToast("Download_DB failed " + mFile);
    		return;
    	}
    	
    	showToast("Download_DB success " + mFile);
    	
    	long endTime = new Date().getTime();
    	long diff = endTime - startTime;
    	File file = new File(mFile);
    	
    	Log.e("Download_DB", "TIME: " + diff + "ms File:" + file.getName());
    	// Bytes per millisecond are roughly kilobytes per second. The max with 1 keeps a
    	// zero-millisecond download from dividing by zero.
    	Log.e("Download_DB", "SPEED: " + (file.length()/Math.max(diff, 1)) + "KB/s");
    	
    	SharedPreferences SP = Fragment_Main.Shared_Prefs;
    	int rate = SP.getInt("rate_DB2", 0);
    	// Zero means no earlier sample, so the first speed is stored as is. Later ones are
    	// averaged with the stored value, so 400 and 600 give 500, and newer samples weigh more
    	// than older ones.
    	if(rate == 0){
    		rate = (int) ((file.length()/Math.max(diff, 1)));
    	}else{
    		rate = ((int) (file.length()/Math.max(diff, 1))+rate)/2;
    	}
			SharedPreferences.Editor editor = SP.edit();
	    	editor.putInt("rate_DB2",rate);
	    	editor.commit();
    	
    	String noti = "Downloaded: " + 100 + "% " + mFile;
		Activity_Main.notification.contentView.setProgressBar(R.id.status_progress, 100, 100, false);
		Activity_Main.notification.contentView.setTextViewText(R.id.status_text, noti);
		Activity_Main.nm.notify(value, Activity_Main.notification);
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        error.show();
    }
}
