/*
 * Uploads one local file to Google Drive as a new file titled with the local name, in one direct
 * request, then records the speed and updates the shared notification. doInBackground lazily
 * builds the Drive service and caches it in Activity_Main.G_DriveService for later tasks, runs the
 * insert, and keeps the created Drive file in f. onPostExecute judges success by f alone, not by
 * the returned Boolean. On success it folds the speed into the "rate_G" preference in the same way
 * as the Dropbox upload.
 */
package com.galmefen.multi.cloud.storage.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.http.json.JsonHttpRequest;
import com.google.api.client.http.json.JsonHttpRequestInitializer;
import com.google.api.client.json.jackson.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.model.File;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Date;
import java.util.Random;

public class Upload_G extends AsyncTask<Void, Long, Boolean> {

    long startTime; // timestamp when the upload starts
    FileContent mediaContent; // file content of the local file
    /**
     * Set only when insert.execute() returns; it stays null on any failure, and that null is what
     * onPostExecute tests.
     */
    File f; // file which is inserted with the insert method
    File body; // used to set the body of the file

    private Context mContext;
    private String mPath;
    private java.io.File mFile;

    public Upload_G(Context context, String dropboxPath,
                     java.io.File file) {
        // We set the context this way so we don't accidentally leak activities
        mContext = context.getApplicationContext();
        mPath = dropboxPath;
        mFile = file;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // The service is cached in a static field, so it is built once and then shared by every
        // later upload task.
        if (Activity_Main.G_DriveService == null) {
            Activity_Main.G_DriveService = getDriveService();
            Log.e("Upload_G", "Main.G_DriveService = null");
        }

        TrafficStats.setThreadStatsTag(0xF02D);

        try {

            mediaContent = new FileContent(URLConnection.guessContentTypeFromName(mFile.getName()), mFile);

            // The MIME type is guessed from the file extension alone and is null for an unknown
            // extension.
            String type = URLConnection.guessContentTypeFromName(mFile.getName());
            InputStreamContent mediaContent = new InputStreamContent(type,
                    new FileInputStream(mFile));
            // The length is given explicitly because a stream cannot report its own size.
            mediaContent.setLength(mFile.length());


            // Only the title is set, so each insert creates a new Drive file rather than replacing
            // one with the same name.
            body = new File();

            body.setTitle(mFile.getName());

            Drive.Files.Insert insert = Activity_Main.G_DriveService.files().insert(body, mediaContent);
            MediaHttpUploader uploader = insert.getMediaHttpUploader();
            uploader.setDirectUploadEnabled(true); // false(default) : resumable media upload


            // The chunk size applies to resumable uploads and is only logged here, since direct
            // upload is enabled above.
            Log.e("uploader.getChunkSize();",""+uploader.getChunkSize());

            startTime = new Date().getTime();
            // Blocks until the whole file is sent in a single request, so no progress updates are
            // published for this upload.
            f = insert.execute();



        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Upload_G", "UPLOAD FAILED");

            // A fresh random id makes the failure text appear as its own notification rather than
            // replacing an earlier one.
            Random rand = new Random();
            int value = rand.nextInt();

            // status bar
            Activity_Main.notification2.contentView.setTextViewText(R.id.status_text, e.toString());
            Activity_Main.nm.notify(value, Activity_Main.notification2);

        }



        // onPostExecute does not read this value; success is decided by f.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (f != null) {
            TrafficStats.clearThreadStatsTag();

            long endTime = new Date().getTime();
            long diff = (endTime - startTime); // diff of time
            Log.e("Upload_G", "TOTAL TIME: "+ diff + "ms File: " + mFile.getName());
            Log.e("Upload_G", "AVERAGE SPEED: "+ (mFile.length() / Math.max(diff, 1)) + "KB/s"); // reports KB/s

            SharedPreferences prefs = Fragment_Main.Shared_Prefs;
            int rate_G = prefs.getInt("rate_G", 0);
            Log.e("rate_G",""+rate_G);
            // Same running average as the other uploads: a stored 0 takes the new sample as is,
            // otherwise (new + stored) / 2, so new 800 and stored 400 give 600.
            if (rate_G == 0) {
                rate_G = (int) (mFile.length() / Math.max(diff, 1));
            } else {
                rate_G = ( ((int) (mFile.length() / Math.max(diff, 1))) + rate_G ) / 2;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("rate_G", rate_G);
            editor.commit();

            Random rand = new Random();
            // Another new id, so the completion notice is posted separately from any failure
            // notices.
            int value = rand.nextInt();

            String title = "Uploaded GoogleDrive: 100% " + mFile;
            Activity_Main.notification2.contentView.setProgressBar(R.id.status_progress, 100, 100, false);
            Activity_Main.notification2.contentView.setTextViewText(R.id.status_text, title);
            Activity_Main.nm.notify(value,Activity_Main.notification2);

        } else {
            Log.e("Upload_G", "UPLOAD FAILED");
        }
    }

    private Drive getDriveService() {
        // Builds a Drive client whose requests are each authorized by the initializer below, which
        // attaches the access token from Constants and turns on pretty-printed responses.
        HttpTransport ht = AndroidHttp.newCompatibleTransport();
        JacksonFactory jf = new JacksonFactory();
        Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod())
                .setAccessToken(Constants.GOOGLE_ACCESS_TOKEN);

        ht.createRequestFactory(credential);
        Drive.Builder b = new Drive.Builder(ht, jf, null);

        b.setJsonHttpRequestInitializer(new JsonHttpRequestInitializer() {
            @Override
            public void initialize(JsonHttpRequest request) throws IOException {
                // The cast relies on every request built by this Drive client being a
                // DriveRequest.
                DriveRequest driveRequest = (DriveRequest) request;
                driveRequest.setPrettyPrint(true);
                // Every Drive request carries the token taken from Constants.GOOGLE_ACCESS_TOKEN.
                driveRequest.setOauthToken(Constants.GOOGLE_ACCESS_TOKEN);
            }
        });

        return b.build();
    }


}
