/*
 * Starts an upload of one local file to the signed-in user's SkyDrive root, overwriting a file of
 * the same name, and tracks it through a listener rather than the AsyncTask result. doInBackground
 * lazily obtains the Live Connect client into a static field, records the start time, and hands
 * the file and listener to uploadAsync, returning true as soon as the upload is started. Progress,
 * failure and completion then arrive in the listener. It updates the shared notification under
 * this task's random id, shows toasts on errors, and on success folds the speed into the "rate_S"
 * preference.
 */
package com.galmefen.multi.cloud.storage.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveUploadOperationListener;
import com.microsoft.live.OverwriteOption;

import java.io.File;
import java.util.Date;
import java.util.Random;

import org.json.JSONObject;

public class Upload_SKY extends AsyncTask<Void, Long, Boolean> {

    private File file;
    private Context context;

    Random rand;
    /**
     * Random notification id fixed for this task, so its progress and completion updates replace
     * one notification.
     */
    int value;

    public Upload_SKY(Context context, File file) {
        this.context = context;
        this.file = file;

        rand = new Random();
        value = rand.nextInt();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Cached in a static field, so later tasks reuse the same client.
        if (Activity_Main.SKY_Client == null) {
            Activity_Main.SKY_Client = Activity_Main.SKY_App.getConnectClient();
        }

        TrafficStats.setThreadStatsTag(0xF03D);

        // Declared final so the completion callback can read it; it marks when the upload was
        // requested, not when bytes started moving.
        final long startTime = new Date().getTime();

        Object userState = null;
        LiveUploadOperationListener luol = new LiveUploadOperationListener() {
            @Override
            public void onUploadProgress(int totalBytes, int bytesRemaining, LiveOperation operation) {
                int percentCompleted = computePercentCompleted(totalBytes, bytesRemaining);
                Log.w("Upload_SKY", "in AsyncTask " + percentCompleted + file.getPath());

                String title = "Uploading SKY: " + percentCompleted + "% " + file.getName();
                Activity_Main.notification2.contentView.setProgressBar(R.id.status_progress, 100, percentCompleted, false);
                Activity_Main.notification2.contentView.setTextViewText(R.id.status_text, title);
                Activity_Main.nm.notify(value,Activity_Main.notification2);
            }

            @Override
            public void onUploadFailed(LiveOperationException exception, LiveOperation operation) {
                // Only a toast is shown; the notification keeps its last progress text.
                showToast(exception.getMessage());
            }

            @Override
            public void onUploadCompleted(LiveOperation operation) {

                JSONObject result = operation.getResult();
                // A completed operation can still carry an error object in its JSON result; its
                // code and message are shown as "code: message", and no speed is recorded.
                if (result != null && result.has("error")) {
                    JSONObject error = result.optJSONObject("error");
                    String message = error.optString("message");
                    String code = error.optString("code");
                    showToast(code + ": " + message);

                } else {
                    TrafficStats.clearThreadStatsTag();

                    // Stop timer
                    long endTime = new Date().getTime();
                    long diff = endTime - startTime;
                    Log.e("Upload_SKY", "TOTAL TIME:" + diff + "ms File:"+file.getName());
                    Log.e("Upload_SKY", "AVERAGE SPEED: " + (file.length()/Math.max(diff, 1)) + "KB/s");

                    SharedPreferences prefs = Fragment_Main.Shared_Prefs;
                    int rate_S = prefs.getInt("rate_S", 0);
                    Log.e("rate_S",""+rate_S);
                    // Running average: a stored 0 takes the new sample as is, otherwise (new +
                    // stored) / 2, so stored 200 and new 600 give 400.
                    if (rate_S == 0) {
                        rate_S = (int) (file.length() / Math.max(diff, 1));
                    } else {
                        rate_S = ( ((int) (file.length() / Math.max(diff, 1))) + rate_S ) / 2;
                    }
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("rate_S", rate_S);
                    editor.commit();



                    String title = "Uploaded SKY: 100% " + file.getName();
                    Activity_Main.notification2.contentView.setProgressBar(R.id.status_progress, 100, 100, false);
                    Activity_Main.notification2.contentView.setTextViewText(R.id.status_text, title);
                    Activity_Main.nm.notify(value,Activity_Main.notification2);

                }

            }


        };

        // uploadAsync returns at once and the transfer continues after doInBackground ends, so the
        // true returned below does not mean the upload succeeded.
        Activity_Main.SKY_Client.uploadAsync("me/skydrive", file.getName(), file, OverwriteOption.Overwrite, luol, userState);

        return true;
    }

    /**
     * Left empty because every outcome is handled in the upload listener.
     */
    @Override
    protected void onPostExecute(Boolean result) {

    }


    private int computePercentCompleted(int totalBytes, int bytesRemaining) {
        // Truncates toward zero: 1500 of 2000 bytes sent gives 75, and 1999 of 2000 gives 99.95,
        // so 99.
        float percent = (((float) (totalBytes - bytesRemaining)) / ((float) totalBytes)) * 100;
        return (int) percent;
    }

    private void showToast(String msg) {
        Toast error = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        error.show();
    }

}
