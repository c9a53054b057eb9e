/*
 * Builds one merged file list from Dropbox, Box, Google Drive and SkyDrive inside a ListFragment,
 * and lets the user browse folders, download, stream and delete files from it. refresh clears
 * recordItem and calls reloadAllCloud, which starts one listing per logged-in cloud; each listing
 * appends its rows to recordItem, counts itself in LoadedClouds and redraws the live adapter, so
 * the clouds' rows arrive in whatever order their requests finish. Rows are HashMaps whose keys
 * (name, type, size, ssize, cloud, path, id, globalpath, isdir, ischild and icons) are shared by
 * the listing code, the SQL index read by fillData(Cursor) and every click handler. Opening a
 * folder pushes it on previousMap and raises level; its children come from the index through
 * fetchChildren when it has them, else from getDeeperFilesTask, and the back key pops the stack.
 * Get All files walks every folder with recursive getAllFilesTask instances into recordItemAll,
 * which adapterAll shows.
 */
package com.galmefen.multi.cloud.storage.system;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.box.androidlib.Box;
import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.ResponseListeners.DeleteListener;
import com.box.androidlib.ResponseListeners.FileDownloadListener;
import com.box.androidlib.ResponseListeners.GetAccountTreeListener;
import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveOperationException;
import com.microsoft.live.LiveOperationListener;
import com.microsoft.live.sample.skydrive.SkyDriveAudio;
import com.microsoft.live.sample.skydrive.SkyDriveFile;
import com.microsoft.live.sample.skydrive.SkyDriveFolder;
import com.microsoft.live.sample.skydrive.SkyDriveObject;
import com.microsoft.live.sample.skydrive.SkyDrivePhoto;
import com.microsoft.live.sample.skydrive.SkyDriveVideo;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List page for the files of all clouds. It keeps two lists of row maps, recordItem for the
 * current listing or folder and recordItemAll for Get All files, each bound to its own
 * SimpleAdapter. Whenever a cursor from the local index is shown instead, fillData(Cursor) copies
 * the same rows into recordItem, so the click handlers can look rows up by position.
 */
@SuppressLint("NewApi")
public class Fragment_Cloud extends ListFragment
{
	//=================================================
	//	Global variable
	//=================================================
	private static final String BOX_API_KEY = "YOUR_BOX_API_KEY";

	/**
	 * Depth of the opened folder, 0 at the root listing. Each folder click adds one and each back
	 * press takes one away, so it always equals previousMap.size().
	 */
	private int level            = 0;
	/**
	 * First visible row of the root list, saved when a folder is opened and restored when the back
	 * key returns to the root from recordItemBackup.
	 */
	private int previousIndex    = 0;
	/**
	 * Number of cloud listings finished since the last refresh. The Dropbox and Google tasks add
	 * one whenever they finish, even with an error; Box and SkyDrive add one only on a good
	 * listing. At 4 the progress spinner is hidden and setUserVisibleHint stops listing again, so
	 * a cloud that is logged out or whose Box or SkyDrive listing fails keeps it below 4.
	 */
	private int LoadedClouds     = 0;
	/**
	 * Set when a stream is started from the long-click dialog and cleared in onActivityResult when
	 * the chooser's activity returns.
	 */
	public static boolean isStreaming = false;
	/**
	 * Name that the DL Test menu item looks for, compared without regard to case, in every row of
	 * recordItem.
	 */
	private String testfile      = "testfile.bin";
	/**
	 * Toggled by the Multi Sel menu item; while it is on, short clicks add rows to multiItems
	 * instead of opening them, and turning it off downloads the collected rows.
	 */
	private boolean multiSelect  = false;

	/**
	 * Private preferences file "prefs": holds the Box AUTH_TOKEN, the Box folder id found by
	 * getBoxFilesBase and the running Box download rate rate_B2.
	 */
	public SharedPreferences Shared_Prefs;
	/**
	 * Dropbox client, taken from Activity_Main.DB_Api or built there once from the saved session,
	 * so every task in this page uses the same session.
	 */
	private DropboxAPI<AndroidAuthSession> DB_mApi;
	private String BOX_authToken;       // BOX credential from sharedpref
	/**
	 * Box folder the listing starts from; reloadAllCloud sets 0, the account root, before looking
	 * for the working folder.
	 */
	private long BOX_folderId;
	private LiveConnectClient SKY_mClient;
	private Drive G_mdriveService;       // GDriveAPI Service

	/**
	 * Local index of rows, opened in onStart; every cursor shown in the list and every
	 * fetchChildren query comes from it.
	 */
	private SqlAdapter sqlHelper;
	/**
	 * Live listing adapter bound to recordItem. Code compares getListAdapter() with it to tell
	 * whether the live listing or a cursor from the index is on screen.
	 */
	private SimpleAdapter adapter            = null;
	/**
	 * Adapter bound to recordItemAll; set only by getAllFiles, and shownItems uses it to choose
	 * which list clicks index.
	 */
	private SimpleAdapter adapterAll         = null;
	/**
	 * Rows of the list on screen. Listing code stores size and id as Long, isdir and ischild as
	 * Boolean and cloud as a string literal; the click and download code casts and compares with
	 * those types.
	 */
	private ArrayList<HashMap<String, Object>> recordItem       = null;
	/**
	 * Shallow copy of the root list, taken only when a folder is opened from level 0, and copied
	 * back into recordItem when back returns to the root and the index has no root rows.
	 */
	private ArrayList<HashMap<String, Object>> recordItemBackup = null;
	/**
	 * Rows gathered by every getAllFilesTask; each task adds the rows of one folder as it
	 * finishes.
	 */
	private ArrayList<HashMap<String, Object>> recordItemAll    = null;
	/**
	 * Stack of opened folder rows; its last entry is the folder on screen and the one before it
	 * the parent the back key returns to.
	 */
	private ArrayList<HashMap<String, Object>> previousMap      = null;
	/**
	 * Rows chosen for a batch download, by multi-select clicks or by the name match of Get EC/S
	 * parts; cleared after each batch starts.
	 */
	private ArrayList<HashMap<String, Object>> multiItems       = null;
	/**
	 * Cursor last read from the index and bound to the SimpleCursorAdapter on screen.
	 */
	private Cursor cursor;

	/**
	 * Download directory. onStart creates it if missing, and isLocalFileName rejects any row name
	 * that would resolve outside it.
	 */
	private String localPath     = Constants.LocalPath;
	private ImageView iv;
	private ListView lv          = null;

	/**
	 * Request code of the streaming chooser; onActivityResult stops the stream proxy only for this
	 * code.
	 */
	private final int STREAMING_CODE = 99;

	/**
	 * VIEW intent for streaming, rebuilt for each stream by Util.checkMediaType from the file
	 * name.
	 */
	private Intent localIntent;
	/**
	 * Proxy started for each stream with the file's size, closed and stopped in onActivityResult.
	 */
	private StreamProxy streamProxy;

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try {
				int what = msg.what;
			} catch (Exception e) {}
		}
	};

	//=================================================
	//	create listAdapter from all records in database, merging split parts
	//=================================================
	private void fillData()
	{
		// Reads every row of the index and builds a fresh, name-sorted adapter. Rows whose name
		// contains ".split" are not shown; each is reduced to one entry in specialItem, which is
		// added as a row holding only a name.
		Cursor c = sqlHelper.fetchAllNotes();
		getActivity().startManagingCursor(c);
		ArrayList<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>();
		c.moveToFirst();
		while(!c.isAfterLast())
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			String name = c.getString(c.getColumnIndex("name"));
			// String.split takes a regular expression, in which the dot matches any character. For
			// "a.mp4.split2.zip" the split gives "a.mp4" and "2.zip".
			if (name.contains(".split")){
				String[] split = name.split(".split");
				name = split[0];
				// With "2.zip" as the rest, ".zip" is added back, giving "a.mp4.zip", and the part
				// number 2 is appended, giving "a.mp4.zip.2"; part 0 keeps the name without a
				// number.
				if (split.length > 1){
					if (split[1].contains(".zip"))
						name = name + ".zip";
					if (split[1].contains(".enc"))
						name = name + ".enc";
					// Only the first character after ".split" is read as the part number, so it
					// must be a digit or Integer.valueOf throws NumberFormatException.
					int part = Integer.valueOf(split[1].substring(0, 1));
					if (part == 0)
						specialItem.add(name);
					else
						specialItem.add(name + "." + part);
				}
			}
			else{
				map.put("name", name);
				map.put("type", c.getString(c.getColumnIndex("type")));
				map.put("size", c.getString(c.getColumnIndex("size")));
				map.put("cloud_pic", c.getString(c.getColumnIndex("cloud")));
				map.put("mode", c.getString(c.getColumnIndex("mode")));
				records.add(map);
			}
			c.moveToNext();
		}
		// specialItem is a field that is never cleared here, so it holds every name added to it
		// since the page was created.
		for (String s : specialItem){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", s);
			records.add(map);
		}
		// Sorted by name before the adapter is built, so the part entries sit among the whole
		// files.
		Collections.sort(records, new Util.CustomComparatorName());
		// This adapter is local and bound to the new records list, not to recordItem, so the click
		// handlers do not see these rows.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), records, R.layout.list_row, new String[] { "name", "type", "pic", "size",
				"cloud_pic" }, new int[] { R.id.name, R.id.type, R.id.list_image, R.id.size, R.id.cloud_image });
		setListAdapter(adapter);
	}

	//=================================================
	//	OnCreate
	//=================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{	    
		// Read by reloadAllCloud for the Box token and the Dropbox session, and by the Box
		// download code for its rate.
		Shared_Prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);

		// The lists are created before any adapter, because each SimpleAdapter keeps the list it
		// is given and shows its later changes after notifyDataSetChanged.
		multiItems  = new ArrayList<HashMap<String,Object>>();
		recordItem = new ArrayList<HashMap<String, Object>>();
		recordItemBackup = new ArrayList<HashMap<String, Object>>();
		previousMap = new ArrayList<HashMap<String, Object>>();
		// The "ssize" key, the size formatted in MB, fills the size view, while "size" holds the
		// number used for sorting, downloads and progress.
		adapter = new SimpleAdapter(getActivity(), recordItem, R.layout.list_row, new String[] { "name", "type", "pic", "ssize", 
				"cloud_pic", "mode", "globalpath" }, new int[] { R.id.name, R.id.type, R.id.list_image, R.id.size,
				R.id.cloud_image, R.id.mode, R.id.path });
		// The live listing is the first adapter; onStart replaces it when the index already has
		// root rows.
		this.setListAdapter(adapter);

		recordItemAll = new ArrayList<HashMap<String, Object>>();
		// Built here but set on the list only by getAllFiles.
		adapterAll = new SimpleAdapter(getActivity(), recordItemAll, R.layout.list_row, new String[] { "name", "type", "pic", "ssize", 
				"cloud_pic", "mode", "globalpath" }, new int[] { R.id.name, R.id.type, R.id.list_image, R.id.size,
				R.id.cloud_image, R.id.mode, R.id.path });		

		// getListView in onStart needs this layout to hold the ListView with the list id that
		// ListFragment expects.
		return inflater.inflate(R.layout.list_view, container, false);
	}
	@Override
	public void onStart()
	{
		super.onStart();
		Log.e("Fragment_Cloud", "onStart");
		Log.e("LoadedClouds", LoadedClouds + "");
		// The fragment's items are added to the options menu only after this call.
		setHasOptionsMenu(true);

		lv = getListView();
		lv.setLongClickable(true);
		// Short clicks open folders or collect rows for multi-select; long clicks open the option
		// dialog for the row.
		lv.setOnItemClickListener(new ShortClickListener());
		lv.setOnItemLongClickListener(new LongClickListener());
		lv.setFastScrollEnabled(true);
		// ImageView - Refresh button
		iv = (ImageView)this.getView().findViewById(R.id.imageView1);
		// The small refresh icon calls the same refresh as the menu's refresh item.
		iv.setOnClickListener(new SmallRefreshClickListener());

		File destDir = new File(localPath);                 // create directory if it doesn't exist
		if (!destDir.exists()){
			destDir.mkdirs();
			Log.i("Fragment_Cloud", "Create directory @ " + destDir.toString());
		}

		// initialize database for the first time, fill recordItem if records are valid in database
		sqlHelper = new SqlAdapter(getActivity());
		// The index is opened before any query; fetchChildren, fillData and the filter all depend
		// on it.
		sqlHelper.open();
		cursor = sqlHelper.fetchSomeNotes("ischild=0");            // show only parent files first, without the child files
		// If the index holds root rows they are shown at once from a cursor, and fillData mirrors
		// them into recordItem in the same order, so a click at position n finds the row shown at
		// position n.
		if(cursor.getCount()>0)
		{
			fillData(cursor);

			String[] from = new String[] {"name", "type", "pic", "ssize", "cloud_pic", "mode", "globalpath"};
			SimpleCursorAdapter in = new SimpleCursorAdapter(getActivity(), R.layout.list_row, cursor,
					from, new int[]{ R.id.name, R.id.type, R.id.list_image, R.id.size, R.id.cloud_image, R.id.mode, R.id.path });
			this.setListAdapter(in);
		}

		setupOptionListAdapter();        // this is for the longclick dialog
	}

	//=================================================
	//	ReloadAllClouds - should be started only once		
	//=================================================
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("LoadedClouds", LoadedClouds + "" );
		// LoadedClouds reaches 4 only when all four clouds have listed successfully. Until then,
		// each time the page becomes visible, every logged-in cloud is listed again, once: refresh
		// clears the list first.
		if (isVisibleToUser == true && LoadedClouds != 4){
			// refresh first zeroes LoadedClouds and clears recordItem, so a repeat does not double
			// the rows.
			refresh();
		}
	}

	/**
	 * Starts one listing for each cloud whose logged-in flag in Fragment_Main is set. Google Drive
	 * and Dropbox run as AsyncTasks on the thread pool, so they run side by side; Box and SkyDrive
	 * start library requests whose callbacks fill the list.
	 */
	private void reloadAllCloud()
	{
		// load google drive files
		if (Fragment_Main.gLoggedIn){
			getGoogleDriveFiles taskG = new getGoogleDriveFiles();
			taskG.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getDriveFiles");
		}

		// The Dropbox client is kept in Activity_Main.DB_Api, so the session is built from
		// preferences only the first time.
		if (Fragment_Main.dbLoggedIn){
			// load drop box
			if (Activity_Main.DB_Api != null)
				DB_mApi = Activity_Main.DB_Api;
			else if(Activity_Main.DB_Api == null)            // only have to do this part once
			{
				AndroidAuthSession session = Util.buildSession(Shared_Prefs);
				DB_mApi = new DropboxAPI<AndroidAuthSession>(session);
				Activity_Main.DB_Api = DB_mApi;
			}
			getDropboxFiles taskDB = new getDropboxFiles();
			taskDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getDropboxFiles");        // run task
		}

		// load auth token for box
		if (Fragment_Main.bLoggedIn){
			// Without a saved token the user only sees a toast; Box is not listed and LoadedClouds
			// does not reach 4.
			BOX_authToken = Shared_Prefs.getString("AUTH_TOKEN", null);
			if (BOX_authToken == null){
				showToast("Box: You are not logged in.", Toast.LENGTH_SHORT);
			}
			else{
				// Folder 0 is the account root; getBoxFilesBase lists it only to find the working
				// folder and then lists that folder.
				BOX_folderId = 0;
				Box box = Box.getInstance(BOX_API_KEY);
				getBoxFilesBase(box, BOX_folderId);
			}
		}

		//load sky drive
		if (Fragment_Main.sLoggedIn){
			// The client is fetched lazily from the app object; when it is still null SkyDrive is
			// skipped and LoadedClouds stays below 4.
			if (Activity_Main.SKY_Client == null)
				Activity_Main.SKY_Client = Activity_Main.SKY_App.getConnectClient();
			if (Activity_Main.SKY_Client != null)
				getSkyFiles("me/skydrive");
		}
	}

	//=================================================
	//	onKey Down - handle the backbtn for deeper/upper dir
	//=================================================
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns false only when the back key moved one folder up, true at the root and for any
		// other key. For example at level 2 with previousMap [A, B], back drops B, sets level to 1
		// and lists A's children again.
		boolean v = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{    
			Log.e("level", level + "");
			if(level==0){
				return true;
			}
			else{
				// Dropping the current folder first leaves the parent as the new last entry.
				previousMap.remove(previousMap.size()-1);        // remove current directory
				level--;
				// Still inside a folder: that folder's children come from the index if there, else
				// from the cloud again.
				if(level!=0)
				{
					// After the decrement, previousMap.get(level-1) is the folder that becomes
					// current again.
					// The same rows as opening this folder listed.
					cursor = fetchChildren(previousMap.get(level-1));
					if(cursor.getCount()>0)
					{
						fillData(cursor);
						String[] from = new String[] {"name", "type", "pic", "ssize", "cloud_pic", "mode", "globalpath"};
						SimpleCursorAdapter in = new SimpleCursorAdapter(getActivity(), R.layout.list_row, cursor, 
								from, new int[]{ R.id.name, R.id.type, R.id.list_image, R.id.size, R.id.cloud_image, R.id.mode, R.id.path });
						this.setListAdapter(in);
						lv.requestLayout();
						in.notifyDataSetChanged();
					}
					else{
						getDeeperFilesTask taskDeeper = new getDeeperFilesTask(previousMap.get(level-1));
						taskDeeper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getDeeperFiles");
					}
				}
				else{
					// Back at the root: root rows from the index if it has any.
					cursor = sqlHelper.fetchSomeNotes("ischild=0");
					if(cursor.getCount()>0)
					{
						fillData(cursor);
						String[] from = new String[] {"name", "type", "pic", "ssize", "cloud_pic", "mode", "globalpath"};
						SimpleCursorAdapter in = new SimpleCursorAdapter(getActivity(), R.layout.list_row, cursor,
								from, new int[]{ R.id.name, R.id.type, R.id.list_image, R.id.size, R.id.cloud_image, R.id.mode, R.id.path });
						this.setListAdapter(in);
						lv.requestLayout();
						in.notifyDataSetChanged();
					}
					else{
						// Without indexed root rows the backup taken when the first folder was
						// opened comes back, and the old scroll position is set after the list has
						// laid out, hence the post.
						recordItem.clear();
						recordItem.addAll(recordItemBackup);
						lv.requestLayout();
						adapter.notifyDataSetChanged();
						lv.post(new Runnable() {
							@Override
							public void run() {
								lv.setSelectionFromTop(previousIndex, 0);
							}
						});
					}
				}
				// Only this path returns false, telling the caller that the back key was used
				// here.
				v = false;
			}	        	    		
		}
		return v;
	}
	//=================================================
	//	OnCreateOptionMenu - build the options menu
	//=================================================
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) 
	{
		// Item ids 1 to 8 and 10 are the cases dispatched in onOptionsItemSelected.
		SubMenu subMenu = menu.addSubMenu("Sort/Search/Filter").setIcon(R.drawable.sort);
		subMenu.add(0, 1, 1, "Sort").setIcon(R.drawable.sort);
		subMenu.add(0, 2, 2, "Search").setIcon(R.drawable.search);
		subMenu.add(0, 3, 3, "Filter").setIcon(R.drawable.sort);

		menu.add(0, 4, 4, "DL Test").setIcon(R.drawable.down_48);
		menu.add(0, 5, 5, "Multi Sel").setIcon(R.drawable.games);
		menu.add(0, 6, 6, "Store DB").setIcon(R.drawable.id_card);
		menu.add(0, 7, 7, "Get EC/S parts").setIcon(R.drawable.down_48);
		menu.add(0, 8, 8, "Get All files").setIcon(R.drawable.id_card);
		// The refresh item without a title is shown as an action-bar icon if there is room.
		menu.add(0, 10, 10, "").setIcon(R.drawable.refresh_24).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menuinflater.inflate(R.menu.empty_menu, menu);
	}
	//=================================================
	//	onOptionsItemSelected
	//=================================================
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The cases are the item ids added in onCreateOptionsMenu.
		switch(item.getItemId()) {
		case 1:
			sortDialog().show();
			break;
		case 2:
			searchDialog().show();        

			// Dropbox calls go over the network, so they run off the UI thread.
			new Thread(new Runnable() {
				public void run() {
					try {
						List<DropboxAPI.Entry> rev = DB_mApi.revisions("/720.mp4.crs0", 1000);
						String revision = null;
						DropboxAPI.Entry e;
						for (int i = 0;i<rev.size(); i++){
							e = rev.get(i);
							Log.w(e.fileName(),e.isDeleted + " , " + e.rev + " , " + e.modified);
							if (i == 1)revision = e.rev;
						}
						DB_mApi.restore("/720.mp4.crs0", revision);
					} catch (Exception e1) { // also a Dropbox that is not logged in (no API)
						e1.printStackTrace();
					}
				}
			}).start();

			break;
		case 3:
			filterDialog().show();            
			break;
		// DL Test downloads every row whose name matches testfile from its own cloud into a fixed
		// test file per cloud.
		case 4:
			boolean gdrive_downloaded = false;
			for (HashMap<String, Object> m : recordItem){
				String name = (String) m.get("name");
				if (name.compareToIgnoreCase(testfile) == 0){
					String remotePath = (String) m.get("path");
					String cloud = (String) m.get("cloud");
					Log.e	("DL TEST",cloud + "     " + name );
					// == compares references. It matches because the listing code stores these
					// string literals and fillData(Cursor) interns the cloud value it reads.
					if (cloud == "dropbox"){
						//file is on dropbox
						Download_DB dbDL = new Download_DB(getActivity(), DB_mApi, 
								remotePath, localPath + "DBtest.bin");

						dbDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else if (cloud == "box"){
						//file is on box
						Box box = Box.getInstance(BOX_API_KEY);
						File destinationFile = new File(localPath + "BOXtest.bin");
						Long id = (Long) m.get("id");
						// Box downloads by numeric id and needs the size to compute progress.
						Download_BOX_Cloud(box, BOX_authToken, id, destinationFile, (Long) m.get("size"));
					}
					else if (cloud == "google"){
						//file is on google drive
						if (!gdrive_downloaded){
							gdrive_downloaded =true;
							Download_G gDL = new Download_G(remotePath,Activity_Main.G_DriveService, localPath + "GDRIVEtest.bin");                        
							gDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
					else if (cloud == "skydrive"){
						// file is on skydrive			
						Download_SKY sDL = new Download_SKY(getActivity(), remotePath, 
								localPath + "SKYtest.bin",Activity_Main.SKY_Client);
						sDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}

			break;
		// Second press of Multi Sel: downloads every collected row into localPath under its own
		// name, then empties the batch.
		case 5:
			if (multiSelect){
				multiSelect = false;
				for (HashMap<String, Object> m : multiItems){
					String name = (String) m.get("name");
					// Skips names that would land outside localPath; for example "../x.bin" is
					// rejected with a toast and the rest of the batch goes on.
					if (!isLocalFileName(name))
						continue;
					String path = (String) m.get("path");
					String cloud = (String) m.get("cloud");
					if (cloud == "dropbox"){
						//file is on dropbox
						Download_DB dbDL = new Download_DB(getActivity(), DB_mApi, 
								path, localPath + name);
						dbDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else if (cloud == "box"){
						//file is on box
						Box box = Box.getInstance(BOX_API_KEY);
						File destinationFile = new File(localPath + name);
						Long id = (Long) m.get("id");
						Download_BOX_Cloud(box, BOX_authToken, id, destinationFile, (Long) m.get("size"));
					}
					else if (cloud == "google"){
						//file is on google drive
						Download_G gDL = new Download_G(path,Activity_Main.G_DriveService, localPath + name);                        
						gDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else if (cloud == "skydrive"){
						// file is on skydrive			
						Download_SKY sDL = new Download_SKY(getActivity(), path, 
								localPath + name,Activity_Main.SKY_Client);
						sDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
				multiItems.clear();
			}
			else
				multiSelect = true;

			showToast("multiSelect=" + multiSelect, Toast.LENGTH_SHORT); 
			break;

		case 6:
			// Stores the live list and the Get All files list in the index; the next onStart, back
			// or folder click reads these rows instead of asking the clouds.
			sqlHelper.createMulti(recordItem);
			sqlHelper.createMultiNew(recordItemAll);
			break;
		// Asks for a text, adds every row of recordItem whose name contains it to multiItems and
		// downloads them. For "720.mp4" the rows "720.mp4.crs0" and "720.mp4.crs1" both match; an
		// empty text matches every row.
		case 7:
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); // user input filename for searching

			builder.setTitle("Download All Encoded parts");
			builder.setMessage("Enter the file name");

			final EditText input = new EditText(getActivity());
			input.setId(0);
			builder.setView(input);
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {}
			});
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString();
					if (value != null){
						for (HashMap<String, Object> map : recordItem){
							String name = (String) map.get("name");
							if (name.contains(value)){
								multiItems.add(map);
							}
						}
					}	                    
					// Exceptions from any download start are printed and the rest of the batch is
					// dropped.
					try{
						for (HashMap<String, Object> m : multiItems){
							String name = (String) m.get("name");
							if (!isLocalFileName(name))
								continue;
							String path = (String) m.get("path");
							String cloud = (String) m.get("cloud");
							if (cloud == "dropbox"){
								//file is on dropbox
								Download_DB dbDL = new Download_DB(getActivity(), DB_mApi, 
										path, localPath + name);
								dbDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
							else if (cloud == "box"){
								//file is on box
								Box box = Box.getInstance(BOX_API_KEY);
								File destinationFile = new File(localPath + name);
								Long id = (Long) m.get("id");
								Download_BOX_Cloud(box, BOX_authToken, id, destinationFile, (Long) m.get("size"));
							}
							else if (cloud == "google"){
								//file is on google drive
								Download_G gDL = new Download_G(path,Activity_Main.G_DriveService, localPath + name);                        
								gDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
							else if (cloud == "skydrive"){
								// file is on skydrive			
								Download_SKY sDL = new Download_SKY(getActivity(), path, 
										localPath + name,Activity_Main.SKY_Client);
								sDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
						multiItems.clear();
					}
					catch(Exception e){
						e.printStackTrace();
					}                   
				}
			});
			builder.create().show();
			break;
		case 8:
			// Replaces the list with adapterAll and starts the recursive listing of every folder.
			getAllFiles();			
			break;

		case 10:            //renew refresh
			// Same as the small refresh icon: clears the list and lists every logged-in cloud
			// again.
			refresh();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	//=================================================
	//	create listAdapter from Cursor
	//=================================================
	private void fillData(Cursor cursor)
	{
		// Rebuilds recordItem from the cursor in the cursor's order, so position n in the
		// SimpleCursorAdapter on screen is recordItem.get(n) for the click handlers.
		recordItem.clear();
		// The activity then manages the cursor with its own lifecycle.
		getActivity().startManagingCursor(cursor);
		cursor.moveToFirst();
		while(!cursor.isAfterLast())
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			String name = cursor.getString(cursor.getColumnIndex("name"));
			// The same types as the listed rows: the page casts size and id, compares cloud with ==.
			map.put("name", name);
			map.put("size", cursor.getLong(cursor.getColumnIndex("size")));
			map.put("ssize", cursor.getString(cursor.getColumnIndex("ssize")));
			map.put("type", cursor.getString(cursor.getColumnIndex("type")));
			map.put("mode", cursor.getString(cursor.getColumnIndex("mode")));
			map.put("pic", cursor.getInt(cursor.getColumnIndex("pic")));
			map.put("cloud_pic", cursor.getInt(cursor.getColumnIndex("cloud_pic")));
			map.put("path", cursor.getString(cursor.getColumnIndex("path")));
			map.put("cloud", cursor.getString(cursor.getColumnIndex("cloud")).intern());
			map.put("id", cursor.getLong(cursor.getColumnIndex("id")));
			map.put("globalpath", cursor.getString(cursor.getColumnIndex("globalpath")));
			// The index stores flags as integers; 1 becomes true and anything else false.
			map.put("isdir", cursor.getInt(cursor.getColumnIndex("isdir")) == 1);
			map.put("ischild", cursor.getInt(cursor.getColumnIndex("ischild")) == 1);
			recordItem.add(map);
			cursor.moveToNext();
		}
	}

	//--------------------------------------------------------------------------------------
	//    LONGCLICK: get longclick options and handle the options
	//--------------------------------------------------------------------------------------

	private class IconItem
	{
		/**
		 * One entry of the long-click dialog: its label, returned by toString for the
		 * ArrayAdapter, and the drawable drawn beside it.
		 */
		public final String text;
		public final int icon;
		public IconItem(String text, Integer icon) {
			this.text = text; this.icon = icon;
		}
		@Override
		public String toString() { return text; }
	}

	private ListAdapter optionListAdapter;

	/**
	 * The index of an entry here is the position given to the dialog's click listener; its switch
	 * acts on 0 Open, 1 Stream, 2 Download and 6 Delete.
	 */
	final IconItem[] iconItems = { 
			new IconItem("1 Open", R.drawable.open_32),
			new IconItem("2 Stream", R.drawable.stream_32),
			new IconItem("3 Download", R.drawable.down_32),
			new IconItem("4 Copy", R.drawable.copy_32),
			new IconItem("5 Cut", R.drawable.cut_32),
			new IconItem("6 Paste", R.drawable.paste_32),
			new IconItem("7 Delete", R.drawable.trash_32),
			new IconItem("8 Rename", R.drawable.edit_32),
	};

	/**
	 * Built once in onStart and reused by each long-click dialog.
	 */
	private void setupOptionListAdapter()
	{
		optionListAdapter = new ArrayAdapter<IconItem>(getActivity(),
				android.R.layout.select_dialog_item, android.R.id.text1,
				iconItems)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View v = super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				// Puts each entry's icon left of its text, with no drawables on the other sides.
				tv.setCompoundDrawablesWithIntrinsicBounds(iconItems[position].icon, 0, 0, 0);

				return v;
			}
		};
	}

	/**
	 * Builds the option dialog for one row. The row must hold Long values under "size" and "id",
	 * since they are unboxed here into primitives and a null or a String there throws before the
	 * dialog is built.
	 */
	public Dialog longClickDialog(final HashMap<String, Object> map)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		final String name = (String) map.get("name");
		final String path = (String) map.get("path");
		final String cloud = (String) map.get("cloud");
		final long size = (long) map.get("size");
		final long id = (long) map.get("id");		// id = 4 for skydrive, id=3 for google ...

		builder.setAdapter(optionListAdapter, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int position)
			{                
				switch(position){
				// Open is done for Dropbox rows only, and only when the name stays inside
				// localPath.
				case 0:
					if (cloud == "dropbox" && isLocalFileName(name)){
						OpenTask_DB open = new OpenTask_DB(getActivity(), DB_mApi, 
								path, localPath + name);
						open.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					break;            

				// Stream: builds a VIEW intent by file type, starts the download into localPath,
				// starts a stream proxy sized to the file, then opens a chooser whose result comes
				// back with STREAMING_CODE.
				case 1:
					localIntent = new Intent();
					localIntent.setAction(android.content.Intent.ACTION_VIEW);

					//check file extension
					Util u = new Util();
					localIntent = u.checkMediaType(localIntent, name);
					// A null intent means checkMediaType did not know the type; nothing is
					// downloaded.
					if (localIntent == null){
						showToast("Unknown file type, " + name, Toast.LENGTH_LONG); 
					}
					else if (isLocalFileName(name)) {
						if (cloud == "dropbox"){
							Download_DB dbDL = new Download_DB(getActivity(), DB_mApi, 
									path, localPath + name);
							dbDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else if (cloud == "box"){
							//file is on box
							Box box = Box.getInstance(BOX_API_KEY);
							File destinationFile = new File(localPath + name);
							Download_BOX_Cloud(box, BOX_authToken, id, destinationFile, (long) map.get("size"));
						}
						else if (cloud == "google"){
							//file is on google drive
							Download_G gDL = new Download_G(path,Activity_Main.G_DriveService, localPath + name);                        
							gDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						else if (cloud == "skydrive"){
							// file is on skydrive			
							Download_SKY sDL = new Download_SKY(getActivity(), path, 
									localPath + name,Activity_Main.SKY_Client);
							sDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}

						// The proxy is started after the download has been started and before the
						// player is chosen.
						isStreaming = true;
						streamProxy = new StreamProxy(size);
						streamProxy.start();
						startActivityForResult(Intent.createChooser(localIntent, "Streaming"), STREAMING_CODE);
					}
					break;            

				case 2:
					// Download: the same per-cloud download as the batch code, into localPath
					// under the row's name.
					if (!isLocalFileName(name))
						break;
					//file is on dropbox
					if (cloud == "dropbox"){
						Download_DB dbDL = new Download_DB(getActivity(), DB_mApi, 
								path, localPath + name);
						dbDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);                
					}
					else if (cloud == "box"){
						//file is on box
						Box box = Box.getInstance(BOX_API_KEY);
						File destinationFile = new File(localPath + name);
						Long id = (Long) map.get("id");
						Download_BOX_Cloud(box, BOX_authToken, id, destinationFile, (Long) map.get("size"));
					}
					else if (cloud == "google"){
						//file is on google drive
						Download_G gDL = new Download_G(path,Activity_Main.G_DriveService, localPath + name);                        
						gDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					else if (cloud == "skydrive"){
						// file is on skydrive			
						Download_SKY sDL = new Download_SKY(getActivity(), path, 
								localPath + name,Activity_Main.SKY_Client);
						sDL.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					break;  

				case 6:
					// Delete is given the row's cloud, path and id; the list is not changed here.
					deleteFromCloud(cloud, path, id);
					break;
				}
			}
		});

		return builder.create();
	}

	/**
	 * Starts a Box download to destinationFile and reports it through Activity_Main's shared
	 * notification. After a good download it logs time and speed and keeps a running average rate
	 * in the preference rate_B2.
	 */
	private void Download_BOX_Cloud(Box box, String authToken, Long id, File destinationFile, long size)
	{
		final File file = destinationFile;
		final long startTime = new Date().getTime();       // TIMING for BOX Download file
		final long fsize = size;

		Random rand = new Random();
		// Random notification id, so each download updates its own notification entry instead of
		// the others'.
		final int value = rand.nextInt(); 

		box.download(authToken, id, file, null,
				new FileDownloadListener() {
			@Override
			public void onComplete(String status) {
				if (status.equals("download_ok")) {
					// File file is downloaded to SD card.
					long endTime = new Date().getTime();
					// diff is in milliseconds. A download that completes within the same
					// millisecond gives 0, so the speed below divides by at least 1.
					long diff = ((endTime - startTime));
					Log.e("Download_BOX", "TIME: " + diff + "ms" + " File:" + file.getName());        
					Log.e("Download_BOX", "SPEED: " + file.length()/Math.max(diff, 1) + "KB/s");

					// The rate is in bytes per millisecond. The first value is stored as is, later
					// ones are averaged with the stored one: 4000000 bytes in 2000 ms gives 2000,
					// and with 1000 stored the new value is (2000 + 1000) / 2 = 1500.
					int rate_B2 = Shared_Prefs.getInt("rate_B2", 0);
					if (rate_B2 == 0)rate_B2 = (int) (file.length()/Math.max(diff, 1));
					else rate_B2 = ((int)(file.length()/Math.max(diff, 1)) + rate_B2) /2;

					SharedPreferences.Editor editor = Shared_Prefs.edit();
					editor.putInt("rate_B2", rate_B2);
					editor.commit();

					String title = "Downloaded: 100% " + file.getPath();
					// for notification manager
					Activity_Main.notification.contentView.setProgressBar(R.id.status_progress, 
							100, 100, false);
					Activity_Main.notification.contentView.setTextViewText(R.id.status_text, title);
					Activity_Main.nm.notify(value, Activity_Main.notification);

				} 
				else if (status.equals("download_cancelled")) {
					// Download was cancelled
					showToast("Download_BOX cancelled.", Toast.LENGTH_SHORT);
				} 
			}
			@Override
			public void onIOException(IOException e) {
				e.printStackTrace();
			}
			// Percent done from bytes so far: 512000 of 2048000 gives 25. fsize is the size passed
			// in and must be nonzero, or the long division throws ArithmeticException.
			@Override
			public void onProgress(long bytesDownloaded) {
				// Update progress bar
				// bytesDownloaded ranges from 0 to fsize
				int progress = (int) (100 * bytesDownloaded/fsize);
				String title = "Downloading: " + progress + "% " + file.getPath();
				// for notification manager
				Activity_Main.notification.contentView.setProgressBar(R.id.status_progress, 
						100, progress, false);
				Activity_Main.notification.contentView.setTextViewText(R.id.status_text, title);
				Activity_Main.nm.notify(value, Activity_Main.notification);
			}
		});
	}

	/////////////////////////////////////////////////////////////////
	//	load all records from the database into the given list
	/////////////////////////////////////////////////////////////////
	private ArrayList<HashMap<String, Object>> loadDataFromDatabase(ArrayList<HashMap<String, Object>> recordItem3)
	{
		// Appends every row of the index to the given list, with every value read as a string, and
		// returns that same list.
		Cursor c = sqlHelper.fetchAllNotes();
		getActivity().startManagingCursor(c);
		c.moveToFirst();

		while(!c.isAfterLast())
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", c.getString(c.getColumnIndex("name")));
			map.put("type", c.getString(c.getColumnIndex("type")));
			map.put("size",c.getString(c.getColumnIndex("size")));
			map.put("cloud_pic", c.getString(c.getColumnIndex("cloud_pic")));
			map.put("mode", c.getString(c.getColumnIndex("mode")));
			map.put("pic", c.getString(c.getColumnIndex("pic")));
			map.put("ssize", c.getString(c.getColumnIndex("ssize")));
			map.put("cloud", c.getString(c.getColumnIndex("cloud")));
			map.put("path", c.getString(c.getColumnIndex("path")));
			map.put("id", c.getString(c.getColumnIndex("id")));
			map.put("globalpath", c.getString(c.getColumnIndex("globalpath")));
			map.put("isdir", c.getString(c.getColumnIndex("isdir")));
			map.put("ischild", c.getString(c.getColumnIndex("ischild")));     
			recordItem3.add(map); 			
			c.moveToNext();
		}

		return recordItem3;
	}

	//------------------------------------------------------------------------------------------------------
	// get files on BOX ROOT
	//------------------------------------------------------------------------------------------------------
	private class TreeListItem 
	{
		/**
		 * One Box entry from a listing; type tells TYPE_FILE from TYPE_FOLDER, and only the
		 * matching one of file and folder is set.
		 */
		public static final int TYPE_FILE = 0x01;
		public static final int TYPE_FOLDER = 0x02;

		public int type;
		public String name;
		public long id;
		public BoxFile file;
		public BoxFolder folder;
		public long updated;
	}
	/**
	 * Entries of the last Box listing, replaced by each getBoxFiles, getDeeperFilesTask or
	 * getAllFilesTask callback.
	 */
	private TreeListItem[] items;
	private TreeListItem[] itemsBase;

	/**
	 * Lists the Box root one level deep only to find the first subfolder named "multi", without
	 * regard to case. Its id is saved in preferences and Constants and that folder is listed by
	 * getBoxFiles; with no such folder nothing is listed and LoadedClouds is not raised.
	 */
	private void getBoxFilesBase(final Box box, long folderId)
	{
		box.getAccountTree(BOX_authToken, folderId, new String[] { "onelevel" },
				new GetAccountTreeListener() {
			@Override
			public void onComplete(final BoxFolder boxFolder, String status) {
				if (status.equals("listing_ok")){	// this operation operates successfully

					// Sized for all root entries, though only the folders are read.
					itemsBase = new TreeListItem[boxFolder.getFoldersInFolder().size() + boxFolder.getFilesInFolder().size()];
					// for the first sub-level, get the folders' name and id only
					Iterator<? extends BoxFolder> foldersIterator = boxFolder.getFoldersInFolder().iterator();
					while (foldersIterator.hasNext()) {
						BoxFolder subfolder = foldersIterator.next();
						TreeListItem item = new TreeListItem();
						item.id = subfolder.getId();
						item.name = subfolder.getFolderName();	// folder's name

						// The break stops at the first match, so one working folder is listed even
						// if several match.
						if (item.name.equalsIgnoreCase("multi")){
							SharedPreferences.Editor editor = Shared_Prefs.edit();
							editor.putLong("BOX_folderId", item.id);
							editor.commit();
							Constants.BOX_FOLDER_ID = item.id;
							getBoxFiles(box, item.id);
							break;
						}
					}
				}
				else{	// something wrong in the operation 
					showToast("getBoxFiles error", Toast.LENGTH_SHORT);
				}
			}
			@Override
			public void onIOException(IOException e){
				showToast("Failed to get tree - " + e.getMessage(), Toast.LENGTH_LONG);
			}
		});
	}
	////////////////////////////////////////////////////////////////
	// get files on BOX sub folder (one level)
	////////////////////////////////////////////////////////////////
	private void getBoxFiles(Box box, final long folderId)
	{
		// Lists one Box folder one level deep into the callback's own recordItem3, folders first,
		// then files, and then appends them to recordItem as one cloud's share of the listing.
		box.getAccountTree(BOX_authToken, folderId, new String[] { "onelevel" },
				new GetAccountTreeListener() 
		{
			// Set when the listener is built, which is when the request is made, so the logged
			// time covers the request.
			final long startTime = new Date().getTime();    // TIMING on TASK:getBoxfiles
			ArrayList<HashMap<String, Object>> recordItem3 = new ArrayList<HashMap<String, Object>>();

			@Override
			public void onComplete(final BoxFolder boxFolder, String status) {
				if (status.equals("listing_ok")){	// this operation operates successfully

					// One slot per entry; i fills the folders first, then continues with the
					// files.
					items = new TreeListItem[boxFolder.getFoldersInFolder().size() + boxFolder.getFilesInFolder().size()];
					DecimalFormat decim = new DecimalFormat("0.00");
					int i = 0;
					// 1st: for the first sub-level, get the folders' name and id only
					Iterator<? extends BoxFolder> foldersIterator = boxFolder.getFoldersInFolder().iterator();
					while (foldersIterator.hasNext()) {
						BoxFolder subfolder = foldersIterator.next();
						TreeListItem item = new TreeListItem();
						item.id = subfolder.getId();
						item.name = subfolder.getFolderName();			// folder's name
						item.type = TreeListItem.TYPE_FOLDER;			// mark it as folder                    
						item.folder = subfolder;
						item.updated = subfolder.getUpdated();

						items[i] = item;
						i++;            // also count the number of items;

						// cache the record needed
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", item.name);
						map.put("type", "folder");
						map.put("pic", R.drawable.dir);
						map.put("size", item.folder.getSize());
						// Bytes shown in MB with two decimals: 3145728 bytes gives "3.00MB".
						map.put("ssize", decim.format((double)item.folder.getSize()/1024.0/1024.0) + "MB");
						map.put("cloud", "box");
						map.put("cloud_pic", R.drawable.box);
						map.put("path", subfolder.getPath());
						map.put("id", item.id);
						map.put("mode", "normal");
						// Rows of the working folder are named relative to it, so its subfolder
						// "Docs" gets "Docs/" and its children later get "Docs/" plus their names.
						map.put("globalpath", item.name + "/");
						map.put("isdir", true);
						map.put("ischild", false);
						recordItem3.add(map);            		
					}
					// 2nd: for the first sub-level, get the files' name, id, and size
					Iterator<? extends BoxFile> filesIterator = boxFolder.getFilesInFolder().iterator();
					while(filesIterator.hasNext())
					{
						BoxFile boxFile = filesIterator.next();
						TreeListItem item = new TreeListItem();
						item.id = boxFile.getId();
						item.name = boxFile.getFileName();
						item.type = TreeListItem.TYPE_FILE;
						item.file = boxFile;
						item.updated = boxFile.getUpdated();

						items[i] = item;
						i++;

						// cache the record needed
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", item.name);
						map.put("type", "file");

						String ext = "";
						// lastIndexOf gives -1 for a name with no dot, substring then throws and
						// ext stays empty; "report.pdf" gives ".pdf".
						try{ext = item.name.substring(item.name.lastIndexOf("."), item.name.length());}
						catch(Exception e){}
						Util.ExtensionChooser(ext , map);

						map.put("size", item.file.getSize());
						map.put("ssize", decim.format((double)item.file.getSize()/1024.0/1024.0) + "MB");
						map.put("cloud", "box");
						map.put("cloud_pic", R.drawable.box);
						// Box rows are downloaded and deleted by id; this path is only stored and
						// shown.
						map.put("path", boxFile.getFolder().getPath() + boxFile.getFileName());
						map.put("id", item.id);
						map.put("mode", "normal");
						map.put("globalpath", item.name);
						map.put("isdir", false);
						map.put("ischild", false);
						recordItem3.add(map);            		
					}

					// 3rd print out timing and counting info
					long endTime = new Date().getTime();
					long diff = endTime - startTime;
					Log.i("getBoxFiles", "TOTAL TIME: " + diff + "ms");
					Log.i("getBoxFiles", "Total Box files found: " + i);

					// Box counts as loaded only after a good listing; an error status or an
					// IOException leaves LoadedClouds unchanged.
					LoadedClouds++;           // set global flag for box
					recordItem.addAll(recordItem3);
					// When the live adapter is on screen (refresh shows it), it is refreshed per
					// cloud. Otherwise rows from the index or Get All files stay on screen, and
					// the live adapter is swapped in only once the fourth cloud has reported.
					if (getListAdapter() == adapter){
						lv.requestLayout();
						adapter.notifyDataSetChanged();
						if (LoadedClouds == 4)
							getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);            
					}
					else if (LoadedClouds == 4)
					{
						recordItem3 = loadDataFromDatabase(recordItem3);
						setListAdapter(adapter);
						lv.requestLayout();
						adapter.notifyDataSetChanged();            
						getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
					}
				}		
				else                         // something wrong in the operation 
					showToast("getBoxFiles error", Toast.LENGTH_SHORT);
			}
			@Override
			public void onIOException(IOException e){
				showToast("Failed to get tree - " + e.getMessage(), Toast.LENGTH_LONG);
			}
		});
	}


	//------------------------------------------------------------------------------------------------------
	//	get Files from global sky path
	//------------------------------------------------------------------------------------------------------
	private void getSkyFiles(String folderId)
	{
		// Asks SkyDrive for the children of folderId by appending "/files", so "me/skydrive"
		// becomes "me/skydrive/files". The callback builds one row per returned item, typed by its
		// type field, and appends them to recordItem.
		assert folderId != null;
		final long startTime = new Date().getTime();  // timing amtask
		//get api		
		Activity_Main.SKY_Client.getAsync(folderId + "/files", new LiveOperationListener() {
			ArrayList<HashMap<String, Object>> recordItem3 = new ArrayList<HashMap<String, Object>>();
			public void onComplete(LiveOperation operation) {
				JSONObject result = operation.getResult();
				// An error object in the reply gives a toast; no rows are added and LoadedClouds
				// is not raised.
				if (result.has("error")) {
					JSONObject error = result.optJSONObject("error");
					String message = error.optString("message");
					String code = error.optString("code");
					showToast(code + ": " + message, Toast.LENGTH_SHORT);
				} 
				else {
					JSONArray data = result.optJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						SkyDriveObject skyDriveObj = SkyDriveObject.create(data.optJSONObject(i));
						DecimalFormat decim = new DecimalFormat("0.00");

						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", skyDriveObj.getName());                        
						// Folder sizes come as a string from getObjSize and are parsed; a missing
						// or non-numeric value throws NumberFormatException inside the callback.
						if (skyDriveObj.getType().equalsIgnoreCase("folder")){

							SkyDriveFolder folder = (SkyDriveFolder) SkyDriveFolder.create(data.optJSONObject(i));
							map.put("type", "folder");
							map.put("pic", R.drawable.dir);
							map.put("size", Long.parseLong(skyDriveObj.getObjSize()));
							map.put("ssize", decim.format(Long.parseLong(skyDriveObj.getObjSize())/1024.0/1024.0) + "MB");
							map.put("isdir", true);
							map.put("globalpath", skyDriveObj.getName() + "/");
						}
						else if (skyDriveObj.getType().equalsIgnoreCase("file")){
							map.put("isdir", false);
							map.put("globalpath", skyDriveObj.getName());
							SkyDriveFile sdf = (SkyDriveFile) SkyDriveFile.create(data.optJSONObject(i));
							map.put("type", "file");
							String ext = skyDriveObj.getName();   //check file extension
							// Icons follow the extension without regard to case: "notes.TXT" gives
							// the page icon, and a name with no dot throws in substring, leaving
							// ext empty and the help icon.
							try{ext = ext.substring(ext.lastIndexOf("."), ext.length());}
							catch(Exception e){ext = "";}          //set to unknown, default icon

							if (ext.equalsIgnoreCase(".docx") || ext.equalsIgnoreCase(".doc"))
								map.put("pic", R.drawable.word);
							else if (ext.equalsIgnoreCase(".pptx") || ext.equalsIgnoreCase(".ppt"))
								map.put("pic", R.drawable.ppt);
							else if (ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlsx"))
								map.put("pic", R.drawable.excel);
							else if (ext.equalsIgnoreCase(".pdf"))
								map.put("pic", R.drawable.pdf);
							else if (ext.equalsIgnoreCase(".apk"))
								map.put("pic", R.drawable.appicon);
							else if (ext.equalsIgnoreCase(".rar") || ext.equalsIgnoreCase(".zip")
									|| ext.equalsIgnoreCase(".gzip") || ext.equalsIgnoreCase(".gz"))
								map.put("pic", R.drawable.zip);
							else if (ext.equalsIgnoreCase(".htm") || ext.equalsIgnoreCase(".html"))
								map.put("pic", R.drawable.html32);
							else if (ext.equalsIgnoreCase(".txt"))
								map.put("pic", R.drawable.page);
							else if (ext.equalsIgnoreCase(".bin"))
								map.put("pic", R.drawable.doc);
							else
								map.put("pic", R.drawable.help);


							map.put("size", sdf.getSize());
							map.put("ssize", decim.format((double)sdf.getSize()/1024.0/1024.0) + "MB");
						}     
						else if (skyDriveObj.getType().equalsIgnoreCase("audio")){
							map.put("isdir", false);
							map.put("globalpath", skyDriveObj.getName());
							SkyDriveAudio sda = (SkyDriveAudio) SkyDriveAudio.create(data.optJSONObject(i));
							map.put("type", "file");
							map.put("pic", R.drawable.music);

							map.put("size", sda.getSize());
							map.put("ssize", decim.format((double)sda.getSize()/1024.0/1024.0) + "MB");
						}   
						else if (skyDriveObj.getType().equalsIgnoreCase("photo")){
							map.put("isdir", false);
							map.put("globalpath", skyDriveObj.getName());
							SkyDrivePhoto sdp = (SkyDrivePhoto) SkyDrivePhoto.create(data.optJSONObject(i));
							map.put("type", "file");
							map.put("pic", R.drawable.picture);

							map.put("size", sdp.getSize());
							map.put("ssize", decim.format((double)sdp.getSize()/1024.0/1024.0) + "MB");
						}     
						else if (skyDriveObj.getType().equalsIgnoreCase("video")){
							map.put("isdir", false);
							map.put("globalpath", skyDriveObj.getName());
							SkyDriveVideo sdv = (SkyDriveVideo) SkyDriveVideo.create(data.optJSONObject(i));
							map.put("type", "file");
							map.put("pic", R.drawable.video);
							map.put("size", sdv.getSize());
							map.put("ssize", decim.format((double)sdv.getSize()/1024.0/1024.0) + "MB");
						}
						else {
							map.put("isdir", false);
							map.put("globalpath", skyDriveObj.getName());
							map.put("type", "file");
							map.put("pic", R.drawable.help);
							try {
								map.put("size", data.optJSONObject(i).getLong("size"));
								map.put("ssize", decim.format(data.optJSONObject(i).getLong("size")/1024.0/1024.0       ) + "MB");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}    						

						map.put("cloud", "skydrive");
						map.put("cloud_pic", R.drawable.skydrive);
						// SkyDrive rows keep the object id as path; getDeeperFilesTask lists it by
						// appending "/files", and delete passes it as is.
						map.put("path", skyDriveObj.getId());

						map.put("mode", "normal");
						// Every SkyDrive row gets id 4; long-click code unboxes id, so it must be
						// set even though SkyDrive does not use it.
						map.put("id", Long.parseLong("4"));

						map.put("ischild", false);
						recordItem3.add(map);                
					}
					long endTime = new Date().getTime();
					long diff = endTime - startTime;
					Log.i("getSkyFiles", "TOTAL TIME: " + diff + "ms");
					Log.i("getSkyFiles", "Total Sky files found:" + data.length());

					// SkyDrive counts as loaded only when the reply has no error object.
					LoadedClouds++;           // skydrive
					recordItem.addAll(recordItem3);
					if (getListAdapter() == adapter){
						lv.requestLayout();
						adapter.notifyDataSetChanged();
						if (LoadedClouds == 4)
							getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);            
					}
					else if (LoadedClouds == 4)
					{
						recordItem3 = loadDataFromDatabase(recordItem3);
						setListAdapter(adapter);
						lv.requestLayout();
						adapter.notifyDataSetChanged();            
						getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
					}                    
				}
			}
			public void onError(LiveOperationException exception, LiveOperation operation) {
				showToast(exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
	}

	/////////////////////////////////////////////////////////////////////////////
	// onActivity Result: for streaming activity action
	/////////////////////////////////////////////////////////////////////////////
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only the streaming chooser's result closes the proxy's socket and stops it; any failure
		// is printed and isStreaming then stays true.
		if (requestCode == STREAMING_CODE) {
			try
			{
				if(streamProxy.socket!=null)
				{
					streamProxy.socket.close();
				}
				streamProxy.stop();
				isStreaming = false;
			}
			catch(Exception e)
			{	
				e.printStackTrace();
			}
		}
	}

	// The index's rows of a folder at the current level: its direct children on its cloud.
	private Cursor fetchChildren(HashMap<String, Object> folder)
	{
		// Worked example: with level 1 after opening "Docs/", the loop runs twice and special is
		// "%/%/%". "Docs/a.txt" and "Docs/Sub/" are kept, "Docs/Sub/b.txt" matches the NOT LIKE
		// and is left out. The caller must set level to the folder's own depth first, as the click
		// and back code do.
		String globalpath = (String) folder.get("globalpath");
		String special = "%";
		for (int i=0;i<level+1;i++)
			special = special + "/%";
		// special + "_" matches the rows one level further down, not the subfolders, whose
		// globalpath ends in "/". The != excludes the folder's own row. escapeSql handles quotes
		// only, so % or _ in a folder name still act as wildcards.
		return sqlHelper.fetchSomeNotes("globalpath != '" + escapeSql(globalpath) + "'" + "AND globalpath LIKE '" + escapeSql(globalpath) + "%'" + " AND " + "cloud ='" + escapeSql((String) folder.get("cloud")) + "'" + " AND globalpath NOT LIKE '" + special + "_'");
	}

	// The rows behind the list on screen: Get All files shows recordItemAll, every other list recordItem.
	private ArrayList<HashMap<String, Object>> shownItems()
	{
		return (getListAdapter() == adapterAll) ? recordItemAll : recordItem;
	}

	/**
	 * Opens the option dialog for the long-clicked row of the list on screen; any exception, such
	 * as a cast in longClickDialog, is printed and no dialog shows.
	 */
	private class LongClickListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			try{
				map = shownItems().get(position);        //get long clicked item
				longClickDialog(map).show();
			}catch (Exception e) {
				e.printStackTrace();
			}  
			// Returning true consumes the long click, so no short click follows it.
			return true;
		}
	}

	/**
	 * Without multi-select a folder is opened, from the index if it has its children and otherwise
	 * from its cloud, and a file shows a toast with name, path and size; with multi-select any
	 * row, folder or file, is added to the batch.
	 */
	private class ShortClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			HashMap<String, Object> clicked = new HashMap<String, Object>();
			clicked = shownItems().get(position);

			if (!multiSelect){

				if (((String) clicked.get("type")).equalsIgnoreCase("folder")){        

					// The root list is copied only when leaving the root, so deeper clicks do not
					// overwrite it.
					if (level==0)
						recordItemBackup = (ArrayList<HashMap<String, Object>>) recordItem.clone();
					previousIndex = lv.getFirstVisiblePosition(); // save postion in root directory
					// Push, then raise level, so previousMap.size() equals level before
					// fetchChildren reads level.
					previousMap.add(clicked);
					level++;
					String item_name = (String) clicked.get("name");
					String item_path = (String) clicked.get("path"); 
					boolean item_isdir = (boolean) clicked.get("isdir");
					// For a root folder level is now 1, so fetchChildren keeps rows one name below
					// this folder.
					cursor = fetchChildren(clicked);
					if(cursor.getCount()>0)                    // found more file items under the directory
					{
						fillData(cursor);
						String[] from = new String[] {"name", "type", "pic", "ssize", "cloud_pic", "mode", "globalpath"};
						SimpleCursorAdapter in = new SimpleCursorAdapter(getActivity(), R.layout.list_row, cursor,
								from, new int[]{ R.id.name, R.id.type, R.id.list_image, R.id.size, R.id.cloud_image, R.id.mode, R.id.path });
						setListAdapter(in);
						lv.requestLayout();
						in.notifyDataSetChanged();
					}
					else{                    // did not find any files under directory, call web service
						// The task lists the folder from its cloud and replaces recordItem when
						// done.
						getDeeperFilesTask taskDeeper = new getDeeperFilesTask(clicked);
						taskDeeper.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "getDeeperFiles");
					}                		
				} 
				else {                                                        //short click on normal file
					showToast((String) clicked.get("name") + clicked.get("path") + clicked.get("size"), Toast.LENGTH_SHORT);
				}
			}
			else{                                                            // multiselect=true
				// No duplicate check: clicking a row twice adds it twice, and the batch then
				// downloads it twice.
				multiItems.add(clicked);
			}
		}        					
	}

	
	/////////////////////////////////////////////////////
	//    REFRESH: refresh everything
	/////////////////////////////////////////////////////
	private void refresh()
	{
		// Zeroed first so that every listing finishing after this counts toward the new round of
		// 4.
		LoadedClouds = 0;
		getActivity().setProgressBarIndeterminateVisibility(Boolean.TRUE);
		recordItem.clear();
		// The list is cleared before the listings start, so each cloud's rows are appended to an
		// empty list.
		setListAdapter(adapter);            // the listing, also after Get All files or the index
		adapter.notifyDataSetChanged();
		reloadAllCloud();
	}
	/**
	 * Click handler of the small refresh icon.
	 */
	public class SmallRefreshClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v)
		{
			refresh();
		}    
	}
	//---------------------------------------------------
	//	GetAllFiles - list all files of every folder recursively
	//---------------------------------------------------
	private void getAllFiles()
	{
		// recordItemAll now drives the list and, through shownItems, the click positions.
		setListAdapter(adapterAll);            // show all files
		
		//activate boxAPI
		if(Activity_Main.BOX_Service==null){
			// The recursive Box listing uses this shared instance, so it is set before any task
			// starts.
			Activity_Main.BOX_Service = Box.getInstance(BOX_API_KEY);
		}
		
		// One task per folder of the current list; each task starts more tasks for the subfolders
		// it finds.
		for (int i = 0;i<recordItem.size();i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map = recordItem.get(i);
			if (((String) map.get("type")).equalsIgnoreCase("folder")){
				getAllFilesTask gaft = new getAllFilesTask(map);
				gaft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);					
			}
		}
	}
	private void pasteFromCloud()
	{
	}

	//	Delete file from cloud, using cloud, path and id
	private void deleteFromCloud(String cloud, String path, Long id)
	{       
		// Deletes one item on the named cloud, compared without regard to case. Dropbox and Google
		// deletes are blocking calls made right here; Box and SkyDrive report through callbacks
		// with toasts. Any exception is printed, so a failed Dropbox or Google delete shows
		// nothing to the user.
		try {
			if (cloud.equalsIgnoreCase("dropbox")){
				DB_mApi.delete(path);
			}
			else if (cloud.equalsIgnoreCase("box")){
				Box box = Box.getInstance(BOX_API_KEY);
				// Box deletes by the numeric id of the row, as type "file".
				box.delete(BOX_authToken, "file", id, new DeleteListener() {
					@Override
					public void onIOException(IOException e) {
						showToast("Error delete box " + e.getMessage(), Toast.LENGTH_LONG);
					}
					@Override
					public void onComplete(String status) {
						// Only the status s_delete_node counts as deleted.
						if (!status.equals("s_delete_node"))
							showToast("Error delete box", Toast.LENGTH_SHORT);
						else
							showToast("Box deleted", Toast.LENGTH_SHORT); 
					}
				});        		
			}
			else if (cloud.equalsIgnoreCase("google")){
				// For Google rows path holds the file id.
				Activity_Main.G_DriveService.files().delete(path).execute();
			}
			else if (cloud.equalsIgnoreCase("skydrive")){                         
				Activity_Main.SKY_Client.deleteAsync(path, new LiveOperationListener(){

					@Override
					public void onError(LiveOperationException exception,
							LiveOperation operation) {
						showToast("Error delete sky", Toast.LENGTH_SHORT);
					}

					@Override
					public void onComplete(LiveOperation operation) {
						showToast("Sky deleted", Toast.LENGTH_SHORT);
					}        			 
				});
			}
			else{
				Log.e("deleteFromCloud", "unknown error");
			}}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	//-----------------------------------------------------------------------------------------------------
	//    OnOPTION: dialog for define operations of sort/search/filter
	//-----------------------------------------------------------------------------------------------------  
	public Dialog sortDialog()
	{
		// Each option sorts recordItem in place with a comparator from Util and redraws the live
		// adapter; the last option folds split and erasure parts with specialSort.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] sortOptions = {"Sort by Name", "Sort by Size", "Sort by Date", "Sort by Type", "Sort by Cloud", "Special Sort"};
		builder.setItems(sortOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				switch(which) {
				case 0:
					Collections.sort(recordItem, new Util.CustomComparatorName());
					lv.requestLayout();
					adapter.notifyDataSetChanged();
					break;
				case 1:
					Collections.sort(recordItem, new Util.CustomComparatorSize());
					lv.requestLayout();
					adapter.notifyDataSetChanged();
					break;
				case 2:
					showToast("Will sort by date", Toast.LENGTH_SHORT);
					Collections.sort(recordItem, new Util.CustomComparatorDate());
					lv.requestLayout();
					adapter.notifyDataSetChanged();
					break;
				case 3:
					Collections.sort(recordItem, new Util.CustomComparatorType());
					lv.requestLayout();
					adapter.notifyDataSetChanged();
					break;
				case 4:
					Collections.sort(recordItem, new Util.CustomComparatorCloud());
					lv.requestLayout();
					adapter.notifyDataSetChanged();
					break;
				case 5:
					specialSort();                    
					break;
				}
			}
		});
		return builder.create();
	}

	/**
	 * Names of split parts collected by fillData(); the field keeps its entries between calls.
	 */
	private ArrayList<String> specialItem  = new ArrayList<String>();
	private HashMap<String, Object> specialMap = new HashMap<String, Object>();
	/**
	 * Folds part rows into one row per base name: ".split" parts become mode SPLIT, ".crs" parts
	 * mode ERASURE, with size 2000000 times the number of parts. For "v.mp4.crs0", "v.mp4.crs1"
	 * and "v.mp4.crs2" this leaves one row "v.mp4", ERASURE, size 6000000, and the list is then
	 * sorted by mode.
	 */
	private void specialSort()
	{
		ArrayList<HashMap<String, Object>> recordItemTemp = new ArrayList<HashMap<String, Object>>();		// hold the part that need to update and put back in recordItem later
		ArrayList<Integer> pos = new ArrayList<Integer>();						// holding the position of invalid files

		for (HashMap<String, Object> m : recordItem){
			String name = (String) m.get("name");
			// A row holding both markers is counted as a split part, since ".split" is tested
			// first.
			if (name.contains(".split") | name.contains(".crs")){
				// indexOf returns the first row equal in content, so each part row's own position
				// is recorded in list order.
				pos.add(recordItem.indexOf(m));
				HashMap<String, Object> mm = new HashMap<String, Object>();
				if (name.contains(".split")){		// split files all have default size 2MB
					mm.put("name", name.substring(0, name.indexOf(".split")));
					mm.put("mode", "SPLIT");
					mm.put("cloud_pic", R.drawable.multi);
					mm.put("type", "file");
					mm.put("pic", R.drawable.doc);
					mm.put("size", (long)2000000);
				}
				else if (name.contains(".crs")){
					mm.put("name", name.substring(0, name.indexOf(".crs")));
					mm.put("mode", "ERASURE");
					mm.put("cloud_pic", R.drawable.multi);
					mm.put("type", "file");
					mm.put("pic", R.drawable.doc);
					mm.put("size", (long)2000000);
				}
				// HashMap equality compares content, so the three parts of "v.mp4" build equal
				// maps and only the first is kept.
				if (!recordItemTemp.contains(mm))
					recordItemTemp.add(mm);	// map with same name only added once
			}			
		}
		for (HashMap<String, Object> m : recordItemTemp){
			String name = (String) m.get("name");
			int index = recordItemTemp.indexOf(m);

			// find how many parts the folded row stands for (recordItem still holds them)
			String part = name + (m.get("mode").equals("SPLIT") ? ".split" : ".crs");
			int count = 0;
			for (HashMap<String, Object> map : recordItem){
				// Every row whose name starts with the base name plus the marker is counted as a
				// part of it.
				if (((String)map.get("name")).startsWith(part))
					count++;
			}
			DecimalFormat decim = new DecimalFormat("0.00");
			// The divisions are in double, so the two decimals stay: with count 3, 2000000 * 3 =
			// 6000000 bytes shows "5.72MB".
			m.put("ssize", decim.format( (long)m.get("size") * (long)count/1024.0/1024) + "MB");
			m.put("size", (long)m.get("size")*count);

			recordItemTemp.set(index, m);
		}
		// Positions were collected in ascending order, and each removal shifts the later rows up
		// by one, hence minus i: positions 2, 5 and 7 are removed as 2, 4 and 5. The difference is
		// an int, so remove(int) by index is called, not remove(Object).
		for (int i = 0;i<pos.size();i++)
			recordItem.remove(pos.get(i)-i);				// remove the invalid files suffix

		for (HashMap<String, Object> m : recordItemTemp)
			recordItem.add(m);

		recordItemTemp.clear();
		// Sorted by mode, so the folded rows are grouped apart from the normal ones.
		Collections.sort(recordItem, new Util.CustomComparatorMode());
		lv.requestLayout();
		adapter.notifyDataSetChanged();        
	}


	// Search
	public Dialog searchDialog()
	{
		// The first dialog picks a kind of search; each kind shows the same text prompt with
		// another message, and whichever is picked, OK runs one Dropbox search for the text from
		// "/" and only logs each match's name, size and path.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		String[] searchOptions = {"Search by Name", "Search by Size", "Search by Date", "Search by Type"};

		// user input filename for searching
		final AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
		builder2.setTitle("Search for files");
		final EditText input = new EditText(getActivity());
		input.setId(0);
		builder2.setView(input);
		builder2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				final String value = input.getText().toString();
				// The search goes over the network, so it runs off the UI thread.
				new Thread(new Runnable() {
					public void run() {
						try{
							if (value !=null){
								List<DropboxAPI.Entry> searches = DB_mApi.search("/", value, 0, false);
								for( int j=0; j< searches.size(); j++){
									DropboxAPI.Entry e = searches.get(j);
									Log.d("", e.fileName() + " , " + e.bytes + " , " + e.path);

								}
							}
						}
						catch (Exception e){
							e.printStackTrace();
						}
					}
				}).start();
			}
		}).create();

		builder.setItems(searchOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				switch(which) {
				case 0:
					showToast("Will search by name", Toast.LENGTH_SHORT);
					builder2.setMessage("Enter the file name");
					builder2.show();
					break;
				case 1:
					showToast("Will search by size", Toast.LENGTH_SHORT);
					builder2.setMessage("Enter the file size");
					builder2.show();
					break;
				case 2:

					showToast("Will search by date", Toast.LENGTH_SHORT);
					builder2.setMessage("Enter the file date");
					builder2.show();
					break;
				case 3:
					showToast("Will search by type", Toast.LENGTH_SHORT);
					builder2.setMessage("Enter the file type");
					builder2.show();
					break;
				}
			}
		});
		return builder.create();
	}

	// filter
	public Dialog filterDialog()
	{
		// The typed text goes unchanged into fetchSomeNotes as the where clause, for example
		// cloud='dropbox'. The matching index rows are shown from a cursor and copied into
		// recordItem by fillData; a clause the database rejects is printed and the list stays as
		// it was.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// user input filter
		builder.setTitle("SQL where clause");
		builder.setMessage("Example name='what' or cloud='dropbox'");
		final EditText input = new EditText(getActivity());
		input.setId(0);
		builder.setView(input);
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				if (value != null){
					try{
						cursor = sqlHelper.fetchSomeNotes(value);
						fillData(cursor);
						String[] from = new String[] {"name", "type", "pic", "ssize", "cloud_pic", "mode", "globalpath"};
						SimpleCursorAdapter in = new SimpleCursorAdapter(getActivity(), R.layout.list_row, cursor,
								from, new int[]{ R.id.name, R.id.type, R.id.list_image, R.id.size, R.id.cloud_image, R.id.mode, R.id.path });
						setListAdapter(in);
						lv.requestLayout();
						in.notifyDataSetChanged();
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		return builder.create();
	}

	//-----------------------------------------------------------------------------------------------------
	//    TASKS: list files from the clouds
	//----------------------------------------------------------------------------------------------------- 
	private class getDeeperFilesTask extends AsyncTask<String, Void, String>     
	{

		/**
		 * Lists one folder's direct children from its cloud and replaces recordItem with them.
		 * Dropbox and Google list inside doInBackground into recordItem3, which onPostExecute
		 * applies on the UI thread; Box and SkyDrive start requests whose callbacks replace
		 * recordItem themselves, and the returned "box" or "sky" tells onPostExecute to leave the
		 * list alone.
		 */
		private long startTime = new Date().getTime();  // timing amtask
		private ArrayList<HashMap<String, Object>> recordItem3 = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map = new HashMap<String,Object>();

		public getDeeperFilesTask(HashMap<String, Object> map)
		{
			// The folder row to list, from a click or from previousMap on back.
			this.map = map;
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String path = (String) map.get("path");
			String cloud = (String) map.get("cloud");
			String name = (String) map.get("name");
			// Children are named below the folder: under "Docs/" a file "a.txt" gets "Docs/a.txt"
			// and a subfolder "Sub" gets "Docs/Sub/", the form fetchChildren matches.
			final String globalpath = (String) map.get("globalpath");   // get global user defined path
			if (cloud.equalsIgnoreCase("dropbox"))
			{
				String mErrorMsg = "initial";
				DropboxAPI.Entry dirent = null;
				// get dropboxfile
				try {
					// Asks for the folder's metadata with its child list, up to 1000 entries.
					dirent = DB_mApi.metadata(path, 1000, null, true, null);
					if (dirent.isDir){
						if (dirent.contents != null){
							DecimalFormat decim = new DecimalFormat("0.00");
							for (DropboxAPI.Entry ent : dirent.contents) 
							{            		
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", ent.fileName());
								if (ent.isDir){							// if it is a folder, change the pic and set isdir
									map.put("type", "folder");
									map.put("pic", R.drawable.dir);
									map.put("isdir", true);
									map.put("globalpath", globalpath + ent.fileName() + "/");
								}
								else{
									map.put("globalpath", globalpath + ent.fileName());
									map.put("isdir", false);
									map.put("type", "file");
									String ext = "";
									try{ext = ent.fileName().substring(ent.fileName().lastIndexOf("."), ent.fileName().length());}
									catch(Exception e){}
									Util.ExtensionChooser(ext , map);
								}

								map.put("size", ent.bytes);
								map.put("ssize", decim.format((double)ent.bytes/1024.0/1024.0) + "MB");
								map.put("cloud", "dropbox");
								map.put("cloud_pic", R.drawable.dropbox);
								map.put("path", ent.path);
								map.put("mode", "normal");
								map.put("id", Long.parseLong("1"));
								// ischild true marks rows found below the root listing.
								map.put("ischild", true);
								recordItem3.add(map);
							}
						}
						else{
							mErrorMsg = "File or empty directory";
						}
					}
					else {                    
						mErrorMsg = "File or empty directory";                    
					}            
				} 
				catch (DropboxException e) {
					mErrorMsg = e.toString();
					e.printStackTrace();
				}
				Log.i("dbErrorMsg", mErrorMsg);

				long endTime = new Date().getTime();
				long diff = endTime - startTime;
				Log.i("getDropboxFiles", "TOTAL TIME: " + diff + "ms");	
				// dirent stays null only when metadata threw; then the result reports no files.
				return (dirent!=null)?("Total Dropbox files found: " + dirent.contents.size()):("No Dropbox files found");
			}

			else if (cloud.equalsIgnoreCase("box")){
				Box box = Box.getInstance(BOX_API_KEY);
				// Box folders are listed by numeric id, so this cast needs a Long under "id".
				Long folderId = (Long) map.get("id");
				box.getAccountTree(BOX_authToken, folderId, new String[] { "onelevel" },
						new GetAccountTreeListener() {
					final long startTime = new Date().getTime();    // TIMING on TASK:getBoxfiles
					final ArrayList<HashMap<String, Object>> recordItem3 = new ArrayList<HashMap<String, Object>>();

					@Override
					public void onComplete(final BoxFolder boxFolder, String status) {
						if (status.equals("listing_ok")){	// this operation operates successfully

							items = new TreeListItem[boxFolder.getFoldersInFolder().size() + boxFolder.getFilesInFolder().size()];
							DecimalFormat decim = new DecimalFormat("0.00");
							int i = 0;
							// 1st: for the first sub-level, get the folders' name and id only
							Iterator<? extends BoxFolder> foldersIterator = boxFolder.getFoldersInFolder().iterator();
							while (foldersIterator.hasNext()) {
								BoxFolder subfolder = foldersIterator.next();
								TreeListItem item = new TreeListItem();
								item.id = subfolder.getId();
								item.name = subfolder.getFolderName();			// folder's name
								item.type = TreeListItem.TYPE_FOLDER;			// mark it as folder                    
								item.folder = subfolder;
								item.updated = subfolder.getUpdated();

								items[i] = item;
								i++;            // also count the number of items;

								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", item.name);
								map.put("type", "folder");
								map.put("pic", R.drawable.dir);
								map.put("size", item.folder.getSize());
								map.put("ssize", decim.format((double)item.folder.getSize()/1024.0/1024.0) + "MB");
								map.put("cloud", "box");
								map.put("cloud_pic", R.drawable.box);
								map.put("path", subfolder.getPath());
								map.put("id", item.id);
								map.put("mode", "normal");
								map.put("globalpath", globalpath + item.name + "/");
								map.put("isdir", true);
								map.put("ischild", true);
								recordItem3.add(map);
							}
							// 2nd: for the first sub-level, get the files' name, id, and size
							Iterator<? extends BoxFile> filesIterator = boxFolder.getFilesInFolder().iterator();
							while(filesIterator.hasNext())
							{
								BoxFile boxFile = filesIterator.next();
								TreeListItem item = new TreeListItem();
								item.id = boxFile.getId();
								item.name = boxFile.getFileName();
								item.type = TreeListItem.TYPE_FILE;
								item.file = boxFile;
								item.updated = boxFile.getUpdated();

								items[i] = item;
								i++;

								// cache the record needed
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", item.name);
								map.put("type", "file");

								String ext = "";
								try{ext = item.name.substring(item.name.lastIndexOf("."), item.name.length());}
								catch(Exception e){}
								Util.ExtensionChooser(ext , map);

								map.put("size", item.file.getSize());
								map.put("ssize", decim.format((double)item.file.getSize()/1024.0/1024.0) + "MB");
								map.put("cloud", "box");
								map.put("cloud_pic", R.drawable.box);
								map.put("path", boxFile.getFolder().getPath() + boxFile.getFileName());
								map.put("id", item.id);
								map.put("mode", "normal");
								map.put("globalpath", globalpath + item.name);
								map.put("isdir", false);
								map.put("ischild", true);
								recordItem3.add(map);            		
							}

							// 3rd print out timing and counting info
							long endTime = new Date().getTime();
							long diff = endTime - startTime;
							Log.i("getBoxFiles", "TOTAL TIME: " + diff + "ms");
							Log.i("getBoxFiles", "Total Box files found: " + i);

							// The callback replaces the list itself, since doInBackground has
							// already returned "box".
							recordItem.clear();
							recordItem.addAll(recordItem3);
							// Posted so the jump to the top happens after the new rows are laid
							// out.
							lv.post(new Runnable() {
								@Override
								public void run() {
									lv.setSelectionFromTop(0, 0);
								}
							});
							lv.requestLayout();
							setListAdapter(adapter);            // the folder, also from the index or Get All files
							adapter.notifyDataSetChanged();
						}		
						else                         // something wrong in the operation 
							showToast("getBoxFiles error", Toast.LENGTH_SHORT);
					}
					@Override
					public void onIOException(IOException e){
						showToast("Failed to get tree - " + e.getMessage(), Toast.LENGTH_LONG);
					}
				});
				// Returned while the Box request is still running.
				return "box";
			}

			else if(cloud.equalsIgnoreCase("google"))
			{
				// The Drive service is fetched again for every listing and once more if the first
				// call gives null.
				Activity_Main.G_DriveService = Util.getDriveService();
				if (Activity_Main.G_DriveService == null){
					Activity_Main.G_DriveService = Util.getDriveService();
					Log.e("driveService", "null");
				}

				Drive.Files.List request;
				try {
					// Lists the children of the folder whose id is in path, without trashed files,
					// up to 1000 per page: an id "abc" gives "'abc' in parents and trashed=false".
					request =  Activity_Main.G_DriveService.files().list().setMaxResults(1000).setQ("'" + path + "' in parents and trashed=false");
				} catch (IOException e1) {
					e1.printStackTrace();
					return e1.toString();
				}
				FileList files;
				// One request per page, with the next page's token set after each. length() >= 0
				// holds for any string, so only a null token ends the loop.
				do {
					try {
						long started = new Date().getTime();
						files = request.execute();
						long ended = new Date().getTime();
						long took = ended - started;
						Log.e("getDriveFiles", "TIME: " + took + "ms");
					} catch (IOException e) {
						e.printStackTrace();
						Log.i("getDriveFiles", e.getMessage());
						return e.toString();
					}

					List<com.google.api.services.drive.model.File> fileList = files.getItems();
					Log.i("getDriveFiles", "GoogleDrive Files found: " + fileList.size());
					DecimalFormat decim = new DecimalFormat("0.00");
					for (com.google.api.services.drive.model.File f : fileList) 
					{
						String fileId = f.getId();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", f.getTitle());
						// Folders are told apart by their MIME type; every other type is a file.
						if (f.getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder")){
							map.put("type", "folder");
							map.put("pic", R.drawable.dir);
							map.put("isdir", true);
							map.put("globalpath", globalpath + f.getTitle() + "/");
						}
						else{
							map.put("isdir", false);
							map.put("globalpath", globalpath + f.getTitle());
							map.put("type", "file");
							String ext = f.getFileExtension();
							// Files without an extension get the refresh icon.
							if (ext!= null)
								Util.ExtensionChooser("." + ext , map);
							else{
								map.put("pic", R.drawable.refresh);
							}
						}

						// A null size is shown as "0 bytes" and stored as 0, so sorting and
						// progress still see a number.
						if (f.getFileSize() == null){
							map.put("size", (long) 0);
							map.put("ssize", "0 bytes");
						}
						else{
							map.put("size", f.getFileSize());
							map.put("ssize", decim.format(f.getFileSize()/1024.0/1024.0) + "MB");
						}
						map.put("cloud", "google");
						map.put("cloud_pic", R.drawable.google_drive);
						map.put("path", fileId);
						map.put("mode", "normal");
						// Every Google row gets id 3; delete and download use path instead.
						map.put("id", (long) 3);
						map.put("ischild", true);
						recordItem3.add(map);
					}
					request.setPageToken(files.getNextPageToken());
				} while (request.getPageToken() != null &&
						request.getPageToken().length() >= 0);
				long endTime = new Date().getTime();
				long diff = endTime - startTime;
				Log.i("getDriveFiles", "TOTAL TIME: " + diff + "mili seconds");
				// Counts the items of the last page only.
				return "Total GDrive files found: " + files.getItems().size();
			}

			else if(cloud.equalsIgnoreCase("skydrive"))
			{
				// path is the SkyDrive object id; "/files" asks for its children.
				assert path != null;
				Log.e("sky path", path);

				Activity_Main.SKY_Client.getAsync(path + "/files", new LiveOperationListener() 
				{
					final ArrayList<HashMap<String, Object>> recordItem3 = new ArrayList<HashMap<String, Object>>();

					public void onComplete(LiveOperation operation)
					{
						JSONObject result = operation.getResult();
						if (result.has("error")) {
							JSONObject error = result.optJSONObject("error");
							String message = error.optString("message");
							String code = error.optString("code");
							showToast(code + ": " + message, Toast.LENGTH_SHORT);
						} 
						else {
							JSONArray data = result.optJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								SkyDriveObject skyDriveObj = SkyDriveObject.create(data.optJSONObject(i));
								DecimalFormat decim = new DecimalFormat("0.00");

								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", skyDriveObj.getName());                        
								if (skyDriveObj.getType().equalsIgnoreCase("folder")){

									SkyDriveFolder folder = (SkyDriveFolder) SkyDriveFolder.create(data.optJSONObject(i));
									map.put("type", "folder");
									map.put("pic", R.drawable.dir);
									map.put("size", Long.parseLong(skyDriveObj.getObjSize()));
									map.put("ssize", decim.format((double)Long.parseLong(skyDriveObj.getObjSize())/1024.0/1024.0)+ "MB");
									map.put("isdir", true);
									map.put("globalpath", globalpath + skyDriveObj.getName() + "/");
								}
								else if (skyDriveObj.getType().equalsIgnoreCase("file")){
									map.put("isdir", false);
									map.put("globalpath", globalpath + skyDriveObj.getName());

									SkyDriveFile sdf = (SkyDriveFile) SkyDriveFile.create(data.optJSONObject(i));
									map.put("type", "file");
									String ext = skyDriveObj.getName();   //check file extension
									try{ext = ext.substring(ext.lastIndexOf("."), ext.length());}
									catch(Exception e){ext = "";}          //set to unknown, default icon

									if (ext.equalsIgnoreCase(".docx") || ext.equalsIgnoreCase(".doc"))
										map.put("pic", R.drawable.word);
									else if (ext.equalsIgnoreCase(".pptx") || ext.equalsIgnoreCase(".ppt"))
										map.put("pic", R.drawable.ppt);
									else if (ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlsx"))
										map.put("pic", R.drawable.excel);
									else if (ext.equalsIgnoreCase(".pdf"))
										map.put("pic", R.drawable.pdf);
									else if (ext.equalsIgnoreCase(".apk"))
										map.put("pic", R.drawable.appicon);
									else if (ext.equalsIgnoreCase(".rar") || ext.equalsIgnoreCase(".zip")
											|| ext.equalsIgnoreCase(".gzip") || ext.equalsIgnoreCase(".gz"))
										map.put("pic", R.drawable.zip);
									else if (ext.equalsIgnoreCase(".htm") || ext.equalsIgnoreCase(".html"))
										map.put("pic", R.drawable.html32);
									else if (ext.equalsIgnoreCase(".txt"))
										map.put("pic", R.drawable.page);
									else if (ext.equalsIgnoreCase(".bin"))
										map.put("pic", R.drawable.doc);
									else
										map.put("pic", R.drawable.help);

									map.put("size", sdf.getSize());
									map.put("ssize", decim.format((double)sdf.getSize()/1024.0/1024.0) + "MB");
								}     
								else if (skyDriveObj.getType().equalsIgnoreCase("audio")){
									map.put("isdir", false);
									map.put("globalpath", globalpath + skyDriveObj.getName());

									SkyDriveAudio sda = (SkyDriveAudio) SkyDriveAudio.create(data.optJSONObject(i));
									map.put("type", "file");
									map.put("pic", R.drawable.music);

									map.put("size", sda.getSize());
									map.put("ssize", decim.format((double)sda.getSize()/1024.0/1024.0) + "MB");
								}   
								else if (skyDriveObj.getType().equalsIgnoreCase("photo")){
									map.put("isdir", false);
									map.put("globalpath", globalpath + skyDriveObj.getName());

									SkyDrivePhoto sdp = (SkyDrivePhoto) SkyDrivePhoto.create(data.optJSONObject(i));
									map.put("type", "file");
									map.put("pic", R.drawable.picture);

									map.put("size", sdp.getSize());
									map.put("ssize", decim.format((double)sdp.getSize()/1024.0/1024.0) + "MB");
								}     
								else if (skyDriveObj.getType().equalsIgnoreCase("video")){
									map.put("isdir", false);
									map.put("globalpath", globalpath + skyDriveObj.getName());

									SkyDriveVideo sdv = (SkyDriveVideo) SkyDriveVideo.create(data.optJSONObject(i));
									map.put("type", "file");
									map.put("pic", R.drawable.video);

									map.put("size", sdv.getSize());
									map.put("ssize", decim.format((double)sdv.getSize()/1024.0/1024.0) + "MB");
								}
								else {
									map.put("isdir", false);
									map.put("globalpath", globalpath + skyDriveObj.getName());

									map.put("type", "file");
									map.put("pic", R.drawable.help);
									try {
										map.put("size", data.optJSONObject(i).getLong("size"));
										map.put("ssize", decim.format(data.optJSONObject(i).getLong("size")/1024.0/1024.0 ) + "MB");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}        

								map.put("cloud", "skydrive");
								map.put("cloud_pic", R.drawable.skydrive);
								map.put("path", skyDriveObj.getId());

								map.put("mode", "normal");
								map.put("id", Long.parseLong("4"));
								map.put("ischild", true);
								recordItem3.add(map);    
							}    						
							long endTime = new Date().getTime();
							long diff = endTime - startTime;
							Log.i("getSkyFiles", "TOTAL TIME: " + diff + "ms");
							Log.i("getSkyFiles", "Total Sky files found:" + data.length());

							recordItem.clear();
							recordItem.addAll(recordItem3);
							lv.post(new Runnable() {
								@Override
								public void run() {
									lv.setSelectionFromTop(0, 0);
								}
							});
							lv.requestLayout();
							setListAdapter(adapter);            // the folder, also from the index or Get All files
							adapter.notifyDataSetChanged();  
						}
					}
					public void onError(LiveOperationException exception, LiveOperation operation) {
						showToast(exception.getMessage(), Toast.LENGTH_SHORT);
					}
				});
				return "sky";
			}
			// Any other cloud gives "unknown", and onPostExecute then replaces the list with the
			// empty recordItem3.
			return "unknown";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground; for Dropbox and Google it is the step
			// that shows the rows.
			showToast("getDeeperFiles " + result, Toast.LENGTH_SHORT);
			Log.i("getDropboxFiles", "onPostExecute: " + result);
			// "|" evaluates both tests; either name means a callback will fill the list.
			if (result.equalsIgnoreCase("box") | result.equalsIgnoreCase("sky")){
			}
			else{
				recordItem.clear();
				recordItem.addAll(recordItem3);
				lv.post(new Runnable() {
					@Override
					public void run() {
						lv.setSelectionFromTop(0, 0);
					}
				});				
				lv.requestLayout();
				setListAdapter(adapter);            // the folder, also from the index or Get All files
				adapter.notifyDataSetChanged();
			}
		}   

	}
	///////////////////////////////////////////////////////////////////
	private class getAllFilesTask extends AsyncTask<String, Void, String>     
	{
		/**
		 * One task lists one folder and starts a new task for every subfolder it finds, so the
		 * whole tree is walked with no depth limit and one task per folder. Dropbox and Google
		 * rows reach recordItemAll in onPostExecute, Box and SkyDrive rows in their callbacks.
		 */
		HashMap<String, Object> map = new HashMap<String,Object>();
		private ArrayList<HashMap<String, Object>> recordItemNew = new ArrayList<HashMap<String, Object>>();
		
		/**
		 * Set when the task is built, so the logged time includes any wait in the thread pool.
		 */
		long startTime = new Date().getTime();

		public getAllFilesTask(HashMap<String, Object> map)
		{
			this.map = map;
		}

		@Override
		protected String doInBackground(String... params) 
		{        
			String status = "unknown";

			String path = (String) map.get("path");
			String cloud = (String) map.get("cloud");
			String name = (String) map.get("name");
			final String globalpath = (String) map.get("globalpath");     // get global path
			if (cloud.equalsIgnoreCase("dropbox"))
			{
				String dbErrorMsg = "initial";
				DropboxAPI.Entry dirent = null;
				try {
					// Asks for up to 10000 entries of the folder, more than the page listing's
					// 1000.
					dirent = Fragment_Cloud.this.DB_mApi.metadata(path, 10000, null, true, null);
					if (dirent.isDir){
						if (dirent.contents != null){
							DecimalFormat decim = new DecimalFormat("0.00");
							for (DropboxAPI.Entry ent : dirent.contents) 
							{            		
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", ent.fileName());
								if (ent.isDir){							// if it is a folder, change the pic
									map.put("type", "folder");
									map.put("pic", R.drawable.dir);
									map.put("isdir", true);
									map.put("globalpath", globalpath + ent.fileName() + "/");
								}
								else{
									map.put("isdir", false);
									map.put("globalpath", globalpath + ent.fileName());
									map.put("type", "file");
									String ext = "";
									try{ext = ent.fileName().substring(ent.fileName().lastIndexOf("."), ent.fileName().length());}
									catch(Exception e){}
									Util.ExtensionChooser(ext , map);
								}
								
								map.put("size", ent.bytes);
								map.put("ssize", decim.format((double)ent.bytes/1024.0/1024.0) + "MB");
								map.put("cloud", "dropbox");
								map.put("cloud_pic", R.drawable.dropbox);
								map.put("path", ent.path);
								map.put("mode", "normal");
								map.put("id", Long.parseLong("1"));
								map.put("ischild", true);

								// A subfolder starts its own task with the new row, whose
								// globalpath already carries this folder's prefix.
								if (ent.isDir){
									getAllFilesTask gaft = new getAllFilesTask(map);
									gaft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);                			                			
								}	                			
								recordItemNew.add(map);
							}
						}
						else{
							dbErrorMsg = "File or empty directory";
						}
					}
					else {
						dbErrorMsg = "File or empty directory";
					}            
				} 
				catch (DropboxException e) {
					dbErrorMsg = e.toString();
					e.printStackTrace();
				}
				Log.i("dbErrorMsg", dbErrorMsg);

				long endTime = new Date().getTime();
				long diff = endTime - startTime;
				Log.i("getDropboxFiles", "TOTAL TIME: " + diff + "ms");	
				// dirent is null only when metadata threw.
				status = (dirent!=null)?("Total Dropbox files found: " + dirent.contents.size()):("No Dropbox files found");
			}

			else if (cloud.equalsIgnoreCase("box")){
				// Returned at once, so onPostExecute leaves the rows to the callback.
				status = "box";
				Long folderId = (Long)map.get("id");
				Activity_Main.BOX_Service.getAccountTree(BOX_authToken, folderId, new String[] { "onelevel" },
						new GetAccountTreeListener() {
					long startTime = new Date().getTime();    // TIMING on TASK:getBoxfiles
					// This list belongs to the callback and hides the task's own recordItemNew.
					ArrayList<HashMap<String, Object>> recordItemNew = new ArrayList<HashMap<String, Object>>();

					@Override
					public void onComplete(final BoxFolder boxFolder, String status) {
						if (status.equals("listing_ok")){	// this operation operates successfully
							
							items = new TreeListItem[boxFolder.getFoldersInFolder().size() + boxFolder.getFilesInFolder().size()];
							DecimalFormat decim = new DecimalFormat("0.00");
							int i = 0;
							// 1st: for the first sub-level, get the folders' name and id only
							Iterator<? extends BoxFolder> foldersIterator = boxFolder.getFoldersInFolder().iterator();
							while (foldersIterator.hasNext()) {
								BoxFolder subfolder = foldersIterator.next();
								TreeListItem item = new TreeListItem();
								item.id = subfolder.getId();
								item.name = subfolder.getFolderName();			// folder's name
								item.type = TreeListItem.TYPE_FOLDER;			// mark it as folder                    
								item.folder = subfolder;
								item.updated = subfolder.getUpdated();

								items[i] = item;
								i++;            // also count the number of items;

								// cache the record needed
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", item.name);
								map.put("type", "folder");
								map.put("pic", R.drawable.dir);
								map.put("size", item.folder.getSize());
								map.put("ssize", decim.format((double)item.folder.getSize()/1024.0/1024.0) + "MB");
								map.put("cloud", "box");
								map.put("cloud_pic", R.drawable.box);
								map.put("path", subfolder.getPath());
								map.put("id", item.id);
								map.put("mode", "normal");
								map.put("globalpath", globalpath + item.name + "/");
								map.put("ischild", true);
								map.put("isdir", true);
								recordItemNew.add(map);

								// Each Box subfolder is listed by its own task, using the id
								// stored in the row.
								getAllFilesTask gaft = new getAllFilesTask(map);
								gaft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
							// 2nd: for the first sub-level, get the files' name, id, and size
							Iterator<? extends BoxFile> filesIterator = boxFolder.getFilesInFolder().iterator();
							while(filesIterator.hasNext())
							{
								BoxFile boxFile = filesIterator.next();
								TreeListItem item = new TreeListItem();
								item.id = boxFile.getId();
								item.name = boxFile.getFileName();
								item.type = TreeListItem.TYPE_FILE;
								item.file = boxFile;
								item.updated = boxFile.getUpdated();

								items[i] = item;
								i++;

								// cache the record needed
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", item.name);
								map.put("type", "file");

								String ext = "";
								try{ext = item.name.substring(item.name.lastIndexOf("."), item.name.length());}
								catch(Exception e){}
								Util.ExtensionChooser(ext , map);

								map.put("size", item.file.getSize());
								map.put("ssize", decim.format((double)item.file.getSize()/1024.0/1024.0) + "MB");
								map.put("cloud", "box");
								map.put("cloud_pic", R.drawable.box);
								map.put("path", boxFile.getFolder().getPath() + boxFile.getFileName());
								map.put("id", item.id);
								map.put("mode", "normal");
								map.put("globalpath", globalpath + item.name);
								map.put("ischild", true);
								map.put("isdir", false);
								recordItemNew.add(map);

							}

							// 3rd print out timing and counting info
							long endTime = new Date().getTime();
							long diff = endTime - startTime;
							Log.i("getBoxFiles", "TOTAL TIME: " + diff + "ms");
							Log.i("getBoxFiles", "Total Box files found: " + i);
							
							// The folder's rows are added in one step and the adapter redrawn.
							recordItemAll.addAll(recordItemNew);
							lv.requestLayout();
							adapterAll.notifyDataSetChanged();
						}		
						else{                         // something wrong in the operation 
							Log.w("getBoxFiles", "error, status not OK");
						}
					}
					@Override
					public void onIOException(IOException e){
						Log.w("getBoxFiles", "error " + e.getMessage());
					}
				});
			}

			else if(cloud.equalsIgnoreCase("google"))
			{
				// Same service setup and paging as the one-folder listing; the difference is the
				// recursion into folders.
				Activity_Main.G_DriveService = Util.getDriveService();
				if (Activity_Main.G_DriveService == null){
					Activity_Main.G_DriveService = Util.getDriveService();
					Log.e("driveService", "null");
				}

				Drive.Files.List request;
				try {
					request =  Activity_Main.G_DriveService.files().list().setMaxResults(1000).setQ("'" + path + "' in parents and trashed=false");
				} catch (IOException e1) {
					e1.printStackTrace();
					return e1.toString();
				}
				FileList files;
				do {
					try {
						files = request.execute();
					} catch (IOException e) {
						e.printStackTrace();
						return e.toString();
					}

					List<com.google.api.services.drive.model.File> fileList = files.getItems();
					Log.i("getDriveFiles", "GoogleDrive Files found: " + fileList.size());
					DecimalFormat decim = new DecimalFormat("0.00");
					for (com.google.api.services.drive.model.File f : fileList) 
					{
						String fileId = f.getId();
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("name", f.getTitle());
						if (f.getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder")){
							map.put("type", "folder");
							map.put("pic", R.drawable.dir);
							map.put("globalpath", globalpath + f.getTitle() + "/");
							map.put("isdir", true);
						}
						else{
							map.put("globalpath", globalpath + f.getTitle());
							map.put("isdir", false);
							map.put("type", "file");
							String ext = f.getFileExtension();
							if (ext!= null)
								Util.ExtensionChooser("." + ext , map);
							else{
								map.put("pic", R.drawable.refresh);
							}
						}

						if (f.getFileSize() == null){
							map.put("size", (long) 0);
							map.put("ssize", "0 bytes");
						}
						else{
							map.put("size", f.getFileSize());
							map.put("ssize", decim.format(f.getFileSize()/1024.0/1024.0) + "MB");
						}
						map.put("cloud", "google");
						map.put("cloud_pic", R.drawable.google_drive);
						map.put("path", fileId);
						map.put("mode", "normal");
						map.put("id", (long) 3);
						map.put("ischild", true);

						// Recursion only for folders, by the same MIME type test as above.
						if (f.getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder")){
							getAllFilesTask gaft = new getAllFilesTask(map);
							gaft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						recordItemNew.add(map);
					}
					request.setPageToken(files.getNextPageToken());
				} while (request.getPageToken() != null &&
						request.getPageToken().length() >= 0);
				long endTime = new Date().getTime();
				long diff = endTime - startTime;
				Log.i("getDriveFiles", "TOTAL TIME: " + diff + "mili seconds");
				status = "Total GDrive files found: " + files.getItems().size();
			}

			else if(cloud.equalsIgnoreCase("skydrive"))
			{
				// Returned at once, so onPostExecute leaves the rows to the SkyDrive callback.
				status = "sky";
				assert path != null;
				Log.e("sky path", path);
				Activity_Main.SKY_Client.getAsync(path + "/files", new LiveOperationListener() 
				{
					ArrayList<HashMap<String, Object>> recordItemNew = new ArrayList<HashMap<String, Object>>();

					public void onComplete(LiveOperation operation)
					{
						JSONObject result = operation.getResult();
						if (result.has("error")) {
							JSONObject error = result.optJSONObject("error");
							String message = error.optString("message");
							String code = error.optString("code");
							Log.w("getSkyFiles", "error " + code + ": " + message);
						} 
						else {
							JSONArray data = result.optJSONArray("data");
							for (int i = 0; i < data.length(); i++) {
								SkyDriveObject skyDriveObj = SkyDriveObject.create(data.optJSONObject(i));
								DecimalFormat decim = new DecimalFormat("0.00");

								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("name", skyDriveObj.getName());                        
								if (skyDriveObj.getType().equalsIgnoreCase("folder")){

									SkyDriveFolder folder = (SkyDriveFolder) SkyDriveFolder.create(data.optJSONObject(i));
									map.put("type", "folder");
									map.put("pic", R.drawable.dir);
									map.put("size", Long.parseLong(skyDriveObj.getObjSize()));
									// Unlike the other rows, this size text is the raw double, not
									// formatted to two decimals: 1572864 bytes gives "1.5MB".
									map.put("ssize", Long.parseLong(skyDriveObj.getObjSize())/1024.0/1024.0 + "MB");
									map.put("globalpath", globalpath + skyDriveObj.getName() + "/");
									map.put("isdir", true);
								}
								else if (skyDriveObj.getType().equalsIgnoreCase("file")){

									map.put("globalpath", globalpath + skyDriveObj.getName());
									map.put("isdir", false);

									SkyDriveFile sdf = (SkyDriveFile) SkyDriveFile.create(data.optJSONObject(i));
									map.put("type", "file");
									String ext = skyDriveObj.getName();   //check file extension
									try{ext = ext.substring(ext.lastIndexOf("."), ext.length());}
									catch(Exception e){ext = "";}          //set to unknown, default icon

									if (ext.equalsIgnoreCase(".docx") || ext.equalsIgnoreCase(".doc"))
										map.put("pic", R.drawable.word);
									else if (ext.equalsIgnoreCase(".pptx") || ext.equalsIgnoreCase(".ppt"))
										map.put("pic", R.drawable.ppt);
									else if (ext.equalsIgnoreCase(".xls") || ext.equalsIgnoreCase(".xlsx"))
										map.put("pic", R.drawable.excel);
									else if (ext.equalsIgnoreCase(".pdf"))
										map.put("pic", R.drawable.pdf);
									else if (ext.equalsIgnoreCase(".apk"))
										map.put("pic", R.drawable.appicon);
									else if (ext.equalsIgnoreCase(".rar") || ext.equalsIgnoreCase(".zip")
											|| ext.equalsIgnoreCase(".gzip") || ext.equalsIgnoreCase(".gz"))
										map.put("pic", R.drawable.zip);
									else if (ext.equalsIgnoreCase(".htm") || ext.equalsIgnoreCase(".html"))
										map.put("pic", R.drawable.html32);
									else if (ext.equalsIgnoreCase(".txt"))
										map.put("pic", R.drawable.page);
									else if (ext.equalsIgnoreCase(".bin"))
										map.put("pic", R.drawable.doc);
									else
										map.put("pic", R.drawable.help);

									map.put("size", sdf.getSize());
									map.put("ssize", decim.format((double)sdf.getSize()/1024.0/1024.0) + "MB");
								}     
								else if (skyDriveObj.getType().equalsIgnoreCase("audio")){
									map.put("globalpath", globalpath + skyDriveObj.getName());
									map.put("isdir", false);
									SkyDriveAudio sda = (SkyDriveAudio) SkyDriveAudio.create(data.optJSONObject(i));
									map.put("type", "file");
									map.put("pic", R.drawable.music);

									map.put("size", sda.getSize());
									map.put("ssize", decim.format((double)sda.getSize()/1024.0/1024.0) + "MB");
								}   
								else if (skyDriveObj.getType().equalsIgnoreCase("photo")){
									map.put("globalpath", globalpath + skyDriveObj.getName());
									map.put("isdir", false);
									SkyDrivePhoto sdp = (SkyDrivePhoto) SkyDrivePhoto.create(data.optJSONObject(i));
									map.put("type", "file");
									map.put("pic", R.drawable.picture);

									map.put("size", sdp.getSize());
									map.put("ssize", decim.format((double)sdp.getSize()/1024.0/1024.0) + "MB");
								}     
								else if (skyDriveObj.getType().equalsIgnoreCase("video")){
									map.put("globalpath", globalpath + skyDriveObj.getName());
									map.put("isdir", false);

									SkyDriveVideo sdv = (SkyDriveVideo) SkyDriveVideo.create(data.optJSONObject(i));
									map.put("type", "file");
									map.put("pic", R.drawable.video);

									map.put("size", sdv.getSize());
									map.put("ssize", decim.format((double)sdv.getSize()/1024.0/1024.0) + "MB");
								}
								else {
									map.put("globalpath", globalpath + skyDriveObj.getName());
									map.put("isdir", false);
									map.put("type", "file");
									map.put("pic", R.drawable.help);
									try {
										map.put("size", data.optJSONObject(i).getLong("size"));
										map.put("ssize", decim.format(data.optJSONObject(i).getLong("size")/1024.0/1024.0 ) + "MB");
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}        								
								map.put("cloud", "skydrive");
								map.put("cloud_pic", R.drawable.skydrive);
								map.put("path", skyDriveObj.getId());
								map.put("mode", "normal");
								map.put("id", Long.parseLong("4"));
								map.put("ischild", true);

								// Subfolders start their own task, listed by object id plus
								// "/files".
								if (skyDriveObj.getType().equalsIgnoreCase("folder")){
									getAllFilesTask gaft = new getAllFilesTask(map);
									gaft.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);                			                			
								}		                			                			
								recordItemNew.add(map);    
							}    						
							long endTime = new Date().getTime();
							long diff = endTime - startTime;
							Log.i("getSkyFiles", "TOTAL TIME: " + diff + "ms");
							Log.i("getSkyFiles", "Total Sky files found:" + data.length());

							recordItemAll.addAll(recordItemNew);
							lv.requestLayout();
							adapterAll.notifyDataSetChanged();
						}
					}
					public void onError(LiveOperationException exception, LiveOperation operation) {
						Log.w("getSkyFiles", "error " + exception.getMessage());
					}
				});
			}
			return status;
		}

		@Override
		protected void onPostExecute(final String result) {
			// For Dropbox and Google this is the step that shows the task's rows.
			Log.w("getDeeperFiles", "onPostExecute: " + result);
			if (result.equalsIgnoreCase("box") | result.equalsIgnoreCase("sky")){
			}
			else{
				recordItemAll.addAll(recordItemNew);
				lv.requestLayout();
				adapterAll.notifyDataSetChanged();
			}
		}   
	}
	///////////////////////////////////////////////////////////////////	
	private class getDropboxFiles extends AsyncTask<String, Void, String>     
	{

		/**
		 * Lists the Dropbox root "/" in the background into recordItem3; onPostExecute appends the
		 * rows to recordItem and counts Dropbox as loaded.
		 */
		ArrayList<HashMap<String, Object>> recordItem3 = new ArrayList<HashMap<String, Object>>();

		@Override
		protected String doInBackground(String... arg0) 
		{
			final long startTime = new Date().getTime();
			String mErrorMsg = "initial";
			DropboxAPI.Entry dirent = null;
			try{
				// Asks for the root's metadata with its child list, up to 1000 entries.
				dirent = DB_mApi.metadata("/", 1000, null, true, null);

				if (dirent.isDir){
					if (dirent.contents != null){
						DecimalFormat decim = new DecimalFormat("0.00");
						for (DropboxAPI.Entry ent : dirent.contents) 
						{            		
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("name", ent.fileName());
							if (ent.isDir){							// if it is a folder, change the pic
								map.put("type", "folder");
								map.put("pic", R.drawable.dir);
								map.put("isdir", true);
								// Root rows carry just the name, plus "/" for folders, as the
								// start of their globalpath.
								map.put("globalpath", ent.fileName() + "/");
							}
							else{
								map.put("isdir", false);
								map.put("globalpath", ent.fileName());
								map.put("type", "file");
								String ext = "";
								try{ext = ent.fileName().substring(ent.fileName().lastIndexOf("."), ent.fileName().length());}
								catch(Exception e){}
								Util.ExtensionChooser(ext , map);								
							}
							map.put("size", ent.bytes);
							map.put("ssize", decim.format((double)ent.bytes/1024.0/1024.0) + "MB");
							map.put("cloud", "dropbox");
							map.put("cloud_pic", R.drawable.dropbox);
							map.put("path", ent.path);
							map.put("mode", "normal");
							map.put("id", Long.parseLong("1"));
							// ischild false marks root rows; onStart and back at the root show
							// only these from the index.
							map.put("ischild", false);
							recordItem3.add(map);
						}
					}
					else{
						mErrorMsg = "File or empty directory";                        
					}
				}
				else {
					mErrorMsg = "File or empty directory";                    
				}            
			} 

			catch (DropboxException e) {
				mErrorMsg = e.toString();
				e.printStackTrace();
			}
			Log.i("mErrorMsg", mErrorMsg);

			long endTime = new Date().getTime();
			long diff = endTime - startTime;
			Log.i("getDropboxFiles", "TOTAL TIME: " + diff + "ms");

			// dirent is null only when metadata threw.
			return (dirent!=null)?("Total Dropbox files found: " + dirent.contents.size()):("No Dropbox files found");
		}
		@Override
		protected void onPostExecute(String result) {
			showToast("getDropboxFiles"+ result, Toast.LENGTH_SHORT);
			Log.i("getDropboxFiles", "onPostExecute: " + result);
			// Counted even when the listing failed, so LoadedClouds here counts finished Dropbox
			// runs, not good ones.
			LoadedClouds++;
			recordItem.addAll(recordItem3);
			if (getListAdapter() == adapter){
				lv.requestLayout();
				adapter.notifyDataSetChanged();
				if (LoadedClouds == 4)
					getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);           
			}
			else if (LoadedClouds == 4)
			{
				// The index or Get All list is on screen and the fourth cloud has reported: the
				// index rows are logged side by side with recordItem, then the live list is shown.
				recordItem3.clear();
				recordItem3 = loadDataFromDatabase(recordItem3);
				// Stops at the shorter list; the comparison of toString texts only feeds the log.
				for (int i = 0;i<recordItem3.size() && i<recordItem.size();i++){
					Log.e("recordItem3", recordItem3.get(i).toString() + "");
					Log.w("recordItem", recordItem.get(i).toString() + "");
					if (recordItem.get(i).toString().equalsIgnoreCase(recordItem3.get(i).toString())){
						Log.e("SAME", recordItem3.get(i).toString() + "");	
					}
					else{
						Log.e("NOT SAME", recordItem3.get(i).toString() + "");
					}
				}

				setListAdapter(adapter);
				lv.requestLayout();
				adapter.notifyDataSetChanged();            
				getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
			}
		}
	}
	///////////////////////////////////////////////////////////////////    
	private class getGoogleDriveFiles extends AsyncTask<String, Void, String>     
	{
		/**
		 * Kept as fields so the request, with its page token, and the last page carry over from
		 * one loop pass to the next.
		 */
		Drive.Files.List request;
		FileList files;
		ArrayList<HashMap<String, Object>> recordItem3 = new ArrayList<HashMap<String, Object>>();

		@Override
		protected String doInBackground(String... arg0) 
		{        	
			Activity_Main.G_DriveService = Util.getDriveService();		// init/reset G_driveService
			if (Activity_Main.G_DriveService == null){
				Activity_Main.G_DriveService = Util.getDriveService();
				Log.e("driveService", "null");
			}
			String result = "initial";
			try {
				// Lists the children of the Drive root, without trashed files, up to 1000 per
				// page.
				request =  Activity_Main.G_DriveService.files().list().setMaxResults(1000).setQ("'root' in parents and trashed=false");
			} catch (IOException e1) {
				e1.printStackTrace();
				result = e1.toString();
				return result;
			}
			// Timing starts after the request is built and covers all pages.
			final long startTime = new Date().getTime();
			do {
				try {
					long started = new Date().getTime();
					files = request.execute();
					long ended = new Date().getTime();
					long took = ended - started;
					Log.e("getDriveFiles", "TIME: " + took + "ms");
				} catch (IOException e) {
					e.printStackTrace();
					Log.i("getDriveFiles", e.getMessage());
					result = e.toString();
					// An IO error ends the paging; rows from earlier pages are kept and the result
					// is the error text.
					break;
				}

				List<com.google.api.services.drive.model.File> fileList = files.getItems();
				Log.i("getDriveFiles", "GoogleDrive Files found: " + fileList.size());
				DecimalFormat decim = new DecimalFormat("0.00");
				for (com.google.api.services.drive.model.File f : fileList) 
				{
					String fileId = f.getId();
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("name", f.getTitle());
					if (f.getMimeType().equalsIgnoreCase("application/vnd.google-apps.folder")){
						map.put("type", "folder");
						map.put("pic", R.drawable.dir);
						map.put("isdir", true);
						map.put("globalpath", f.getTitle() + "/");
					}
					else{
						map.put("isdir", false);
						map.put("globalpath", f.getTitle());
						map.put("type", "file");
						String ext = f.getFileExtension();
						if (ext!= null)
							Util.ExtensionChooser("." + ext , map);
						else{
							map.put("pic", R.drawable.refresh);
						}
					}

					if (f.getFileSize() == null){
						map.put("size", (long) 0);
						map.put("ssize", "0 bytes");
					}
					else{
						map.put("size", f.getFileSize());
						map.put("ssize", decim.format(f.getFileSize()/1024.0/1024.0) + "MB");
					}
					map.put("cloud", "google");
					map.put("cloud_pic", R.drawable.google_drive);
					map.put("path", fileId);
					map.put("mode", "normal");
					map.put("id", (long) 3);
					map.put("ischild", false);

					recordItem3.add(map);
				}
				request.setPageToken(files.getNextPageToken());

				// A null token means the last page; length() < 0 never holds for a string.
				if (request.getPageToken() == null || request.getPageToken().length() < 0)
				{
					long endTime = new Date().getTime();
					long diff = endTime - startTime;
					Log.i("getDriveFiles", "TOTAL TIME: " + diff + "mili seconds");		
					// Counts the items of the last page only.
					result = "Total GDrive files found: " + files.getItems().size();
					break;	
				}
			} while (true);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			showToast("PostExecute" + result, Toast.LENGTH_SHORT);
			// Counted even when listing failed, as for Dropbox.
			LoadedClouds++;
			recordItem.addAll(recordItem3);
			if (getListAdapter() == adapter){
				lv.requestLayout();
				adapter.notifyDataSetChanged();
				if (LoadedClouds == 4)
					getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);            
			}
			else if (LoadedClouds == 4)
			{
				recordItem3.clear();
				recordItem3 = loadDataFromDatabase(recordItem3);
				try{
					// Bounded by the index rows only; when recordItem is shorter, get throws, the
					// catch ends the logging and the live list is still shown below.
					for (int i = 0;i<recordItem3.size();i++){
						Log.e("recordItem3", recordItem3.get(i).toString() + "");
						Log.w("recordItem", recordItem.get(i).toString() + "");
						if (recordItem.get(i).toString().equalsIgnoreCase(recordItem3.get(i).toString())){
							Log.e("SAME", recordItem3.get(i).toString() + "");	
						}
						else{
							Log.e("NOT SAME", recordItem3.get(i).toString() + "");
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				setListAdapter(adapter);
				lv.requestLayout();
				adapter.notifyDataSetChanged();            
				getActivity().setProgressBarIndeterminateVisibility(Boolean.FALSE);
			}
		}
	}
	///////////////////////////////////////////////////////////////////	
	private void showToast(String msg, int len)
	{
		// Uses the fragment's current activity as the toast's context.
		Toast t = Toast.makeText(getActivity(), msg, len);
		t.show();
	}

	// check that a file name resolves to a file inside localPath
	private boolean isLocalFileName(String name)
	{
		// Worked example with localPath "/data/dl/": base becomes "/data/dl/", "a.bin" gives
		// "/data/dl/a.bin" and passes, "../x.bin" gives "/data/x.bin" and fails. The separator is
		// added so that a sibling such as "/data/dl2/x" does not pass the prefix test; an empty
		// name resolves to the directory itself and fails too.
		try {
			String base = new File(localPath).getCanonicalPath();
			if (!base.endsWith(File.separator))
				base = base + File.separator;
			String target = new File(localPath + name).getCanonicalPath();
			if (target.startsWith(base))
				return true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any name that fails, including when canonical paths throw, gets a toast and false.
		showToast("Invalid file name: " + name, Toast.LENGTH_SHORT);
		return false;
	}

	// escape single quotes for use inside an SQL string literal
	private static String escapeSql(String value)
	{
		// Doubles each quote so the value stays one SQL string literal: O'Brien becomes O''Brien.
		// null is returned as is.
		return (value == null) ? null : value.replace("'", "''");
	}
}
