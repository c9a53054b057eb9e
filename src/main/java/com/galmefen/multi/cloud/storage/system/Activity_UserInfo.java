/*
 * Shows account details and storage use for four cloud services, with a pie chart of each
 * service's used space plus the free space left. onCreate clears the shared size fields in
 * Constants, then starts independent lookups: Dropbox in an AsyncTask, Box through its listener,
 * Google Drive in getDriveInfo, and Skydrive through two chained Live calls. Each successful
 * lookup stores its used and total bytes in Constants, fills its text and bar, and calls
 * calculateAllQuota, which totals whatever has arrived so far and redraws the chart. Answers may
 * therefore come in any order.
 */
package com.galmefen.multi.cloud.storage.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.box.androidlib.Box;
import com.box.androidlib.DAO.User;
import com.box.androidlib.ResponseListeners.GetAccountInfoListener;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.google.api.services.drive.model.About;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_UserInfo extends Activity {
    /**
     * The activity itself, used as the context for each new PieChartView.
     */
    Context mContext = this;
    LinearLayout pane;
    TextView textView;
    TextView userInfoText;
    TextView userInfoText2;
    TextView userInfoText3;
    TextView userInfoText4;
    /**
     * pb0 is the overall bar across all services; pb1 to pb4 follow the size1 to size4 order:
     * Dropbox, Box, Google Drive, Skydrive.
     */
    ProgressBar pb0;
    ProgressBar pb1;
    ProgressBar pb2;
    ProgressBar pb3;
    ProgressBar pb4;
    private String authToken;
    /**
     * Slice inputs in order: the used bytes of the four services, then the free bytes.
     * calculateAllQuota overwrites all five before every drawing, so the starting numbers are
     * never drawn.
     */
    float[] values = { 200, 300, 400, 200, 200 };

    /**
     * Rescales data in place so each entry becomes its share of 360 degrees, and returns the same
     * array. For example, {1, 1, 2} sums to 4 and becomes {90, 90, 180}. With a zero sum, every
     * entry becomes NaN from the float 0/0.
     */
    private float[] calculateData(float[] data) {
		float total = 0;
		for (int i = 0; i < data.length; i++) {
			total += data[i];
		}
		for (int i = 0; i < data.length; i++) {
			data[i] = 360 * (data[i] / total);
		}
		return data;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);
        // These static fields outlive the activity, so they are cleared first; otherwise sizes
        // from an earlier visit would be added into this visit's totals.
        Constants.size4=0;Constants.size3=0;Constants.size2=0;Constants.size1=0;
        Constants.size4total=0;Constants.size3total=0;Constants.size2total=0;Constants.size1total=0;
        pane = (LinearLayout) findViewById(R.id.pane);
        textView = (TextView) findViewById(R.id.totalSize);
        userInfoText = (TextView) findViewById(R.id.userInfoText);
        userInfoText2 = (TextView) findViewById(R.id.userInfoText2);
        userInfoText3 = (TextView) findViewById(R.id.userInfoText3);
        userInfoText4 = (TextView) findViewById(R.id.userInfoText4);
        pb0 = (ProgressBar) findViewById(R.id.ProgressBar0);
        pb1 = (ProgressBar) findViewById(R.id.ProgressBar1);
        pb2 = (ProgressBar) findViewById(R.id.ProgressBar2);
        pb3 = (ProgressBar) findViewById(R.id.ProgressBar3);
        pb4 = (ProgressBar) findViewById(R.id.ProgressBar4);
        // The lookup is a network call, so it runs on the thread pool. A DropboxException leaves
        // the Dropbox sizes at 0, and the other services are still queried.
        new AsyncTask<Void, Void, DropboxAPI.Account>() {
            @Override
            protected DropboxAPI.Account doInBackground(Void... params) {
                try {
                    //Dropbox
                    return Activity_Main.DB_Api.accountInfo();
                } catch (DropboxException e1) {
                    e1.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(DropboxAPI.Account acc) {
                if (acc == null) return;
                StringBuffer sb = new StringBuffer();
                sb.append("---Dropbox account---\n");
                sb.append(acc.displayName + "\n");
                sb.append(acc.uid + "\n");
                sb.append(acc.country + "\n");
                sb.append("Total quota (bytes)" + acc.quota + "\n");
                sb.append("Used quota (bytes)" + acc.quotaNormal + "\n");
                sb.append("Shared quota (bytes)" + acc.quotaShared + "\n");
                sb.append(acc.referralLink + "\n");
                sb.append(acc.toString());
                userInfoText.setText(sb.toString());
                //Quota
                Constants.size1total=acc.quota;
                Constants.size1=acc.quotaNormal;
                pb1.setMax(100);
                // Whole-number percent of the quota used, with the fraction dropped: 999 bytes
                // used of 1000 gives 99.
                pb1.setProgress((int)(acc.quotaNormal*100/acc.quota));
                calculateAllQuota(true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        //BoxNet
        SharedPreferences settings = getSharedPreferences(Constants.ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
		authToken = settings.getString(Constants.PREFS_KEY_AUTH_TOKEN, null);
		// Without a token, the Drive and Skydrive lookups in the else branch are skipped as well;
		// the Dropbox task above has already started.
		if (authToken == null) {
			onNotLoggedIn();
		} else {
			Box box = Box.getInstance(Constants.API_KEY);
			box.getAccountInfo(authToken, new GetAccountInfoListener() {
				@Override
				public void onComplete(final User boxUser, final String status) {
					// Only a success status that comes with a user fills the Box part; statuses
					// other than the three checked here are ignored.
					if (status.equals("get_account_info_ok") && boxUser != null) {
						StringBuffer sb= new StringBuffer();
						sb.append("\n");
						sb.append("---Box account---\n");
						sb.append("Login: ").append(boxUser.getLogin()).append("\n");
						sb.append("E-mail: ").append(boxUser.getEmail()).append("\n");
						sb.append("Space amount: ").append(boxUser.getSpaceAmount()).append("\n");
						sb.append("Space used: ").append(boxUser.getSpaceUsed()).append("\n");
						sb.append("ID: ").append(boxUser.getId()).append("\n");
						sb.append("getAccessId: ").append(boxUser.getAccessId()).append("\n");
						sb.append("getDAOCreated: ").append(boxUser.getDAOCreated()).append("\n");
						sb.append("getDAOUpdated: ").append(boxUser.getDAOUpdated()).append("\n");
						sb.append("getMaxUploadSize: ").append(boxUser.getMaxUploadSize()).append("\n");
						userInfoText2.setText(sb.toString());
						
						//Quota
				        Constants.size2total=(boxUser.getSpaceAmount());
						Constants.size2=(boxUser.getSpaceUsed());
						pb2.setMax(100);
						pb2.setProgress((int)(boxUser.getSpaceUsed()*100/boxUser.getSpaceAmount()));
						calculateAllQuota(true);
					} 
					else if (status.equals("not_logged_in")) {
						onNotLoggedIn();
					}
					else if (status.equals("application_restricted")) {
						Toast.makeText(getApplicationContext(), "Please check your API key.", Toast.LENGTH_SHORT).show();
						// Need to assign your own Box API key to run this sample. This is just a reminder if you haven't
						// done that yet.
						finish();
					}
				}

				// An I/O failure is ignored, so the Box text, bar and sizes keep their cleared
				// values.
				@Override
				public void onIOException(final IOException e) {
				}
			});
			//Google Drive
			if (Activity_Main.G_DriveService==null) {
				// Builds the shared Drive service only when none exists yet, so getDriveInfo has
				// one to call.
				Activity_Main.G_DriveService = Util.getDriveService();
				Log.e("driveService", "null");
			}
			// Get account info
			getDriveInfo task = new getDriveInfo();
			// The "getDriveFiles" argument reaches doInBackground as params, which it does not
			// read.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"getDriveFiles");
			//Microsoft LiveSDK(Skydrive)
			LiveConnectClient SKY_mClient = Activity_Main.SKY_App.getConnectClient();
			// A logged-out Skydrive has no client: its part stays at 0.
			if (SKY_mClient == null) return;
			// The profile is fetched first and the quota second: the quota request is only made
			// inside a successful profile answer. A result carrying an "error" object is shown as
			// "code: message" in a toast rather than thrown.
			SKY_mClient.getAsync("me", new LiveOperationListener() {
	            public void onError(LiveOperationException exception, LiveOperation operation) {
	                showToast(exception.getMessage(), Toast.LENGTH_SHORT);
	            }

	            public void onComplete(LiveOperation operation) {
	                JSONObject result = operation.getResult();
	                if (result.has("error")) {
	                    JSONObject error = result.optJSONObject("error");
	                    String code = error.optString("code");
	                    String message = error.optString("message");
	                    showToast(code + ": " + message, Toast.LENGTH_SHORT);
	                } else {
	                    new com.microsoft.live.sample.identity.User(result);
	                    userInfoText4.setText("\n---Skydrive account---");
	                    userInfoText4.append("\n"+result.toString());
	                    
	                    SKY_mClient.getAsync("me/skydrive/quota", new LiveOperationListener() {
	    	            public void onError(LiveOperationException exception, LiveOperation operation) {
	    	                showToast(exception.getMessage(), Toast.LENGTH_SHORT);
	    	            }
	
	    	            public void onComplete(LiveOperation operation) {
	    	                JSONObject result = operation.getResult();
	    	                if (result.has("error")) {
	    	                    JSONObject error = result.optJSONObject("error");
	    	                    String code = error.optString("code");
	    	                    String message = error.optString("message");
	    	                    showToast(code + ": " + message, Toast.LENGTH_SHORT);
	    	                } else {
	    	                	userInfoText4.append("\n"+result.toString());
	    	                	try {
	    	                		Constants.size4total=(result.getLong("quota"));
	    	    					// Used space is quota minus available: a quota of 7000 with
	    	    					// 5000 available stores 2000.
	    	    					Constants.size4=(result.getLong("quota")-result.getLong("available"));
	    	    					pb4.setMax(100);
	    							// The same numbers as a percent: 2000 * 100 / 7000 gives 28,
	    							// with the fraction dropped.
	    							pb4.setProgress((int)((result.getLong("quota")-result.getLong("available"))*100/result.getLong("quota")));
	    						} catch (JSONException e) {
	    							// If "available" is missing, size4total is already set but
	    							// size4 is not, and calculateAllQuota below still runs with
	    							// that partial state.
	    							e.printStackTrace();
	    						}
	    	                	calculateAllQuota(true);
	    	                }
	    	            }
	    	        });
	                }
	            }
	        });
	        
		}// End else BoxNet
        
    }// End onCreate
    

    /**
     * Sends the user to the main screen (Activity_Main) and finishes this activity, so Back does
     * not return here.
     */
    private void onNotLoggedIn() {
		Toast.makeText(getApplicationContext(), "You are not logged in.", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, Activity_Main.class);
		startActivity(intent);
		finish();
	}
    
    /**
     * Totals the four used and four total sizes, then updates the label, the overall bar and the
     * chart. Sizes are shown in whole GiB by dividing by 1024 three times, so 1,610,612,736 bytes
     * (1.5 GiB) prints as 1. values is refilled and turned into degrees. A new PieChartView is
     * then added, replacing the old one when again is true; every call in this class passes true.
     */
    private void calculateAllQuota(boolean again) {
    	long totalSizeUsed = Constants.size1+Constants.size2+Constants.size3+Constants.size4;
		long totalSize = Constants.size1total+Constants.size2total+Constants.size3total+Constants.size4total;
		textView.setText("Total Size : "+(totalSizeUsed/1024/1024/1024)+"/"+(String.valueOf(totalSize/1024/1024/1024))+"GB");
		pb0.setMax(100);
		pb0.setProgress((int)(totalSizeUsed*100/Math.max(totalSize, 1))); // 0 before any total arrives
		
		values[0]=Constants.size1;
		values[1]=Constants.size2;
		values[2]=Constants.size3;
		values[3]=Constants.size4;
		// The fifth slice is the free space across all services: totals of 5000 with 2000 used
		// leave 3000.
		values[4]=totalSize-totalSizeUsed;
		values = calculateData(values);
		if (again) pane.removeAllViews();
		pane.addView(new PieChartView(mContext, values));
	}
    
    /**
     * Draws the slices one after another, clockwise from the top, inside a fixed square from 10 to
     * 200 pixels, colouring slice i with COLORS[i]. COLORS has five entries, so values may hold at
     * most five. The constructor copies the degrees, so later changes to the caller's array do not
     * alter a chart already built.
     */
    public class PieChartView extends View {

		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private int[] COLORS = { 0xFFFF0000, 0xFF0000FF, 0xFFFFFF00, 0xFF00FF00,0xFF888888 };
		RectF rectf = new RectF(10, 10, 200, 200); // Image

		float temp = -90;

		private float[] value_degree;

		public PieChartView(Context context, float[] values) {
			super(context);
			value_degree = new float[values.length];
			for (int i = 0; i < values.length; i++) {
				value_degree[i] = values[i];
			}
			paint.setStyle(Paint.Style.FILL);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			temp = -90; // each draw starts again at the top
			for (int i = 0; i < value_degree.length; i++) {
				if (i == 0) {
					paint.setColor(COLORS[i]);
					canvas.drawArc(rectf, temp, value_degree[i], true, paint);
				} else {
					// Each start angle moves by the previous sweep cut to whole degrees: after a
					// first slice of 90.6, the second starts at 0, not 0.6.
					temp += (int) value_degree[i - 1];
					paint.setColor(COLORS[i]);
					canvas.drawArc(rectf, temp, value_degree[i], true, paint);
				}
			}
		}
	}
    
    private void showToast(String msg, int len){
    	Toast t= Toast.makeText(getApplicationContext(),msg, len);
    	t.show();
    }
    //===============================================================
    //======= AsyncTask class to get Google Drive account info ======
    //===============================================================
    private class getDriveInfo extends AsyncTask<String, Void, StringBuffer> {
		
		/**
		 * Stays null when the request fails; onPostExecute uses that to skip the bar and the
		 * chart.
		 */
		About about;
		/**
		 * Filled on the background thread and read by onPostExecute through this field; the result
		 * parameter refers to the same object.
		 */
		StringBuffer sb= new StringBuffer();
		@Override
		protected StringBuffer doInBackground(String... params) {
			try {
				// Fetch user info
				about = Activity_Main.G_DriveService.about().get().execute();
				sb.append("---Google Drive account---"+" "+about.getName());
				sb.append("\nCurrent user name: "+about.getName());
				sb.append("\nRoot folder ID: "+about.getRootFolderId());
				sb.append("\nTotal quota (bytes): "+about.getQuotaBytesTotal());
				sb.append("\nUsed quota (bytes): "+about.getQuotaBytesUsed());
				// Written on the background thread, then read by calculateAllQuota once
				// onPostExecute runs on the main thread.
				Constants.size3total=(about.getQuotaBytesTotal());
				Constants.size3=(about.getQuotaBytesUsed());
			} catch (IOException e) {
				// execute() throws before anything is appended, so sb stays empty and about stays
				// null.
				e.printStackTrace();
			}
			return sb;
		}

		@Override
		protected void onPostExecute(StringBuffer result) {
			// Runs before the null check, so a failed lookup leaves the Drive text empty.
			userInfoText3.setText(sb.toString());
			// A Drive that did not answer leaves its part at 0.
			if (about == null) return;
			pb3.setMax(100);
			pb3.setProgress((int)(about.getQuotaBytesUsed()*100/about.getQuotaBytesTotal()));
			calculateAllQuota(true);
		}
	}
}
