/*
 * Connects up to four cloud storage accounts (Dropbox, Box, Google Drive, SkyDrive), reads each
 * one's quota, and shows it as per-service progress bars, a combined total line and a pie chart.
 * onStart binds the views and builds the Dropbox and Live clients. onResume then restores or
 * finishes each login and starts a quota fetch, whose callback writes the shared Constants size
 * fields and calls calculateAllQuota to redraw. ConnectedClouds counts successful logins, and the
 * activity's busy indicator is hidden once it reaches 4. The static login flags drive whether the
 * add-account dialog logs a service in or out, and a menu item uploads a generated test file to
 * all four services.
 */
package com.galmefen.multi.cloud.storage.system;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.box.androidlib.Box;
import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.DAO.User;
import com.box.androidlib.ResponseListeners.FileUploadListener;
import com.box.androidlib.ResponseListeners.GetAccountInfoListener;
import com.box.androidlib.ResponseListeners.GetAccountTreeListener;
import com.box.androidlib.ResponseListeners.LogoutListener;
import com.box.androidlib.activities.BoxAuthentication;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.TokenPair;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.GoogleUrl;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.drive.model.About;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.LiveStatus;
import com.microsoft.live.sample.Config;
import com.microsoft.live.sample.LiveSdkSampleApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Main extends Fragment {

	/**
	 * Set in onStart from isNetworkAvailable, so it holds whether a connected network existed when
	 * the fragment last started.
	 */
	boolean connectivity = false;
	/**
	 * Per-service guards that onResume checks so a login or quota fetch already started is not
	 * started again; logout and refresh clear them so the next onResume tries once more.
	 */
	private boolean bStarted, gStarted, sStarted, dbStarted;

	private LinearLayout pane;
	/**
	 * pb0 shows combined usage; pb1 to pb4 show Dropbox, Box, Google Drive and SkyDrive in that
	 * order, each as a 0 to 100 percentage.
	 */
	private ProgressBar pb0, pb1, pb2, pb3, pb4;
	/**
	 * Mirror the login flags for Dropbox, Box, Google Drive and SkyDrive; only the matching
	 * set*LoggedIn helper changes each one.
	 */
	private CheckBox cb1, cb2, cb3, cb4;
	private TextView textview;

	private ImageView refresh, add;

	/**
	 * Pie slice input; calculateAllQuota overwrites it with the used bytes of each service plus
	 * the free space, then converts it in place to degrees.
	 */
	float[] values = { 200, 300, 400, 200, 200 };
	/**
	 * Request codes passed to startActivityForResult and told apart again in onActivityResult.
	 */
	private final int CHOOSE_ACCOUNT_GOOGLE = 0;
	private final int REQUEST_TOKEN_GOOGLE = 1;
	private final int AUTH_REQUEST_CODE_BOX = 2;
	private final int REQUEST_TOKEN_SKYDRIVE = 3;

	/**
	 * Static login state read by addCloudAccountDialog to choose between logging a service in or
	 * out; written through the set*LoggedIn helpers.
	 */
	public static boolean dbLoggedIn;
	public static boolean bLoggedIn;
	public static boolean gLoggedIn;
	public static boolean sLoggedIn;
	
	/**
	 * The "prefs" file, opened in onCreateView; it holds the stored tokens, the Box folder id,
	 * measured rates, computed ratios and the Google Drive status flag.
	 */
	public static SharedPreferences Shared_Prefs;

	// number of connected cloud services; the progress indicator is hidden when all 4 are connected
	private int ConnectedClouds = 0;

	/**
	 * Zeroes every used and total size before the layout is inflated, so a service that never
	 * reports a quota adds 0 to the sums in calculateAllQuota.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Shared_Prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		Constants.size4 = 0;
		Constants.size3 = 0;
		Constants.size2 = 0;
		Constants.size1 = 0;
		Constants.size4total = 0;
		Constants.size3total = 0;
		Constants.size2total = 0;
		Constants.size1total = 0;

		return inflater.inflate(R.layout.activity_main, container, false);
	}

	/**
	 * Returns true only when an active network is connected; a mobile connection still returns
	 * true but shows a cost warning, and no network shows a toast and returns false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnected()) {
			// getActiveNetworkInfo returns null when there is no network, and the null check just
			// above runs before isConnected is called.
			int type = networkInfo.getType();
			if (type == ConnectivityManager.TYPE_MOBILE) {
				showToast("Mobile data can be expensive, Wi-Fi recommended", Toast.LENGTH_SHORT);
			}
			return true;
		} else {
			showToast("No network connectivity", Toast.LENGTH_SHORT);
		}
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();

		Log.e("Fragment_Main", "onStart");

		/*** Allow Network on Main Thread ***/
		if (Build.VERSION.SDK_INT > 9) {
			Log.e("StrictMode", "SDK Build Version > 9");
			// A permitAll policy lifts StrictMode's checks on the main thread, so blocking calls
			// such as the token revoke request in glogOut can run on it without being refused.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		/*** Allow Network on Main Thread ***/

		connectivity = isNetworkAvailable();

		// Views are looked up here instead of in onCreateView because getView() returns the
		// inflated layout only after onCreateView has returned, which holds by onStart.
		textview = (TextView) this.getView().findViewById(R.id.textView1);

		cb1 = (CheckBox) this.getView().findViewById(R.id.checkBox1);
		cb2 = (CheckBox) this.getView().findViewById(R.id.checkBox2);
		cb3 = (CheckBox) this.getView().findViewById(R.id.checkBox3);
		cb4 = (CheckBox) this.getView().findViewById(R.id.checkBox4);
		pb0 = (ProgressBar) this.getView().findViewById(R.id.progressBar0);
		pb1 = (ProgressBar) this.getView().findViewById(R.id.progressBar1);
		pb2 = (ProgressBar) this.getView().findViewById(R.id.progressBar2);
		pb3 = (ProgressBar) this.getView().findViewById(R.id.progressBar3);
		pb4 = (ProgressBar) this.getView().findViewById(R.id.progressBar4);

		pane = (LinearLayout) this.getView().findViewById(R.id.pane);
		add = (ImageView) this.getView().findViewById(R.id.imageView1);
		refresh = (ImageView) this.getView().findViewById(R.id.imageView2);
		add.setOnClickListener(new AddClickListener());
		refresh.setOnClickListener(new RefreshClickListener());

		this.setHasOptionsMenu(true);

		// Dropbox session; authentication is completed in onResume
		AndroidAuthSession session = Util.buildSession(Shared_Prefs);
		// The session is rebuilt from what is stored in Shared_Prefs; onResume then asks it
		// whether it is already linked or whether authentication has just finished.
		Activity_Main.DB_Api = new DropboxAPI < AndroidAuthSession > (session);

		Activity_Main.SKY_App = (LiveSdkSampleApplication) this.getActivity().getApplication();
		// A fresh Live auth client is made on every start; SKY_init in onResume and the dialog's
		// SkyDrive entry both rely on it being set here first.
		Activity_Main.SKY_AuthClient = new LiveAuthClient(Activity_Main.SKY_App, "YOUR_LIVE_CLIENT_ID");
		
		
		// Ratios are recomputed from the stored rates on every start, before any new measurement
		// this session.
		getRatio();
	}

    /**
     * Blends each service's stored upload rate with its download rate, giving download twice the
     * weight, then stores each service's share of the total in tenths. Example: upload 300 and
     * download 600 give (300 + 1200) / 3 = 500.
     */
    private void getRatio() {
		// A rate of 0 is what an unset key returns, so a service never measured contributes 0 to
		// the total.
		int rate_DB = Shared_Prefs.getInt("rate_DB", 0);
		int rate_B = Shared_Prefs.getInt("rate_B", 0);
		int rate_G = Shared_Prefs.getInt("rate_G", 0);
		int rate_S = Shared_Prefs.getInt("rate_S", 0);
		Log.e("rate_UL", ""+rate_DB + "KB/s " + rate_B + "KB/s " + rate_G + "KB/s " + rate_S + "KB/s TOTAL: " + (rate_DB+rate_B+rate_G+rate_S) + "KB/s");
		
		int rate_DB2 = Shared_Prefs.getInt("rate_DB2", 0);
		int rate_B2 = Shared_Prefs.getInt("rate_B2", 0);
		int rate_G2 = Shared_Prefs.getInt("rate_G2", 0);
		int rate_S2 = Shared_Prefs.getInt("rate_S2", 0);
		Log.e("rate_DL", ""+rate_DB2 + "KB/s " + rate_B2 + "KB/s " + rate_G2 + "KB/s " + rate_S2 + "KB/s TOTAL: " + (rate_DB2+rate_B2+rate_G2+rate_S2) + "KB/s");
		
		
		// The 1 and 2 weights divided by 3 give upload one third and download two thirds of the
		// blended rate.
		double rateDB = (1*rate_DB + 2*rate_DB2)/3.0;
		rateDB = roundTwoDecimals(rateDB);
		double rateB = (1*rate_B + 2*rate_B2)/3.0;
		rateB = roundTwoDecimals(rateB);
		double rateG = (1*rate_G + 2*rate_G2)/3.0;
		rateG = roundTwoDecimals(rateG);
		double rateS = (1*rate_S + 2*rate_S2)/3.0;
		rateS = roundTwoDecimals(rateS);
		Log.e("rate_BOTH", ""+rateDB + "KB/s " + rateB + "KB/s " + rateG + "KB/s " + rateS + "KB/s TOTAL: " + (rateDB+rateB+rateG+rateS) + "KB/s");
		
		// ratio
		double total = rateDB+rateB+rateG+rateS;
		// round(100*rate/total/10) is the share in tenths. Example: blended rates 500, 250, 150,
		// 100 (total 1000) give 5, 3, 2, 1, so rounding can make the four ratios sum to something
		// other than 10. With no stored rates the total is 0, each quotient is NaN, and Math.round
		// turns NaN into 0, so every ratio becomes 0.
		float ratioDB = Math.round(100*rateDB/total/10);
		float ratioB = Math.round(100*rateB/total/10);
		float ratioG = Math.round(100*rateG/total/10);
		float ratioS = Math.round(100*rateS/total/10);
		Log.e("ratio", ""+ratioDB + " " + ratioB + " " + ratioG + " " + ratioS + " TOTAL: " + (ratioDB+ratioB+ratioG+ratioS));
		
		// The ratios are stored as floats under ratioDB, ratioB, ratioG and ratioS, and commit
		// writes them synchronously.
		Editor editor = Shared_Prefs.edit();
		editor.putFloat("ratioDB", ratioDB);
		editor.putFloat("ratioB", ratioB);
		editor.putFloat("ratioG", ratioG);
		editor.putFloat("ratioS", ratioS);
		editor.commit();
		
	}
    
    /**
     * Puts every stored rate and ratio back to 0, the same state getRatio reads as no measurement.
     */
    private void resetRatio() {
		Editor editor = Shared_Prefs.edit();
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
		editor.commit();
		
	}

	/**
	 * Item ids 1 to 4 are the values matched by the switch in onOptionsItemSelected.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
		menu.add(0, 1, 1, "Add Account").setIcon(R.drawable.add);
		menu.add(0, 2, 2, "Settings").setIcon(R.drawable.pref);
		menu.add(0, 3, 3, "Refresh").setIcon(R.drawable.refresh);
		menu.add(0, 4, 4, "UL Test").setIcon(R.drawable.up_48);
		menuinflater.inflate(R.menu.empty_menu, menu);
	}

	/**
	 * Id 4 writes a test file and starts one upload per service at once; the other ids open the
	 * account dialog, open the settings screen, or refresh.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1 :
				Dialog addCloudAccountDialog = addCloudAccountDialog();
				addCloudAccountDialog.show();
				break;
			case 2 :
				Intent intentPref = new Intent(this.getActivity(), Activity_Preference.class);
				startActivity(intentPref);
				break;
			case 3 :
				refresh();
				break;
			case 4 :
				// The file is sized 10 * 1024 * 1024 = 10485760 bytes by createDummyFile, which
				// must run before the File object below is used.
				int size = 10; // MB
				createDummyFile(size);
				File f = new File(Constants.LocalPath, "testfile.bin");
			    // Box
				Box box = Box.getInstance("YOUR_BOX_API_KEY");
				// A stored id of 0 means the Box target folder has not been looked up yet, so the
				// upload first lists the root folder to find it.
				Constants.BOX_FOLDER_ID = Shared_Prefs.getLong("BOX_folderId", 0l);
				if (Constants.BOX_FOLDER_ID == 0l) {
					Log.e("Upload_Box_Main", "BOX_FOLDER_ID is 0l, do UploadBoxAfterGetId");
					UploadBoxAfterGetId(box, f, 0); // 0 is root folder
				} else {
					Upload_BOX_Main(box, f, Constants.BOX_FOLDER_ID);
				}
			    // DropBox
				Upload_DB ul_DB = new Upload_DB(this.getActivity(), Activity_Main.DB_Api, "", f);
				// executeOnExecutor with the thread pool lets the three upload tasks run side by
				// side instead of queuing one after another.
				ul_DB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			    // G
				Upload_G ul_G = new Upload_G(this.getActivity(), "", f);
				ul_G.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			    // Sky
				Upload_SKY ul_SKY = new Upload_SKY(this.getActivity(), f);
				ul_SKY.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
				break;
			default :
				break;
		}

		// The superclass result is returned for every id, handled or not.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Streams the file to the given Box folder and, once it completes, turns elapsed time into a
	 * rate and folds it into the stored rate_B. The rate is bytes per millisecond, read as KB/s:
	 * 10485760 bytes in 20000 ms gives 524.
	 */
	private void Upload_BOX_Main(Box box, final File f, final long folderId) {
		final long box_ul_startTime = new Date().getTime();
		final String filename = f.getName();
		// The length is cast to int, so the rate below uses integer division.
		final int size = (int) f.length();
		
		InputStream isFromFirstData = null;
		try {
			isFromFirstData = new FileInputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		// The upload result comes back in the listener, so this method returns before the upload
		// has finished.
		box.upload(Activity_Main.BOX_AuthToken, "upload", isFromFirstData, filename, folderId, new FileUploadListener() {

			@Override
			public void onComplete(BoxFile boxFile, String status) {
				if (status.equals("upload_ok")) {
					showToast("Upload_BOX_Main succesful, file: " + filename + " to BOX_id: " + folderId, Toast.LENGTH_SHORT);
				} else if (status.equals("upload_cancelled")) {
					showToast("Upload_BOX_Main cancelled.", Toast.LENGTH_SHORT);
				} else {
					showToast("Upload_BOX_Main failed - " + status, Toast.LENGTH_SHORT);
				}
				
				// The timing and rate update run for every status, including cancelled and failed
				// uploads.
				final long box_ul_endTime = new Date().getTime();
				final long diff = box_ul_endTime - box_ul_startTime;
				Log.e("Upload_BOX_Main", "TOTAL TIME: " + diff + "ms File: " + filename);
				// Math.max(diff, 1) keeps the divisor at least 1 ms, so an instant completion
				// cannot divide by zero.
				Log.e("Upload_BOX_Main", "AVERAGE SPEED: " + (size/Math.max(diff, 1)) + "KB/s");
				int rate_B = Shared_Prefs.getInt("rate_B", 0);
				Log.e("rate_B", ""+rate_B);
				// 0 means no earlier measurement, so the first rate is stored as is; later ones
				// average with the stored value. Example: stored 400 and new 524 give (524 + 400)
				// / 2 = 462.
				if (rate_B==0) {
					rate_B = (int)(size/Math.max(diff, 1));
				} else {
					rate_B = ((int)(size/Math.max(diff, 1)) + rate_B)/2;
				}
				Editor editor = Shared_Prefs.edit();
				editor.putInt("rate_B", rate_B);
				editor.commit();
			}

			@Override
			public void onIOException(IOException e) {
				e.printStackTrace();
				showToast("Upload_BOX_Main failed - " + e.getMessage(), Toast.LENGTH_SHORT);
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				e.printStackTrace();
				showToast("Upload_BOX_Main failed - " + e.getMessage(), Toast.LENGTH_SHORT);
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				e.printStackTrace();
				showToast("Upload_BOX_Main failed - " + e.getMessage(), Toast.LENGTH_SHORT);
			}

			@Override
			public void onProgress(long bytesUploaded) {
				Log.e("Upload_BOX_Main", bytesUploaded+" "+filename);
			}

		});
	}

	/**
	 * Lists one level of the given Box folder, saves the id of the first subfolder named "multi"
	 * (any case), and uploads there. When no such folder exists it uploads to root without saving
	 * anything, so the next upload repeats the lookup.
	 */
	private void UploadBoxAfterGetId(final Box box, final File f, long folderId) {
		box.getAccountTree(Activity_Main.BOX_AuthToken, folderId, new String[] {"onelevel"}, new GetAccountTreeListener() {

			@Override
			public void onIOException(IOException e) {
				showToast("Failed to get tree - " + e.getMessage(), Toast.LENGTH_LONG);
			}

			@Override
			public void onComplete(BoxFolder boxFolder, String status) {
				// Any status other than listing_ok only shows a toast, and no upload is started.
				if (status.equals("listing_ok")) {
					boolean found = false;
					for (BoxFolder folder : boxFolder.getFoldersInFolder()) {

						TreeListItem item = new TreeListItem();
						item.name = folder.getFolderName();
						item.id = folder.getId();
						// Only the first matching folder is used; break ends the loop so no second
						// upload starts.
						if (item.name.equalsIgnoreCase("multi")) {
							// save this folder Id
							Editor editor = Shared_Prefs.edit();
							editor.putLong("BOX_folderId",  item.id);
							editor.commit();
							Constants.BOX_FOLDER_ID = item.id;
							found = true;
							Upload_BOX_Main(box, f, item.id);
							break;
						}
					}
					if (!found) {
						Upload_BOX_Main(box, f, 0);	
					}
				} else {
					showToast("getBoxFiles error", Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * Builds the account dialog. Each of the four entries toggles its service, logging out and
	 * decrementing ConnectedClouds when the service is logged in, and otherwise starting that
	 * service's login flow.
	 */
	public Dialog addCloudAccountDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		builder.setTitle("Add Cloud Storage Accounts");

		// The array order fixes the click index: 0 Dropbox, 1 Box, 2 Google Drive, 3 SkyDrive,
		// matching the switch below.
		final Item[] items = { new Item("Dropbox", R.drawable.dropbox), new Item("Box", R.drawable.box), new Item("Google Drive", R.drawable.google_drive), new Item("Sky Drive", R.drawable.skydrive) };

		// The stock select_dialog_item row only shows text, so getView adds each item's icon to
		// the left of its label.
		ListAdapter adapter = new ArrayAdapter < Item >(this.getActivity(), android.R.layout.select_dialog_item, android.R.id.text1, items) {
			public View getView(int position, View convertView, ViewGroup parent) {
				// Use super class to create the View
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				// Put the image on the TextView
				tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);

				// Add margin between image and text (support various screen densities)
				int dp5 = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
				// Converts 5 dp to pixels with rounding; at density 2.0, 5 * 2.0 + 0.5 = 10.5,
				// which the cast truncates to 10.
				tv.setCompoundDrawablePadding(dp5);
				return v;
			}
		};

		// The click listener gets the row position, which is the index into items.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				switch (item) {
					case 0 : {
						// Clearing dbStarted lets the next onResume check the session again after
						// a later login.
						if (dbLoggedIn) {
							dblogOut();
							ConnectedClouds -= 1;
							dbStarted = false;
							break;
						}
						// Authentication continues outside this fragment; onResume finishes it
						// when session.authenticationSuccessful() reports success.
						Activity_Main.DB_Api.getSession().startAuthentication(Fragment_Main.this.getActivity());
						break;
					}
					case 1 : {
						if (bLoggedIn) {
							blogOut();
							ConnectedClouds -= 1;
							bStarted = false;
							// The saved Box folder id is reset to 0 so that the next account looks
							// up its own "multi" folder before uploading.
							Editor editor = Shared_Prefs.edit();
							editor.putLong("BOX_folderId", 0);
							editor.commit();
							break;
						}
						Intent intent = new Intent(getActivity(), BoxAuthentication.class);
						intent.putExtra("API_KEY", "YOUR_BOX_API_KEY");
						// The token comes back in onActivityResult and is saved there; onResume
						// then uses it because bStarted is false.
						startActivityForResult(intent, AUTH_REQUEST_CODE_BOX);
						break;
					}
					case 2 : {
						if (gLoggedIn) {
							glogOut();
							gStarted = false;
							ConnectedClouds -= 1;
							break;
						}
						// The chosen account arrives in onActivityResult under
						// CHOOSE_ACCOUNT_GOOGLE, which starts the token fetch; setting gStarted
						// keeps onResume from opening the picker a second time.
						Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
						startActivityForResult(intent, CHOOSE_ACCOUNT_GOOGLE);
						gStarted = true;
						break;
					}
					case 3 : {
						if (sLoggedIn) {
							slogOut();
							ConnectedClouds -= 1;
							sStarted = false;
							break;
						}
						// sStarted is set before login so that onResume does not also run
						// SKY_init. This case has no break of its own and falls through to
						// default, which only breaks.
						sStarted = true;
						// On CONNECTED the session and client are stored on the shared application
						// object before getSkyInfo reads the client back.
						Activity_Main.SKY_AuthClient.login(getActivity(), Arrays.asList(Config.SCOPES), new LiveAuthListener() {
							@Override
							public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
								if (status == LiveStatus.CONNECTED) {
									Activity_Main.SKY_App.setSession(session);
									Activity_Main.SKY_App.setConnectClient(new LiveConnectClient(session));
									ssetLoggedIn(true);
									ConnectedClouds += 1; // +1 for Sky
									Log.e("addCloudAccountDialog", "SKY ConnectedClouds: " + ConnectedClouds);
									getSkyInfo();
								} else {
									showToast("Skydrive login problem: " + status, Toast.LENGTH_SHORT);
								}
							}

							@Override
							public void onAuthError(LiveAuthException exception, Object userState) {
								exception.printStackTrace();
								showToast(exception.getMessage(), Toast.LENGTH_SHORT);
							}
						});
					}
					default : {
						break;
					}
				}
			}
		});

		return builder.create();
	}

	/**
	 * Dialog row model; toString supplies the label ArrayAdapter writes into text1, and icon is
	 * the drawable added by getView.
	 */
	class Item {
		public final String text;
		public final int icon;

		public Item(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Restores or completes each login that is not yet started, then starts its quota fetch. It
	 * also runs after each external login screen returns, which is what finishes the Dropbox and
	 * Box flows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.e("Fragment_Main", "onResume");
		
		// Logging in to the cloud services and find quota
		if (!dbStarted) {
			Log.e("started1", dbStarted + "");
			// Three cases: a session already linked from stored keys, a login that has just
			// returned successfully, or neither, which marks Dropbox logged out.
			AndroidAuthSession session = Activity_Main.DB_Api.getSession();
			if (session.isLinked()) {
				dbsetLoggedIn(true);
				ConnectedClouds += 1;
				Log.e("", "resume db isLinked" + ConnectedClouds);
				getDropboxInfo getDropboxInfo = new getDropboxInfo();
				getDropboxInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getDropboxInfo");
				dbStarted = true;
			} else if (session.authenticationSuccessful()) {
				// finishAuthentication turns the returned result into an access token pair, which
				// is stored so that Util.buildSession can link the session on a later start.
				try {
					session.finishAuthentication();
					TokenPair tokens = session.getAccessTokenPair();
					dbstoreKeys(tokens.key, tokens.secret);
					dbsetLoggedIn(true);
					ConnectedClouds += 1;
					Log.e("", "resume db authen" + ConnectedClouds);
					dbStarted = true;
					getDropboxInfo getDropboxInfo = new getDropboxInfo();
					getDropboxInfo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getDropboxInfo");
				} catch (IllegalStateException e) {
					showToast("Dropbox authentication error: " + e.getLocalizedMessage(), Toast.LENGTH_SHORT);
					Log.e("Dropbox Error", "Error authenticating", e);
				}
			} else {
				dbsetLoggedIn(false);
			}
		}

		if (!bStarted) {
			Log.e("started2", bStarted + "");
			// onActivityResult is delivered before onResume, so a token saved there for Box is
			// found here. ConnectedClouds for Box is raised only in getBoxInfo's success callback.
			Activity_Main.BOX_AuthToken = Shared_Prefs.getString("AUTH_TOKEN", null);
			if (Activity_Main.BOX_AuthToken == null) {
				bsetLoggedIn(false);
			} else {
				bStarted = true;
				getBoxInfo();
			}
		}
		
		// GoogleDriveStatus is written by gsetLoggedIn, so only a Drive login that was in place
		// before reopens the account picker on resume.
		boolean GoogleDriveStatus = Shared_Prefs.getBoolean("GoogleDriveStatus", false);
		if (!gStarted && GoogleDriveStatus) {
			Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
			startActivityForResult(intent, CHOOSE_ACCOUNT_GOOGLE);
			gStarted = true;
		}

		// Runs a silent SkyDrive login each time sStarted is clear; the dialog's SkyDrive entry
		// sets the flag itself.
		if (!sStarted) {
			Log.e("started4", sStarted + "");
			SKY_init();
			sStarted = true;
		}

	}

	/**
	 * Fetches a Drive token off the main thread. On the UI thread it stores the token, builds the
	 * Drive service and, when the service is not null, marks Drive logged in and starts the quota
	 * fetch.
	 */
	private void G_getAndUseAuthTokenInAsyncTask(Account account) {
		AsyncTask < Account, String, String > task = new AsyncTask < Account, String, String >() {
			@Override
			protected String doInBackground(Account... params) {
				// A null account is only logged; G_getAccessToken would then throw on
				// account.name, which its catch turns into a null token.
				if (params[0] == null) {
					Log.e("doInBackground", "params[0] == null");
				}
				return G_getAccessToken(params[0]);
			}

			// A null result means no token, so the login state and the connection count stay
			// unchanged.
			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					Constants.GOOGLE_ACCESS_TOKEN = result;
					Log.e("G_getAndUseAuthTokenInAsyncTask", "LoggedIn");
					
					Editor editor = Shared_Prefs.edit();
					editor.putString("GOOGLE_ACCOUNT_NAME",  Constants.GOOGLE_ACCESS_TOKEN);
					editor.commit();
					
					// Login counts only when Util.getDriveService returns a service.
					Activity_Main.G_DriveService = Util.getDriveService();
					if (Activity_Main.G_DriveService != null) {
						gsetLoggedIn(true);
						ConnectedClouds += 1;
						Log.e("G_getAndUseAuthTokenInAsyncTask", "ConnectedClouds: " + ConnectedClouds);
						getDriveInfo t = new getDriveInfo();
						t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getDriveInfo");
					}
				}
			}
		};
		task.execute(account);
	}

	/**
	 * Asks GoogleAuthUtil for a token with the Drive OAuth2 scope and returns null on any failure.
	 * When the user must grant consent, the consent screen is launched and its result returns as
	 * REQUEST_TOKEN_GOOGLE.
	 */
	private String G_getAccessToken(Account account) {
		String token = null;
		try {
			token = GoogleAuthUtil.getToken(getActivity(), account.name, "oauth2:https://www.googleapis.com/auth/drive");
		} catch (UserRecoverableAuthException e) {
			// The token stays null in this case, so the task that called this method does nothing
			// further.
			startActivityForResult(e.getIntent(), REQUEST_TOKEN_GOOGLE);
			Log.e("G_getAccessToken", "getActivity().startActivityForResult");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return token;
	}

	/**
	 * Sends each returned result to its service. The Google branches retry the token fetch for the
	 * chosen account name, Box saves its token on result code 1, and SkyDrive only updates state.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == CHOOSE_ACCOUNT_GOOGLE && resultCode == Activity.RESULT_OK) {
			Log.e("onActivityResult", "CHOOSE_ACCOUNT_GOOGLE");
			GoogleAccountManager accountManager = new GoogleAccountManager(getActivity());
			G_getAndUseAuthTokenInAsyncTask(accountManager.getAccountByName(intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)));
		} else if (requestCode == REQUEST_TOKEN_GOOGLE && resultCode == Activity.RESULT_OK) {
			Log.e("onActivityResult", "REQUEST_TOKEN_GOOGLE");
			// This field temporarily holds the account name from the extra; a successful token
			// fetch in the task overwrites it with the token.
			Constants.GOOGLE_ACCESS_TOKEN = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
			Editor editor = Shared_Prefs.edit();
			editor.putString("GOOGLE_ACCOUNT_NAME",  Constants.GOOGLE_ACCESS_TOKEN);
			editor.commit();
			
			GoogleAccountManager accountManager = new GoogleAccountManager(getActivity());
			G_getAndUseAuthTokenInAsyncTask(accountManager.getAccountByName(intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)));
		} else if (requestCode == AUTH_REQUEST_CODE_BOX) {
			Log.e("onActivityResult", "AUTH_REQUEST_CODE_BOX");
			// 1: authentication succeeded, 2: authentication failed
			if (resultCode == 1) {
				// The token is only saved here; the bStarted check in onResume reads it and starts
				// getBoxInfo.
				Editor editor = Shared_Prefs.edit();
				editor.putString("AUTH_TOKEN", intent.getStringExtra("AUTH_TOKEN"));
				editor.commit();
			} else if (resultCode == 2) {
				showToast("BOX: Unable to log in AUTH_RESULT_FAIL", Toast.LENGTH_SHORT);
			} else {
				showToast("BOX: Unknown error login", Toast.LENGTH_SHORT);
			}
		} else if (requestCode == REQUEST_TOKEN_SKYDRIVE) {
			Log.e("onActivityResult", "REQUEST_TOKEN_SKYDRIVE");
			// Marks SkyDrive logged in and counts it without any check beyond the auth client
			// existing.
			if (Activity_Main.SKY_AuthClient != null) {
				ssetLoggedIn(true);
				ConnectedClouds += 1;
			}
		} else {
			Log.e("onActivityResult", "unknown code");
		}
	}

	// Login to Sky at resume
	private void SKY_init() {
		// initialize restores an existing session without showing a login screen; CONNECTED then
		// sets up the client, counts the service and fetches its quota.
		Activity_Main.SKY_AuthClient.initialize(Arrays.asList(Config.SCOPES), new LiveAuthListener() {
			@Override
			public void onAuthError(LiveAuthException exception, Object userState) {
				showToast("Sky onAuthError error: " + exception.getMessage(), Toast.LENGTH_SHORT);
				Log.e("SKY_init()", "Sky onAuthError error:" + exception.getMessage());
			}

			@Override
			public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
				if (status == LiveStatus.CONNECTED) {
					Activity_Main.SKY_App.setConnectClient(new LiveConnectClient(session));
					ssetLoggedIn(true);
					ConnectedClouds += 1;
					Log.e("SKY_init", "ConnectedClouds: " + ConnectedClouds);
					getSkyInfo();
				} else {
					showToast("Sky NOT logged in: " + status, Toast.LENGTH_SHORT);
					Log.e("SKY_init()", "Sky onAuthComplete error:" + status);
				}
			}
		});
	}

	/**
	 * Reads the client stored on the application object, requests me/skydrive/quota, and fills
	 * size4 and pb4 from the JSON quota and available fields.
	 */
	private void getSkyInfo() {
		Activity_Main.SKY_Client = Activity_Main.SKY_App.getConnectClient();
		Activity_Main.SKY_Client.getAsync("me/skydrive/quota", new LiveOperationListener() {
			@Override
			public void onError(LiveOperationException exception, LiveOperation operation) {
				showToast("Sky onError error: " + exception.getMessage(), Toast.LENGTH_SHORT);
				Log.e("SKY_getQuota()", "Sky onError error:" + exception.getMessage());
			}

			@Override
			public void onComplete(LiveOperation operation) {
				// An error object in the response ends the call with a toast, and
				// calculateAllQuota is not called.
				JSONObject result = operation.getResult();
				if (result.has("error")) {
					JSONObject error = result.optJSONObject("error");
					String code = error.optString("code");
					String message = error.optString("message");
					showToast("Sky onAuthError error: " + code + " , " + message, Toast.LENGTH_SHORT);
					Log.e("SKY_getQuota()", "Sky onAuthError error:" + code + " , " + message);
				} else {
					try {
						Constants.size4total = result.getLong("quota");
						// Used space is quota minus available. Example: quota 7516192768 with
						// 5368709120 available gives 2147483648 used, and 2147483648 * 100 /
						// 7516192768 = 28 percent after long division.
						Constants.size4 = result.getLong("quota") - result.getLong("available");
						pb4.setMax(100);
						pb4.setProgress((int) ((result.getLong("quota") - result.getLong("available")) * 100 / result.getLong("quota")));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs even when JSON parsing failed, in which case the sizes keep the values
					// they had before.
					calculateAllQuota(true);
				}
			}
		});
	}

	/**
	 * Asks Box for the account behind the stored token. On success it marks Box logged in, counts
	 * it and fills size2 and pb2; an I/O error or any other status marks it logged out.
	 */
	private void getBoxInfo() {
		Box box = Box.getInstance("YOUR_BOX_API_KEY");
		box.getAccountInfo(Activity_Main.BOX_AuthToken, new GetAccountInfoListener() {
			@Override
			public void onIOException(IOException e) {
				e.printStackTrace();
				bsetLoggedIn(false);
			}

			@Override
			public void onComplete(User user, String status) {
				// Both the status and a non-null user are required before the user's space figures
				// are read.
				if (status.equals("get_account_info_ok") && user != null) {
					bsetLoggedIn(true);
					ConnectedClouds += 1;
					Log.e("", "resume box" + ConnectedClouds);
					Constants.size2total = user.getSpaceAmount();
					Constants.size2 = user.getSpaceUsed();
					pb2.setMax(100);
					// Integer percentage: used times 100, divided by the total amount.
					pb2.setProgress((int) (user.getSpaceUsed() * 100 / user.getSpaceAmount()));
					calculateAllQuota(true);
				} else {
					bsetLoggedIn(false);
				}
			}
		});
	}

	/**
	 * Sums the four services' used and total bytes, updates the total line and pb0, converts
	 * used-per-service plus free space to degrees, and replaces the pie chart. Every call in this
	 * class passes true, so the old chart is always removed.
	 */
	private void calculateAllQuota(boolean again) {
		try {
			long SizeUsed = Constants.size1 + Constants.size2 + Constants.size3 + Constants.size4;
			long SizeTotal = Constants.size1total + Constants.size2total + Constants.size3total + Constants.size4total;
			// Whole gigabytes by integer division. Example: used 3221225472 and total 10737418240
			// show "Total Size : 3/10GB".
			textview.setText("Total Size : " + SizeUsed / 1024 / 1024 / 1024 + "/" + String.valueOf(SizeTotal / 1024 / 1024 / 1024) + "GB");

			pb0.setMax(100);
			// With every total still 0, this long division throws ArithmeticException and the
			// catch below swallows it; the text above stays, but no chart is drawn.
			pb0.setProgress((int) (100 * SizeUsed / SizeTotal));

			values[0] = Constants.size1;
			values[1] = Constants.size2;
			values[2] = Constants.size3;
			values[3] = Constants.size4;
			// The fifth slice is free space, which makes the five slices together equal SizeTotal.
			values[4] = SizeTotal - SizeUsed;

			values = calculateData(values);

			if (again == true) {
				// Clearing first keeps only one chart in the pane, since each call adds a new
				// view.
				pane.removeAllViews();
			}
			pane.addView(new PieChartView(getActivity(), values));

			// The indicator is shown again by refresh and is hidden only when all four logins have
			// been counted.
			if (ConnectedClouds == 4) {
				getActivity().setProgressBarIndeterminateVisibility(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Scales the array in place so that its entries sum to 360 and returns the same array.
	 * Example: {1, 1, 2, 0, 4} sums to 8 and becomes {45, 45, 90, 0, 180}.
	 */
	private float[] calculateData(float[] data) {
		float degree = 0;
		// calc degree
		for (int i = 0; i < data.length; i++) {
			degree += data[i];
		}
		// If every entry is 0 the sum is 0, 0f / 0f is NaN, and every slice becomes NaN.
		for (int i = 0; i < data.length; i++) {
			data[i] = 360 * (data[i] / degree);
		}
		return data;
	}

	/**
	 * Clears all sizes, bars, login flags and the chart, then opens the Google account picker.
	 * Returning from the picker runs onResume, which logs Dropbox, Box and SkyDrive in again
	 * because their Started flags are now false.
	 */
	private void refresh() {
		getActivity().setProgressBarIndeterminateVisibility(true);

		pane.removeAllViews();

		// The count starts from 0 because each login callback that runs again adds 1.
		ConnectedClouds = 0;

		// Sizes, Used, Total
		Constants.size4 = 0;
		Constants.size3 = 0;
		Constants.size2 = 0;
		Constants.size1 = 0;
		Constants.size4total = 0;
		Constants.size3total = 0;
		Constants.size2total = 0;
		Constants.size1total = 0;
		pb0.setProgress(0);
		pb1.setProgress(0);
		pb2.setProgress(0);
		pb3.setProgress(0);
		pb4.setProgress(0);

		// gStarted is left as it is; gsetLoggedIn(false) below stores GoogleDriveStatus false, so
		// onResume does not open a second picker.
		sStarted = false;
		bStarted = false;
		dbStarted = false;

		dbsetLoggedIn(false);
		bsetLoggedIn(false);
		gsetLoggedIn(false);
		ssetLoggedIn(false);

		// The Drive login is restarted explicitly here, because onResume skips it once the stored
		// status is false.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] { "com.google" }, false, null, null, null, null);
		startActivityForResult(intent, CHOOSE_ACCOUNT_GOOGLE);
	}

	/**
	 * Toolbar "add" icon; opens the same dialog as menu item 1.
	 */
	public class AddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			addCloudAccountDialog().show();
		}
	}

	/**
	 * Toolbar refresh icon; same as menu item 3.
	 */
	public class RefreshClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			refresh();
		}
	}

	/**
	 * Shows a toast using the fragment's activity as context.
	 */
	private void showToast(String msg, int len) {
		Toast t = Toast.makeText(this.getActivity(), msg, len);
		t.show();
	}

	/**
	 * Opens the same "prefs" file as Shared_Prefs and removes the Dropbox key pair that
	 * dbstoreKeys writes.
	 */
	private void dbclearKeys() {
		SharedPreferences prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.remove("ACCESS_KEY");
		edit.remove("ACCESS_SECRET");
		edit.commit();
	}

	/**
	 * Stores the Dropbox token pair under ACCESS_KEY and ACCESS_SECRET in the same "prefs" file.
	 */
	private void dbstoreKeys(String key, String secret) {
		SharedPreferences prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putString("ACCESS_KEY", key);
		edit.putString("ACCESS_SECRET", secret);
		edit.commit();
	}

	/**
	 * Sets the static Dropbox flag and the matching checkbox together.
	 */
	private void dbsetLoggedIn(boolean loggedIn) {
		dbLoggedIn = loggedIn;
		if (loggedIn) {
			cb1.setChecked(true);
		} else {
			cb1.setChecked(false);
		}
	}

	private void bsetLoggedIn(boolean loggedIn) {
		bLoggedIn = loggedIn;
		if (loggedIn) {
			cb2.setChecked(true);
		} else {
			cb2.setChecked(false);
		}
	}

	/**
	 * Unlinks the live session and removes the stored keys, so neither the session nor a rebuilt
	 * one is linked on the next resume.
	 */
	private void dblogOut() {
		Activity_Main.DB_Api.getSession().unlink();
		dbclearKeys();
		dbsetLoggedIn(false);
		showToast("DB logout: DONE", Toast.LENGTH_SHORT);
	}

	/**
	 * Logs out the stored Box token on the server. The local token is removed and the flag cleared
	 * only when the status is logout_ok.
	 */
	private void blogOut() {
		Activity_Main.BOX_AuthToken = Shared_Prefs.getString("AUTH_TOKEN", null);
		Box.getInstance("YOUR_BOX_API_KEY").logout(Activity_Main.BOX_AuthToken, new LogoutListener() {
			@Override
			public void onIOException(IOException e) {
				showToast("BOX logout failed - " + e.getMessage(), Toast.LENGTH_SHORT);
			}

			@Override
			public void onComplete(String status) {
				// Any other status, or an I/O error, leaves AUTH_TOKEN stored, so onResume will
				// try it again.
				if (status.equals("logout_ok")) {
					bclearKeys();
					bsetLoggedIn(false);
					showToast("BOX logout: DONE", Toast.LENGTH_SHORT);
				} else {
					showToast("BOX logout failed - " + status, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * On completion clears the session and client held by the application object, then marks
	 * SkyDrive logged out.
	 */
	private void slogOut() {
		Activity_Main.SKY_AuthClient.logout(new LiveAuthListener() {
			@Override
			public void onAuthError(LiveAuthException exception, Object userState) {
				showToast("SkyDrive logout Failed - " + exception.getMessage(), Toast.LENGTH_SHORT);
			}

			@Override
			public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
				Activity_Main.SKY_App.setSession(null);
				Activity_Main.SKY_App.setConnectClient(null);
				ssetLoggedIn(false);
				showToast("SkyDrive logout: DONE", Toast.LENGTH_SHORT);
			}
		});
	}

	/**
	 * Revokes the current Drive access token with a blocking GET on the calling thread, then
	 * invalidates it in GoogleAuthUtil's cache so a later getToken fetches a new one.
	 */
	private void glogOut() {
		try {
			HttpTransport ht = AndroidHttp.newCompatibleTransport();
			Credential credential = new Credential(BearerToken.authorizationHeaderAccessMethod()).setAccessToken(Constants.GOOGLE_ACCESS_TOKEN);
			String token = credential.getAccessToken();
			HttpRequestFactory rf = ht.createRequestFactory(credential);
			// The token goes in the query string of Google's OAuth2 revoke endpoint.
			GoogleUrl url = new GoogleUrl("https://accounts.google.com/o/oauth2/revoke?token=" + token);
			HttpRequest request = rf.buildGetRequest(url);
			request.execute();
			// If the request throws, this line and the lines after it are skipped, so the token
			// and the login state stay as they were.
			GoogleAuthUtil.invalidateToken(getActivity(), Constants.GOOGLE_ACCESS_TOKEN);
			Constants.GOOGLE_ACCESS_TOKEN = null;
			gsetLoggedIn(false);
			showToast("GDrive logout: DONE", Toast.LENGTH_SHORT);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Glogout", e.toString());
		}
	}

	private void bclearKeys() {
		SharedPreferences prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.remove("AUTH_TOKEN");
		edit.commit();
	}

	/**
	 * Besides the flag and checkbox, the state is saved as GoogleDriveStatus, which onResume reads
	 * to decide whether to reopen the account picker.
	 */
	private void gsetLoggedIn(boolean loggedIn) {
		gLoggedIn = loggedIn;		
		
		Editor editor = Shared_Prefs.edit();
		editor.putBoolean("GoogleDriveStatus", loggedIn);
		editor.commit();
		
		if (loggedIn) {
			cb3.setChecked(true);
		} else {
			cb3.setChecked(false);
		}
	}

	private void ssetLoggedIn(boolean loggedIn) {
		sLoggedIn = loggedIn;
		if (loggedIn) {
			cb4.setChecked(true);
		} else {
			cb4.setChecked(false);
		}
	}

	// UTIL function, round to two decimals
	private double roundTwoDecimals(double d) {
		// A "." separator in any locale, since Double.valueOf reads only that one.
		DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		// Formats with at most two decimals and parses the result back. Example: 466.666...
		// becomes "466.67" and then 466.67.
		return Double.valueOf(twoDForm.format(d));
	}
	
	// UTIL function, create Dummy File
	private void createDummyFile(int sizeMB) {
		// Writes the test file under Constants.LocalPath; any failure is only printed, and the
		// uploads then read whatever file exists there.
		try {
			File f = new File(Constants.LocalPath, "testfile.bin");
			f.getParentFile().mkdirs(); // 1_MULTI_CLOUD may not exist yet
			RandomAccessFile raf = new RandomAccessFile(f, "rw"); // no File metadata
			// setLength grows or shrinks the file to exactly sizeMB * 1024 * 1024 bytes without
			// writing data in a loop.
			raf.setLength(sizeMB * 1024 * 1024);
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches Dropbox account info on a worker thread, fills size1 and pb1, and redraws on the UI
	 * thread. The returned buffer is always the empty sb.
	 */
	private class getDropboxInfo extends AsyncTask < String, Void, StringBuffer > {
		StringBuffer sb = new StringBuffer();
		DropboxAPI.Account acc;

		@Override
		protected StringBuffer doInBackground(String... params) {
			try {
				// accountInfo is a blocking network call, which is why it runs in doInBackground.
				acc = Activity_Main.DB_Api.accountInfo();
				Constants.size1total = acc.quota;
				Constants.size1 = acc.quotaNormal;
				pb1.setMax(100);
				pb1.setProgress((int) (acc.quotaNormal * 100 / acc.quota));
			} catch (DropboxException e) {
				e.printStackTrace();
			}
			return sb;
		}

		@Override
		protected void onPostExecute(StringBuffer params) {
			// Redraws even after a DropboxException; the sizes then keep the values they had
			// before.
			calculateAllQuota(true);
		}

	}

	/**
	 * Fetches the Drive "about" record on a worker thread for the total and used quota bytes, then
	 * redraws. The Boolean result is not read in onPostExecute.
	 */
	private class getDriveInfo extends AsyncTask < String, Void, Boolean > {
		About about;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess = false;
			try {
				// A blocking request, which is why it runs in doInBackground.
				about = Activity_Main.G_DriveService.about().get().execute();
				Constants.size3total = about.getQuotaBytesTotal();
				Constants.size3 = about.getQuotaBytesUsed();
				pb3.setMax(100);
				pb3.setProgress((int) (about.getQuotaBytesUsed() * 100 / about.getQuotaBytesTotal()));
				isSuccess = true;
			} catch (IOException e) {
				e.printStackTrace();
				isSuccess = false;
			}
			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			calculateAllQuota(true);
		}

	}

	// pie charts
	public class PieChartView extends View {
		/**
		 * Draws the values, already converted to degrees, as adjoining filled wedges inside a
		 * fixed rectangle, each slice in its index's color.
		 */
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * One color per slice in values order: Dropbox, Box, Google Drive, SkyDrive, then light
		 * gray for free space.
		 */
		private int[] COLORS = { Color.rgb(255, 51, 51), Color.rgb(0, 128, 255), Color.rgb(255, 200, 0), Color.rgb(128, 255, 0), Color.LTGRAY };

		// Bounds of the pie chart: left, top, right, bottom.
		RectF rectf = new RectF(60, 10, 660, 600);

		float temp = -90; // start angle of the next slice
		private float[] value_degree;

		public PieChartView(Context context, float[] values) {
			super(context);
			// A private copy, so later in-place changes to the fragment's values array do not
			// alter a chart that is already shown.
			this.value_degree = new float[values.length];
			for (int i = 0; i < values.length; i++) {
				value_degree[i] = values[i];
			}

			paint.setStyle(Paint.Style.FILL);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			temp = -90; // each draw starts again at the top

			// Each slice starts where the previous one ended. Example: degrees {45, 45, 90, 0,
			// 180} start at -90, -45, 0, 90 and 90, and the zero slice draws nothing.
			for (int i = 0; i < value_degree.length; i++) {
				if (i == 0) {
					paint.setColor(COLORS[i]);
					canvas.drawArc(rectf, temp, value_degree[i], true, paint);
				} else {
					temp += value_degree[i - 1]; // increase the degree
					paint.setColor(COLORS[i]);
					canvas.drawArc(rectf, temp, value_degree[i], true, paint);
				}
			}
		}
	}

	/**
	 * Holder for one entry of a Box folder listing; UploadBoxAfterGetId fills only name and id.
	 */
	private class TreeListItem {
		public static final int TYPE_FILE = 1;
		public static final int TYPE_FOLDER = 2;

		public String name;
		public long id;
		public int type;
		public long updated;
		public BoxFolder folder;
		public BoxFile file;
	}

}
