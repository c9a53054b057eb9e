/*
 * Starts a download of one remote file, addressed by its id plus "/content", through a
 * LiveConnectClient into a local file named by the caller. doInBackground only builds a listener,
 * hands off the transfer and returns true at once. Progress, failure and completion all arrive
 * through that listener. It updates the shared status notification, shows a toast on failure, and
 * on completion logs time and speed and updates the running speed value under "rate_S2". Because
 * the work finishes in those callbacks, onPostExecute has nothing to do.
 */
package com.galmefen.multi.cloud.storage.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveDownloadOperation;
import com.microsoft.live.LiveDownloadOperationListener;
import com.microsoft.live.LiveOperationException;

import java.io.File;
import java.util.Date;
import java.util.Random;

public class Download_SKY extends AsyncTask<Void, Long, Boolean> {
	File file;
	private String name;
	private String fileId;
	private LiveConnectClient client;
	private Context context;
	
	long startTime;
	
	Random rand;
	int value;

	public Download_SKY(Context context, String fileId, String name, LiveConnectClient client){

		this.context = context;
		this.fileId = fileId;
		this.name = name;
		this.client = client;
		
		rand = new Random();
        value = rand.nextInt();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		
		// Fills the shared static client when it is still null. The download itself uses the
		// client passed to the constructor.
		if(Activity_Main.SKY_Client==null)
			Activity_Main.SKY_Client = Activity_Main.SKY_App.getConnectClient();
			
		TrafficStats.setThreadStatsTag(0xf07d);
		
		file = new File(name);
		Log.e("Download_SKY", "inAsyncTask" + name+" , "+file.getPath());
		
		// Read later by the completion callback to measure the whole transfer.
		startTime = new Date().getTime();
		
		LiveDownloadOperationListener listener = new LiveDownloadOperationListener(){
			@Override
			public void onDownloadProgress(int totalBytes, int bytesRemaining, LiveDownloadOperation operation){
				int percentCompleted = computePercentCompleted(totalBytes, bytesRemaining);
				Log.w("Download_SKY", "inAysncTask " + percentCompleted + " , " + name);
				
				String noti = "Downloading SKY: " + percentCompleted + "% " + name;
				Activity_Main.notification.contentView.setProgressBar(R.id.status_progress, 100, percentCompleted, false);
				Activity_Main.notification.contentView.setTextViewText(R.id.status_text, noti);
				Activity_Main.nm.notify(value, Activity_Main.notification);
			}
			 
			@Override
			public void onDownloadFailed(LiveOperationException exception, LiveDownloadOperation operation){
				showToast(exception.getMessage(), Toast.LENGTH_SHORT);
			}
			 
			@Override
			public void onDownloadCompleted(LiveDownloadOperation operation){
				
				long endTime = new Date().getTime();
		    	long diff = endTime - startTime;
		    	
		    	Log.e("Download_SKY", "TIME: " + diff + "ms File:" + file.getName());
		    	Log.e("Download_SKY", "SPEED: " + (file.length()/Math.max(diff, 1)) + "KB/s");
		    	
		    	SharedPreferences SP = Fragment_Main.Shared_Prefs;
		    	int rate = SP.getInt("rate_S2", 0);
		    	// Zero means no earlier sample, so the first speed is stored directly; otherwise
		    	// it is averaged with the stored value, so 200 and 400 give 300.
		    	if(rate == 0){
		    		rate = (int) ((file.length()/Math.max(diff, 1)));
		    	}else{
		    		rate = ((int) (file.length()/Math.max(diff, 1))+rate)/2;
		    	}
	    			SharedPreferences.Editor editor = Fragment_Main.Shared_Prefs.edit();
	    	    	editor.putInt("rate_S2",rate);
	    	    	editor.commit();
						
				// The traffic tag is cleared here because the transfer ends in this callback, not
				// when doInBackground returns.
				TrafficStats.clearThreadStatsTag();
				
				String noti = "Downloaded: " + 100 + "% " + name;
				Activity_Main.notification.contentView.setProgressBar(R.id.status_progress, 100, 100, false);
				Activity_Main.notification.contentView.setTextViewText(R.id.status_text, noti);
				Activity_Main.nm.notify(value, Activity_Main.notification);
				
			}
		};
		
		// The call returns before the transfer finishes, so the true returned below only means the
		// download was started.
		client.downloadAsync(fileId+"/content", file, listener);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
	}

	private int computePercentCompleted(int totalBytes, int bytesRemaining) {
		// The float cast avoids integer division: 200 total with 50 remaining gives 150 / 200.0 *
		// 100 = 75. If both are zero, the quotient is NaN and the cast yields 0.
		int percentCompleted = (int) ((totalBytes - bytesRemaining) / (float) totalBytes * 100);
		return percentCompleted;
	}

	private void showToast(String message, int length) {
		Toast toast = Toast.makeText(context, message, length);
		toast.show();
	}

}
