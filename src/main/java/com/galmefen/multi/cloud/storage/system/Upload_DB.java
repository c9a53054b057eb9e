/*
 * Uploads one local file to Dropbox on a background thread, replacing any file already at the
 * target path, and reports progress and the outcome through a shared status-bar notification and a
 * toast. The constructor captures the file, its length and a random notification id.
 * doInBackground builds and runs the overwrite request and turns each Dropbox failure into a
 * message in mErrorMsg. onProgressUpdate and onPostExecute then read that state on the UI thread.
 * On success, the measured speed is also folded into the "rate_DB" preference kept in
 * Fragment_Main.Shared_Prefs.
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
import com.dropbox.client2.exception.DropboxFileSizeException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxParseException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Random;

public class Upload_DB extends AsyncTask<Void, Long, Boolean> {

    private DropboxAPI<?> mApi;
    private Context mContext;
    private String mPath;
    private File mFile;
    /**
     * Captured once at construction; the percentage and speed figures use it rather than the total
     * the progress listener reports.
     */
    private long mFileLen;
    private String mErrorMsg;

    private DropboxAPI.UploadRequest mRequest;

    /**
     * Set just before upload() starts, so the time measured in onPostExecute covers the transfer
     * and not the request setup.
     */
    long lStartTime;

    Random rand;
    /**
     * Random notification id chosen once per task; every progress and completion update for this
     * upload reuses it, so they replace one notification instead of stacking.
     */
    int value;

    public Upload_DB(Context context, DropboxAPI<?> api, String dropboxPath,
                           File file) {
        // We set the context this way so we don't accidentally leak activities
        mContext = context.getApplicationContext();

        mFileLen = file.length();
        mApi = api;
        mPath = dropboxPath;
        mFile = file;

        rand = new Random();
        value = rand.nextInt();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        TrafficStats.setThreadStatsTag(0xF00D);
        // The specific Dropbox exceptions are caught before their base DropboxException, because
        // Java rejects a catch for a subclass placed after its superclass.
        try {
            FileInputStream fis = new FileInputStream(mFile);
            // The remote path is mPath followed directly by the file name, with no separator
            // added, so mPath needs its trailing slash: "/backups/" and "a.txt" give
            // "/backups/a.txt".
            String path = mPath + mFile.getName();
            // The listener forwards progress to the UI thread through publishProgress, at most
            // about once per interval.
            mRequest = mApi.putFileOverwriteRequest(path, fis, mFile.length(),
                    new ProgressListener() {
                        @Override
                        public long progressInterval() {
                            // Update the progress bar about every second
                            return 1000;
                        }

                        @Override
                        public void onProgress(long progress, long total) {
                            publishProgress(progress, total);
                        }
                    });

            if (mRequest != null) {
                // Start timer
                lStartTime = new Date().getTime();

                // Blocks until the transfer finishes; any failure throws into the handlers below,
                // so reaching return true means the upload completed.
                mRequest.upload();
                return true;
            }

        } catch (DropboxUnlinkedException e) {
            // This session wasn't authenticated properly or user unlinked
            mErrorMsg = "This app wasn't authenticated properly.";
            Log.e("Upload_DB", e.getMessage());
        } catch (DropboxFileSizeException e) {
            // File size too big to upload via the API
            mErrorMsg = "This file is too big to upload";
            Log.e("Upload_DB", e.getMessage());
        } catch (DropboxPartialFileException e) {
            // We canceled the operation
            mErrorMsg = "Upload canceled";
            Log.e("Upload_DB", e.getMessage());
        } catch (DropboxServerException e) {
            // Server-side exception; the known codes are only logged
            if (e.error == DropboxServerException._401_UNAUTHORIZED) {
                // Unauthorized
                Log.e("Upload_DB", e.getMessage());
            } else if (e.error == DropboxServerException._403_FORBIDDEN) {
                // Not allowed to access this
                Log.e("Upload_DB", e.getMessage());
            } else if (e.error == DropboxServerException._404_NOT_FOUND) {
                // Path not found
                Log.e("Upload_DB", e.getMessage());
            } else if (e.error == DropboxServerException._507_INSUFFICIENT_STORAGE) {
                // user is over quota
                Log.e("Upload_DB", e.getMessage());
            } else {
                // Something else
                Log.e("Upload_DB", "Unknown Upload_DB exception");
            }
            // Prefer the user-facing Dropbox error message
            mErrorMsg = e.body.userError;
            if (mErrorMsg == null) {
                mErrorMsg = e.body.error;
            }
        } catch (DropboxIOException e) {
            // Network error
            mErrorMsg = "Network error.  Try again.";
            Log.e("Upload_DB", e.getMessage());
        } catch (DropboxParseException e) {
            // Unparseable server response
            mErrorMsg = "Dropbox error.  Try again.";
            Log.e("Upload_DB", e.getMessage());
        } catch (DropboxException e) {
            // Unknown error
            mErrorMsg = "Unknown error.  Try again.";
            Log.e("Upload_DB", e.getMessage());
        } catch (FileNotFoundException e) {
            // Thrown by the FileInputStream constructor when the file cannot be opened, before any
            // request is made.
            mErrorMsg = "File not found.";
            Log.e("Upload_DB", e.getMessage());
        }
        // Reached after any caught failure, with mErrorMsg holding the text that onPostExecute
        // logs and shows.
        return false;
    }

    @Override
    protected void onProgressUpdate(Long... progress) {
        // Rounds to the nearest whole percent of the length captured at construction: 512 of 1024
        // bytes gives 50.0 + 0.5, so 50; 335 of 1000 gives 33.5 + 0.5, so 34.
        int percent = (int) (100.0 * (double) progress[0] / mFileLen + 0.5);
        Log.w("Upload_DB", percent + " " + mFile);

        String title = "Uploading DB: " + percent + "% " + mFile.getName();
        // notification2 and nm are static on Activity_Main and shared by every upload task; only
        // the random id keeps this task's updates apart.
        Activity_Main.notification2.contentView.setProgressBar(R.id.status_progress, 100, percent, false);
        Activity_Main.notification2.contentView.setTextViewText(R.id.status_text, title);
        Activity_Main.nm.notify(value,Activity_Main.notification2);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        TrafficStats.clearThreadStatsTag();
        if (result) {
            showToast("Dropbox successfully uploaded " + mFile.getName());

            // Stop timer
            long lEndTime = new Date().getTime();
            long difference = lEndTime - lStartTime;
            Log.e("Upload_DB", "TOTAL TIME: " + difference + "ms File: " + mFile.getName());
            // Bytes per millisecond, which is roughly KB/s; Math.max keeps a 0 ms duration from
            // dividing by zero.
            Log.e("Upload_DB", "AVERAGE SPEED: " + (mFileLen / Math.max(difference, 1)) + "KB/s");

            SharedPreferences prefs = Fragment_Main.Shared_Prefs;
            int rate_DB = prefs.getInt("rate_DB", 0);
            Log.e("rate_DB",""+rate_DB);
            // A stored 0 means no sample yet, so the first speed is taken as is. Later speeds are
            // averaged with the stored value, halving the weight of older samples: stored 300 and
            // new 500 give (500 + 300) / 2 = 400. A measured speed of 0 leaves 0 stored, so the
            // next upload starts over.
            if (rate_DB == 0) {
                rate_DB = (int) (mFileLen / Math.max(difference, 1));
            } else {
                rate_DB = ( ((int) (mFileLen / Math.max(difference, 1))) + rate_DB ) / 2;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("rate_DB", rate_DB);
            // commit() writes synchronously on the UI thread before returning.
            editor.commit();

            String title = "Uploaded DB: 100% " + mFile;
            Activity_Main.notification2.contentView.setProgressBar(R.id.status_progress, 100, 100, false);
            Activity_Main.notification2.contentView.setTextViewText(R.id.status_text, title);
            Activity_Main.nm.notify(value,Activity_Main.notification2);
        } else {
            Log.e("Upload_DB", mErrorMsg);
            showToast(mErrorMsg);
        }
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        error.show();
    }


}
