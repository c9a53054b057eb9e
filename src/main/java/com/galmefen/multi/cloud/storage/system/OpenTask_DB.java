package com.galmefen.multi.cloud.storage.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class OpenTask_DB extends AsyncTask<Void, Long, Boolean>{

	private DropboxAPI<?> mApi;
	private String mPath;
	private String mFile;
	private Context mContext;
	private String TAG = "OpenTask";
	DropboxAPI.Entry dirent;
	
	
	/**
	 * file2Get is the Dropbox path to fetch and targetFile is the local path that is written and
	 * later opened. The context is used for toasts and startActivity, so it must be able to start
	 * activities.
	 */
	public OpenTask_DB(Context c, DropboxAPI<?> api, String file2Get, String targetFile) {
		mApi = api;
		mPath = file2Get;
		mFile = targetFile;
		mContext = c;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			// Creates or truncates the target file. A missing parent directory throws
			// FileNotFoundException, which is logged, and the task reports the failure.
			FileOutputStream mFos = new FileOutputStream(mFile);
			// getFile writes the remote file at mPath into mFos, and the listener reports progress
			// as it goes.
			mApi.getFile(mPath, null, mFos, new ProgressListener() {

				@Override
				public long progressInterval() {
					// Asks the library for progress callbacks at most once every 1000 ms.
					return 1000;
				}

				@Override
				public void onProgress(long bytes, long total) {
					// Hands the byte counts to onProgressUpdate, which runs on the UI thread.
					publishProgress(bytes, total);
				}
			});
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DropboxException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void onProgressUpdate(Long... progress) {
		// For example, 512 of 2048 bytes gives 25. If the total is 0, the double division yields
		// NaN or Infinity, which casts to 0 or Integer.MAX_VALUE.
		int percent = (int)(100.0*(double)progress[0]/progress[1]);
		Log.e(TAG, percent + " " + mFile);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		File f = new File(mFile);
		// result is false only when one of the two caught exceptions occurred.
		if (!result) {
			showToast("Download failed, " + f.getName());
			return;
		}
		showToast("Download completed, proceed to open file");
		Log.e(TAG, "Download completed, proceed to open file");
		
		String item_ext;
		try {
			item_ext = f.getName();
			// "report.pdf" gives ".pdf" and "a.tar.gz" gives ".gz". With no dot, lastIndexOf
			// returns -1, substring throws, and the catch leaves the extension empty.
			item_ext = item_ext.substring(item_ext.lastIndexOf("."), item_ext.length());
		} catch (IndexOutOfBoundsException e) {
			item_ext = "";
		}
		Util u = new Util();
		Intent localIntent = u.IntentChooser(f, item_ext);		
		if (localIntent == null) {
			if (f.exists())
				showToast("Sorry, couldn't find default application to open "+ f.getName());
			
			localIntent = new Intent();
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setDataAndType(Uri.fromFile(f), "*/*");
		}
		
		try {
			// A missing handler ends in the toast below instead of an uncaught exception.
			mContext.startActivity(localIntent);
		} catch (ActivityNotFoundException e) {
			showToast("Sorry, couldn't find any application to open " + f.getName());
		}
	}
	private void showToast(String msg) {
		Toast t = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
		t.show();
	}
	
	/**
	 * The extension is matched case-insensitively, so "SONG.MP3" takes the audio branch. Only the
	 * pdf branch catches ActivityNotFoundException; in every other branch it propagates to the
	 * caller.
	 */
	public void OpenFile( File file) {
		Intent localIntent = new Intent();
		localIntent.setAction("android.intent.action.VIEW");
		String item_ext;
		
		// extension including the dot, or empty if the name has none
		try{
			
			item_ext = file.getName();
			item_ext = item_ext.substring(item_ext.lastIndexOf("."), item_ext.length());
		}
		catch(IndexOutOfBoundsException e) {item_ext="";}
		
		if(item_ext.equalsIgnoreCase(".mp3") || item_ext.equalsIgnoreCase(".m4a")
				 || item_ext.equalsIgnoreCase(".ogg") || item_ext.equalsIgnoreCase(".wav"))
		{
			localIntent.setDataAndType(Uri.fromFile(file), "audio/*"); 
			mContext.startActivity(localIntent); 
		}
		else if(item_ext.equalsIgnoreCase(".jpeg") || item_ext.equalsIgnoreCase(".jpg") || item_ext.equalsIgnoreCase(".png")
				 || item_ext.equalsIgnoreCase(".gif") || item_ext.equalsIgnoreCase(".tiff"))
		{
			localIntent.setDataAndType(Uri.fromFile(file), "image/*"); 
			mContext.startActivity(localIntent);
		}		
		
		else if(item_ext.equalsIgnoreCase(".xls") || item_ext.equalsIgnoreCase(".xlsx")
				 || item_ext.equalsIgnoreCase(".xltx") || item_ext.equalsIgnoreCase(".xlt"))
		{
			localIntent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel");
			mContext.startActivity(localIntent);
		}
		else if(item_ext.equalsIgnoreCase(".docx") || item_ext.equalsIgnoreCase(".dot")
				 || item_ext.equalsIgnoreCase(".doc"))
		{
			localIntent.setDataAndType(Uri.fromFile(file), "application/msword"); 
			mContext.startActivity(localIntent);
		}
		
		else if(item_ext.equalsIgnoreCase(".ppt") || item_ext.equalsIgnoreCase(".pps")
				 || item_ext.equalsIgnoreCase(".ppa") || item_ext.equalsIgnoreCase(".pptx"))
		{
			localIntent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-powerpoint"); 
			mContext.startActivity(localIntent);
		}
		else if(item_ext.equalsIgnoreCase(".m4v") || item_ext.equalsIgnoreCase(".3gp")
				 || item_ext.equalsIgnoreCase(".wmv") || item_ext.equalsIgnoreCase(".mp4")
				 		|| item_ext.equalsIgnoreCase(".avi"))
		{
			localIntent.setDataAndType(Uri.fromFile(file), "video/*"); 
			mContext.startActivity(localIntent); 
		}
		 
		else if(item_ext.equalsIgnoreCase(".pdf"))
		{
			 
			localIntent.setDataAndType(Uri.fromFile(file), "application/pdf");
			try {
				mContext.startActivity(localIntent);
			}catch(ActivityNotFoundException e){
				Toast.makeText(mContext, "Sorry, couldn't find a pdf viewer", 
					    Toast.LENGTH_SHORT).show();  
			}
			
		}   
		else if(item_ext.equalsIgnoreCase(".txt"))
		{
			localIntent.setDataAndType(Uri.fromFile(file), "text/plain");
			mContext.startActivity(localIntent);
		}
		else
		{
			// An unmatched extension starts no activity, and it shows a toast only when the file
			// exists.
			if (file.exists())
				Toast.makeText(mContext, "Sorry, couldn't find anything to open "+ file.getName(), 
						    Toast.LENGTH_SHORT).show();
		}
	

	}
}
