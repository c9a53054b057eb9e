/*
 * Browses local storage as a list and runs file jobs chosen from a long-press menu: delete,
 * rename, copy or move and paste, upload to Dropbox, Box, Google Drive or SkyDrive, split and
 * join, zip and unzip, password AES encryption, Cauchy Reed-Solomon erasure encoding and decoding,
 * and combos that chain these. The worker classes at the end each run one job on a new thread; a
 * job that chains posts a Message whose what code and "file" path tell the shared handler which
 * step to start next. Order matters: onCreateView loads Shared_Prefs, and onStart binds the views
 * and builds listAdapter, which every function dialog reuses.
 */
package com.galmefen.multi.cloud.storage.system;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.box.androidlib.Box;
import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.ResponseListeners.FileUploadListener;
import com.box.androidlib.ResponseListeners.GetAccountTreeListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.jigdfs.ida.base.InformationDispersalCodec;
import org.jigdfs.ida.base.InformationDispersalDecoder;
import org.jigdfs.ida.base.InformationDispersalEncoder;
import org.jigdfs.ida.cauchyreedsolomon.CauchyInformationDispersalCodec;

public class Fragment_Local extends ListFragment {
	// ------------------ variables setting---------------

	int randomValue;
	/**
	 * Set in onCreateView from the private "prefs" file. onStart, the handler and the Box upload
	 * paths read the ratio floats and the BOX_folderId long from it, so nothing may use it before
	 * the view is created.
	 */
	public SharedPreferences Shared_Prefs;
	/**
	 * Refresh icon bound in onStart; a tap reloads currentPath through RefreshClickListener.
	 */
	private ImageView iv;

	/**
	 * Shows the absolute path of the listed folder. onKeyDown works out the parent folder from
	 * this text, not from currentPath.
	 */
	private TextView textCurrentPath;
	/**
	 * Folder now listed, null until the first listing. Paste from the options menu targets it, and
	 * refresh, delete and paste reload it.
	 */
	File currentPath;

	private ListView lv;
	/**
	 * While true, a short click on a file adds it to multiItems instead of opening it. Options
	 * items 1 and 3 toggle it.
	 */
	boolean multiSelect;
	/**
	 * Files collected in multi select mode. It is cleared when the mode is switched on, and Upload
	 * to ALL or the multi-file function dialog uses it. A short click on a folder opens the
	 * folder, so folders are never added here.
	 */
	ArrayList<File> multiItems;

	/**
	 * Row maps rebuilt by fillFile, one per visible entry, in the same order as fileList.
	 */
	private List<HashMap<String, Object>> arrayList;
	/**
	 * Row n of the list view is fileList.get(n); both click listeners rely on this match.
	 */
	private List<File> fileList;
	/**
	 * Copy and Move store the chosen file here. It stays set after a paste, so the same file can
	 * be pasted again elsewhere.
	 */
	File fileToPaste;
	boolean deleteOnPaste = false;

	/**
	 * Per-cloud part limits used by splitFile's upload routing. onStart recomputes them as noFiles
	 * scaled by each stored ratio's share of their sum.
	 */
	int ratioDB;
	int ratioB;
	int ratioG;
	int ratioS;

	// erasure coding / file settings
	private String fileHash = "";
	/**
	 * Output name used by Decode2 and Decode4 inside the segment folder. DecodeNew and Decode3
	 * name their output after the folder instead.
	 */
	private String fileName = "recovered.mp4";
	/**
	 * Equals 6 * 1024 * 1024. Encode also divides by it to predict its segment count.
	 */
	private int bufferSize = 6291456;
	/**
	 * Encode multiplies its read count by this, and DecodeNew groups segment numbers by it.
	 */
	private int CRS_Part = 4;
	/**
	 * Decode3, Decode4, Decode5 and DecodeNew feed exactly this many segments to each
	 * decoder.process call, and UnZipThread2 counts archives by it.
	 */
	private int CRS_Thresh = 3;
	/**
	 * Third argument of every CauchyInformationDispersalCodec built here. Encode and every decode
	 * method build the codec from the same three fields, so segments are read back with the
	 * settings they were written with.
	 */
	private int CRS_chunkSize = 4096;

	// receives the results of worker threads and starts the next step
	private Handler handler = new Handler() {
		// Bound to the Looper of the thread that built the fragment, so the threads it starts are
		// launched from there. Every message must carry a "file" extra, read before the switch; a
		// message without it makes new File(null) throw, which the outer catch logs.
		@Override
		public void handleMessage(Message msg) {
			try {
				// For codes 0 to 3 this is one split part. For the AFTER codes it is whatever the
				// previous step produced: an archive, a segment, a segment folder or a decrypted
				// folder.
				File f = new File(msg.getData().getString("file"));
				// Codes 0 to 3 come from splitFile and name the cloud for one part; the other
				// codes chain the combo steps.
				switch (msg.what) {
					case 0:
						// Dropbox
						Upload_DB uDB = new Upload_DB(getActivity(), Activity_Main.DB_Api, "", f);
						uDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;
					case 1:
						// Box
						Box box = Box.getInstance("<BOX_API_KEY>");
						// A stored id of 0 means the Box "multi" folder has not been looked up
						// yet. UploadBoxAfterGetId then lists the root and saves the id it finds.
						Constants.BOX_FOLDER_ID = Shared_Prefs.getLong("BOX_folderId", 0);
						if (Constants.BOX_FOLDER_ID == 0l) {
							UploadBoxAfterGetId(box, f, 0);
						} else {
							Upload_BOX_Local(box, f, Constants.BOX_FOLDER_ID);
						}
						break;
					case 2:
						// Google Drive
						Upload_G uG = new Upload_G(getActivity(), "", f);
						uG.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;
					case 3:
						// SkyDrive
						Upload_SKY ul_S = new Upload_SKY(getActivity(), f);
						ul_S.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;
					case AFTERZIP:
						// Each zipped part gets its own password: Constants.key followed by the
						// decimal value of newkey. With newkey at 0 before the first message, the
						// first part uses Constants.key plus "1". clouds only cycles from 0 to 3
						// here.
						newkey++;
						clouds++;
						if (clouds > 3)
							clouds = 0;
						// The encrypted copy lands beside the archive. Example:
						// Split_Zipped/movie.mp4.split0.zip gives
						// Split_Zipped/movie.mp4.split0.zip.enc.
						File f2 = new File(f.getPath() + ".enc");
						new Thread(new EncryptThread(f, f2, Constants.key + newkey)).start();
						break;
					case AFTERERASURE_TOENCRYPT:
						// mkdir creates only one level, so Constants.LocalPath must already exist.
						File dir2 = new File(Constants.LocalPath, "Erasure_Encrypted");
						if (!dir2.exists()) {
							dir2.mkdir();
						}
						new Thread(new EncryptThread(f, new File(dir2, f.getName() + ".enc"), Constants.key)).start();
						break;
					case AFTERERASURE_TOZIP:
						// f is the whole segment folder here. Each segment becomes its own
						// archive, named <segment>.zip, in Erasure_Zipped, with one thread per
						// segment.
						File dir = new File(Constants.LocalPath, "Erasure_Zipped");
						if (!dir.exists()) {
							dir.mkdir();
						}
						// listFiles is called on f directly, so this code only works when
						// EncodeThread sent a folder.
						for (File file : f.listFiles()) {
							List<String> l = new ArrayList<String>();
							l.add(file.getPath());
							new Thread(new ZipThread(l, file.getName() + ".zip", Constants.LocalPath + "Erasure_Zipped")).start();
						}
						break;
					case AFTERUNZIP:
						// Decode5 takes the folder and the unzipped segment, and decodes the
						// CRS_Thresh segments numbered just before it.
						new Thread(new DecodeThread2(f.getParentFile(), f.getAbsoluteFile())).start();
						break;
					case AFTERUNZIP_TOJOIN:
						// Parses names like movie.mp4.split3: s becomes "3" and ori becomes
						// "movie.mp4". Part 0 is only renamed to ori.
						String s = f.getName().substring(f.getName().indexOf(".split") + 6);
						String ori = f.getName().substring(0, f.getName().indexOf(".split"));
						File ff = new File(f.getParent(), ori);
						if (Integer.parseInt(s) == 0) {
							f.renameTo(new File(f.getParent(), ori));
							break;
						}
						Log.e("part no", "" + s);
						Log.e("ff.size", ff.length() + ff.getName());
						Log.e("f.size", f.length() + f.getName());
						FileChannel source = null;
						FileChannel dest = null;
						try {
							dest = new FileOutputStream(ff).getChannel();
							source = new FileInputStream(f).getChannel();
							Log.e("dest.size", "" + dest.size());
							Log.e("dest.position", "" + dest.position());
							Log.e("ff.size", "" + ff.length());
							dest.transferFrom(source, dest.size(), f.length());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (source != null) {
								source.close();
							}
							if (dest != null) {
								dest.close();
							}
						}
						break;
					case AFTERSPLIT_TOZIP:
						// Each part is zipped alone into Split_Zipped. The name of the folder
						// above the part's own folder decides whether encryption follows.
						List<String> list3 = new ArrayList<String>();
						list3.add(f.getPath());
						File dir3 = new File(Constants.LocalPath, "Split_Zipped");
						if (!dir3.exists()) {
							dir3.mkdirs();
						}
						// Parts of "8 Split + Compress + Encrypt" go on to the encrypt step once zipped.
						boolean encrypt = f.getParentFile().getParentFile().getName().equals("Split_Zipped_Encrypted");
						new Thread(new ZipThread(list3, f.getName() + ".zip", Constants.LocalPath + "Split_Zipped",
								encrypt ? AFTERZIP : 0)).start();
						break;
					case AFTERSPLIT_TOENCRYPT:
						// These parts are encrypted with Constants.key alone, unlike the AFTERZIP
						// step, which appends a counter to it.
						File of = new File(Constants.LocalPath + "Split_Encrypted", f.getName() + ".enc");
						new Thread(new EncryptThread(f, of, Constants.key)).start();
						break;
					case AFTERDECRYPT_TODECODE:
						// f is the folder of decrypted segments from DecryptDecodeThread;
						// DecodeThread passes it to DecodeNew.
						new Thread(new DecodeThread(f, true)).start();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				// A failure in any step, such as a missing extra or a part name without ".split",
				// is logged and the message is dropped.
				e.printStackTrace();
			}
		}
	};

	/**
	 * Labels and icons of the function dialog. A row's index is the which value that both
	 * createFunctionDialog switches test, so reordering this array changes which action runs.
	 */
	final IconItem[] iconItems = new IconItem[] { new IconItem("0 Combo", R.drawable.add_32),
			new IconItem("1 Delete", R.drawable.trash_32), new IconItem("2 Rename", R.drawable.edit_32),
			new IconItem("3 Copy", R.drawable.copy_32), new IconItem("4 Move", R.drawable.cut_32),
			new IconItem("5 Paste", R.drawable.paste_32), new IconItem("6 Upload Dropbox", R.drawable.up_32),
			new IconItem("7 Upload Box", R.drawable.up_32), new IconItem("8 Upload GoogleDrive", R.drawable.up_32),
			new IconItem("9 Upload Skydrive", R.drawable.up_32), new IconItem("10 Split", R.drawable.pie_32),
			new IconItem("11 Join", R.drawable.pie_32), new IconItem("12 Zip", R.drawable.zip_32),
			new IconItem("13 Unzip", R.drawable.zip_32), new IconItem("14 Encrypt (AES)", R.drawable.key_32),
			new IconItem("15 Decrypt (AES)", R.drawable.key_32),
			new IconItem("16 Encode (Erasure)", R.drawable.erasure_32),
			new IconItem("17 Decode (Erasure)", R.drawable.erasure_32),
			new IconItem("18 Special", R.drawable.ic_launcher) };
	/**
	 * Combo list opened from item 0; its index is the which value of the combo switch. The
	 * single-file switch has no branch for 6, 9, 10 or 11, and the multi-file combo listener has
	 * an empty body.
	 */
	String[] comboMethods = new String[] { "0 Split + Compress", "1 Split + Encrypt", "2 Encode + Compress",
			"3 Encode + Encrypt", "4 Unzip + Join", "5 Decrypt + Join", "6 Unzip + Decode", "7 Decrypt + Decode",
			"8 Split + Compress + Encrypt", "9 Encode + Compress + Encrypt", "10 Decrypt + Unzip + Join",
			"11 Decrypt + Unzip + Decode" };
	int i = 0;

	ListAdapter listAdapter;

	//TimeStamps
	long afterFinalUL;
	long afterFirstEC;
	long afterFinalEC;
	/**
	 * Source of notification ids. Each completion draws a fresh randomValue, so its notification
	 * gets its own id instead of replacing an earlier one.
	 */
	Random random = new Random();

	//identification for threads
	final int AFTERSPLIT = 10;
	/**
	 * Message codes read by handler. They must stay clear of 0 to 3, which handler takes as cloud
	 * numbers.
	 */
	final int AFTERZIP = 20;
	final int AFTERENCRYPT = 30;
	final int AFTERERASURE = 40;
	final int AFTERERASURE_TOENCRYPT = 41;
	final int AFTERERASURE_TOZIP = 42;
	final int AFTERUNZIP = 50;

	final int AFTERUNZIP_TOJOIN = 100;

	final int AFTERSPLIT_TOZIP = 200;
	final int AFTERSPLIT_TOENCRYPT = 300;

	final int AFTERSPLITZIP_TOUPLOAD = 1000;
	final int AFTERSPLITZIPENCRYPT_TOUPLOAD = 2000;
	final int AFTERDECRYPT_TODECODE = 11111;

	// ------------------------methods-------------------------------
	long totalStartTime = 0;
	long totalEndTime = 0;

	/**
	 * Loads Shared_Prefs here, before onStart reads the ratios from it. The list_view layout must
	 * hold the currentPath text, imageView1 and the list view that ListFragment looks up.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Shared_Prefs = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
		return inflater.inflate(R.layout.list_view, container, false);
	}

	/**
	 * Guards the first listing, so later visibility changes keep the folder the user moved to.
	 */
	boolean loaded = false;

	/**
	 * Lists external storage only the first time the page becomes visible. listFile writes into
	 * textCurrentPath, so onStart must have bound that view first.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && !loaded) {
			listFile(Environment.getExternalStorageDirectory());
			loaded = true;
		}
	}

	/**
	 * How many folders below the start folder the user has gone; onKeyDown does not go above 0.
	 * previousIndex is the scroll position saved when a folder is entered.
	 */
	private int level = 0;
	private int previousIndex = 0;

	/**
	 * Runs on every start: binds the views and listeners, restores cloud login state, computes the
	 * upload limits and rebuilds listAdapter.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log.e("Fragment_Local", "onStart");
		// permitAll lifts StrictMode checks on this thread. Without it, the Box uploads and the
		// Special item's reads started from click handlers would be stopped for running network or
		// disk work on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setHasOptionsMenu(true);
		textCurrentPath = (TextView) getView().findViewById(R.id.currentPath);
		textCurrentPath.setSelected(true);

		lv = getListView();
		lv.setLongClickable(true);
		lv.setOnItemClickListener(new ShortClickListener());
		lv.setOnItemLongClickListener(new LongClickListener());
		lv.setFastScrollEnabled(true);

		iv = (ImageView) getView().findViewById(R.id.imageView1);
		iv.setOnClickListener(new RefreshClickListener());

		// The cloud service objects live in static fields of Activity_Main. They are filled once
		// here and reused by every upload.
		if (Activity_Main.G_DriveService == null) {
			Activity_Main.G_DriveService = com.galmefen.multi.cloud.storage.system.Util.getDriveService();
		}
		if (Activity_Main.BOX_AuthToken == null) {
			Activity_Main.BOX_AuthToken = Shared_Prefs.getString("AUTH_TOKEN", null);
		}
		// A missing Box token is only reported with a toast.
		if (Activity_Main.BOX_AuthToken == null)
			showToast("Box: You are not logged in.", Toast.LENGTH_SHORT);

		multiItems = new ArrayList<File>();
		// Each stored ratio is rounded to a whole number first. Example: ratios 1, 1, 2 and 0 sum
		// to 4, so with noFiles 16 the limits become 4, 4, 8 and 0. If all four ratios are 0, each
		// division gives NaN, and Math.round turns NaN into 0.
		float fratioDB = Math.round(Shared_Prefs.getFloat("ratioDB", 0));
		float fratioB = Math.round(Shared_Prefs.getFloat("ratioB", 0));
		float fratioG = Math.round(Shared_Prefs.getFloat("ratioG", 0));
		float fratioS = Math.round(Shared_Prefs.getFloat("ratioS", 0));
		System.out.println(fratioDB + "," + fratioB + "," + fratioG + "," + fratioS);
		float ftotal = (fratioDB + fratioB + fratioG + fratioS);
		ratioDB = Math.round(noFiles * (fratioDB / ftotal));
		ratioB = Math.round(noFiles * (fratioB / ftotal));
		ratioG = Math.round(noFiles * (fratioG / ftotal));
		ratioS = Math.round(noFiles * (fratioS / ftotal));
		System.out.println(ratioDB + "," + ratioB + "," + ratioG + "," + ratioS);

		// Rounding each share on its own can overshoot: ratios 1, 1, 1 and 3 give 3, 3, 3 and 8,
		// which sum to 17. This check only logs that case.
		if ((ratioDB + ratioB + ratioG + ratioS) > noFiles) {
			Log.e("ratio > noFiles",
					(ratioDB + ratioB + ratioG + ratioS) + " vs " + noFiles);
		}
		// fill listAdapter for createFunctionDialog
		// =================================
		listAdapter = new ArrayAdapter<IconItem>(getActivity(),
				android.R.layout.select_dialog_item, android.R.id.text1, iconItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				/** Override this method to show a title and icon for each item. */
				View v = super.getView(position, convertView, parent);
				// In select_dialog_item, text1 is a TextView. The row text comes from
				// IconItem.toString, and the icon is set as its left compound drawable.
				TextView tv = (TextView) v.findViewById(android.R.id.text1);

				/** Put the icon drawable on the TextView */
				tv.setCompoundDrawablesWithIntrinsicBounds(iconItems[position].icon, 0, 0, 0);

				return v;
			}
		};
	}

	/**
	 * Not a Fragment callback, so the hosting activity must forward key presses here. At level 0
	 * it returns true and does nothing; otherwise it goes up one folder and returns false. Any
	 * other key returns true.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Go up one level
			Log.e("level", level + "");
			if (level == 0)
				return true;
			else
				level--;
			try {
				String s = textCurrentPath.getText().toString();
				Log.e("level--", s);
				// The parent is the path text with its last part cut off. Example:
				// /sdcard/DCIM/Camera gives /sdcard/DCIM/.
				String[] temp = s.split("/");
				String selectedFile = temp[temp.length - 1];
				String newPath = s.substring(0, s.lastIndexOf(selectedFile));
				File file = new File(newPath);
				changeDirectory(file);

				// The scroll restore is posted so it runs after the new adapter has laid out its
				// rows.
				lv.post(new Runnable() {
					@Override
					public void run() {
						lv.setSelectionFromTop(previousIndex, 0);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	/**
	 * Item ids 1, 2, 3 and 10 match the cases of onOptionsItemSelected. Only the untitled refresh
	 * item asks for a place in the action bar.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
		menu.add(0, 1, 1, "Upload to ALL").setIcon(R.drawable.up_48);
		menu.add(0, 2, 2, "Paste").setIcon(R.drawable.paste_32);
		menu.add(0, 3, 3, "Multi Select").setIcon(R.drawable.games);
		menu.add(0, 10, 10, "").setIcon(R.drawable.refresh_24).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menuinflater.inflate(R.menu.empty_menu, menu);
	}

	/**
	 * Items 1 and 3 work with two presses. The first press clears multiItems and turns multi
	 * select on; the second turns it off and acts on the files collected in between.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case 1:
				//Upload to ALL
				if (multiSelect) {
					multiSelect = false;
					// Each collected file goes to all four services at once. Box uses the saved
					// folder id, or looks it up first.
					for (File f : multiItems) {
						Upload_DB ul = new Upload_DB(getActivity(), Activity_Main.DB_Api, "", f);
						ul.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						Box box = Box.getInstance("<BOX_API_KEY>");
						Constants.BOX_FOLDER_ID = Shared_Prefs.getLong("BOX_folderId", 0);
						if (Constants.BOX_FOLDER_ID == 0l) {
							Log.e("Upload_Box2", "BOX_FOLDER_ID is 0l, call UploadBoxAfterGetId");
							UploadBoxAfterGetId(box, f, 0);
						} else {
							Upload_BOX_Local(box, f, Constants.BOX_FOLDER_ID);
						}
						Upload_G ug = new Upload_G(getActivity(), "", f);
						ug.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						Upload_SKY ul_S = new Upload_SKY(getActivity(), f);
						ul_S.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					}
				} else {
					multiItems.clear();
					multiSelect = true;
				}
				showToast("multiSelect=" + multiSelect, Toast.LENGTH_SHORT);

				break;
			// Pastes into the folder on screen. pasteFile refuses if nothing was copied or moved.
			case 2:
				//Paste
				pasteFile(fileToPaste, currentPath);
				break;
			case 3:
				//Multi Select
				if (multiSelect) {
					multiSelect = false;
					createFunctionDialog(multiItems).show();
				} else {
					multiItems.clear();
					multiSelect = true;
				}
				showToast("multiSelect=" + multiSelect, Toast.LENGTH_SHORT);

				break;
			case 10:
				//Refresh
				if (currentPath != null)
					changeDirectory(currentPath);
				break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sorts the entries with Util.comparator1, records path as currentPath, shows it and rebuilds
	 * the list. Only setUserVisibleHint calls it, with the external storage root.
	 */
	private void listFile(File path) {
		File[] localFiles = path.listFiles();
		Arrays.sort(localFiles, Util.comparator1);
		currentPath = path;
		textCurrentPath.setText(path.getAbsolutePath());
		fillFile(localFiles);
	}

	/**
	 * Reloads the list for a folder. A plain file is only logged, and the current listing stays.
	 */
	private void changeDirectory(File path) {
		if (path.isDirectory()) {
			textCurrentPath.setText(path.getAbsolutePath());
			currentPath = path;
			File[] localFiles = path.listFiles();
			Arrays.sort(localFiles, Util.comparator1);
			fillFile(localFiles);
		} else {
			Log.w("changeDirectory", "unknown error, path is not directory");
		}
	}

	/**
	 * Sums file lengths through every subfolder. Example: a folder holding a 10-byte file and a
	 * subfolder with a 5-byte file gives 15.
	 */
	public static long getFolderSize(File dir) {
		long size = 0;
		for (File file : dir.listFiles()) {
			if (file.isFile()) {
				size += file.length();
			} else
				size += getFolderSize(file);
		}
		return size;
	}

	/**
	 * Rebuilds the rows and fileList in the same order. Hidden files are skipped in both, so row
	 * positions and fileList indices stay equal.
	 */
	private void fillFile(File[] paramFiles) {
		arrayList = new ArrayList<HashMap<String, Object>>();
		fileList = new ArrayList<File>();

		for (File f : paramFiles) {
			if (!f.isHidden()) {
				// Size in MB rounded to two decimals: 3,145,728 bytes gives 3.0. If the locale
				// writes a comma decimal, parsing the "0.00" output fails and the second pattern
				// is tried; if that fails too, the unrounded value is kept.
				double size = f.length();
				size = (size / 1024 / 1024);
				try {
					DecimalFormat decim = new DecimalFormat("0.00");
					size = Double.parseDouble(decim.format(size));
				} catch (Exception e) {
					e.printStackTrace();
					try {
						DecimalFormat decim2 = new DecimalFormat("0,00");
						size = Double.parseDouble(decim2.format(size));
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
				Date lastModified = new Date(f.lastModified());
				HashMap<String, Object> map = new HashMap<String, Object>();

				if (f.isDirectory()) {
					fileList.add(f);
					map.put("pic", R.drawable.dir);
					map.put("type", "folder");
					map.put("name", f.getName());
					map.put("size", "...");
					// The date is stored but is not one of the keys the adapter binds below, so it
					// is not shown.
					map.put("date", "     " + lastModified);
					arrayList.add(map);
				} else {
					fileList.add(f);

					String ext = "";
					// A name without a dot makes lastIndexOf return -1, so substring throws and
					// ext stays empty, which falls through to the help icon.
					try {
						ext = f.getName().substring(f.getName().lastIndexOf("."), f.getName().length());
					} catch (Exception e) {
					}
					if (ext.equalsIgnoreCase(".mp3") || ext.equalsIgnoreCase(".m4a")
							|| ext.equalsIgnoreCase(".flac"))
						map.put("pic", R.drawable.music);
					else if (ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".avi")
							|| ext.equalsIgnoreCase(".wmv") || ext.equalsIgnoreCase(".3gp")
							|| ext.equalsIgnoreCase(".wav"))
						map.put("pic", R.drawable.video);
					else if (ext.equalsIgnoreCase(".jpeg") || ext.equalsIgnoreCase(".jpg")
							|| ext.equalsIgnoreCase(".png") || ext.equalsIgnoreCase(".gif")
							|| ext.equalsIgnoreCase(".tiff"))
						map.put("pic", R.drawable.picture);
					else if (ext.equalsIgnoreCase(".docx") || ext.equalsIgnoreCase(".doc"))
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
					map.put("type", "file");
					map.put("name", f.getName());
					map.put("size", size + " MB");
					map.put("date", "     " + lastModified);
					arrayList.add(map);

				}
			}// end if

		}// end for

		// Binds only name, type, pic and size to the list_row views, in that order.
		SimpleAdapter adapter = new SimpleAdapter(getActivity(), arrayList, R.layout.list_row, new String[] {
				"name", "type", "pic", "size" }, new int[] { R.id.name, R.id.type, R.id.list_image, R.id.size });
		this.setListAdapter(adapter);

	}

	/**
	 * Streams the file to Box folder boxFolderId and reports through toasts, log lines and a
	 * shared progress notification. The listener callbacks run after this method has returned.
	 */
	private void Upload_BOX_Local(Box box, File file, long boxFolderId) {
		long box_ul_startTime = new Date().getTime();
		final long boxFolderId2 = boxFolderId;
		final String filename = file.getName();
		final int size = (int) file.length();
		// The notification id for this upload, used by each progress update and by the final 100%
		// update.
		randomValue = random.nextInt();
		InputStream inputStream = null;

		try {
			inputStream = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		// The status string that upload passes to onComplete decides which toast is shown.
		box.upload(Activity_Main.BOX_AuthToken, "upload", inputStream, filename, boxFolderId, new FileUploadListener() {

			@Override
			public void onComplete(BoxFile file, String status) {
				if (status.equals("upload_ok"))
					showToast("Upload_BOX_Local succesful,"
							+ " file: " + filename + " to BOX_id: " + boxFolderId2, Toast.LENGTH_SHORT);
				else if (status.equals("upload_cancelled"))
					showToast("Upload_BOX_Local cancelled.", Toast.LENGTH_SHORT);
				else
					showToast("Upload_BOX_Local failed - " + status, Toast.LENGTH_SHORT);

				long box_ul_endTime = new Date().getTime();

				// Bytes per millisecond roughly equal KB/s: 5,000,000 bytes in 2,000 ms logs 2500.
				// Math.max keeps a 0 ms upload from dividing by zero.
				long diff = box_ul_endTime - box_ul_startTime;
				Log.e("Upload_BOX_Local", "TOTAL TIME: " + diff + "ms"
						+ " File: " + filename);
				Log.e("Upload_BOX_Local", "AVERAGE SPEED: " + size / Math.max(diff, 1) + "KB/s");

				String title = "Uploaded Box: 100% " + file.getFileName();
				Activity_Main.notification2.contentView.setProgressBar(R.id.status_progress, 100, 100, false);
				Activity_Main.notification2.contentView.setTextViewText(R.id.status_text, title);
				Activity_Main.nm.notify(randomValue, Activity_Main.notification2);
			}

			@Override
			public void onIOException(IOException e) {
				e.printStackTrace();
				showToast("Upload_BOX_Local failed - " + e.getMessage(), Toast.LENGTH_SHORT);
			}

			@Override
			public void onMalformedURLException(MalformedURLException e) {
				e.printStackTrace();
				showToast("Upload_BOX_Local failed - " + e.getMessage(), Toast.LENGTH_SHORT);
			}

			@Override
			public void onFileNotFoundException(FileNotFoundException e) {
				e.printStackTrace();
				showToast("Upload_BOX_Local failed - " + e.getMessage(), Toast.LENGTH_SHORT);
			}

			@Override
			public void onProgress(long bytesUploaded) {

				Log.e("Upload_BOX_Local", bytesUploaded + " " + filename);

				// Percent of the local file sent: 524,288 of 2,097,152 bytes gives 25.
				int percent = (int) ((100 * bytesUploaded) / file.length());
				String title = "Uploading Box: " + percent + "% " + filename;
				Activity_Main.notification2.contentView.setProgressBar(R.id.status_progress, 100, percent, false);
				Activity_Main.notification2.contentView.setTextViewText(R.id.status_text, title);
				Activity_Main.nm.notify(randomValue, Activity_Main.notification2);
			}
		});

	}

	/**
	 * Looks for a Box subfolder named multi, in any letter case, directly under folderId. If
	 * found, it saves the id to prefs and Constants.BOX_FOLDER_ID, so later uploads skip this
	 * lookup, and uploads f there. If none is found, f goes to folder 0.
	 */
	private void UploadBoxAfterGetId(final Box box, final File f, long folderId) {

		box.getAccountTree(Activity_Main.BOX_AuthToken, folderId, new String[] { "onelevel" },
				new GetAccountTreeListener() {

					@Override
					public void onComplete(BoxFolder boxFolder, String status) {
						// Any status other than listing_ok shows a toast and nothing is uploaded.
						// An IOException likewise only shows a toast.
						if (status.equals("listing_ok")) {
							boolean found = false;
							Iterator<? extends BoxFolder> foldersIterator = boxFolder.getFoldersInFolder()
									.iterator();
							while (foldersIterator.hasNext()) {
								BoxFolder subfolder = foldersIterator.next();
								// Only the id and name of the TreeListItem are filled here.
								TreeListItem item = new TreeListItem();
								item.id = subfolder.getId();
								item.name = subfolder.getFolderName();

								if (item.name.equalsIgnoreCase("multi")) {
									SharedPreferences.Editor editor = Shared_Prefs.edit();
									editor.putLong("BOX_folderId", item.id);
									editor.commit();
									Constants.BOX_FOLDER_ID = item.id;
									found = true;
									Upload_BOX_Local(box, f, item.id);
									break;
								}
							}
							if (!found) {
								Upload_BOX_Local(box, f, 0);
							}

						} else {
							showToast("getBoxFiles error", Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onIOException(IOException e) {
						showToast("Failed to get tree - " + e.getMessage(), Toast.LENGTH_LONG);
					}

				});
	}

	// show function dialog
	private Dialog createFunctionDialog(final File file) {

		// ================= dialog listener==========================

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Combo chooser opened by the first function item; its listener uses the same file as the
		// outer dialog.
		final AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
		builder2.setTitle("Combo methods");
		builder2.setItems(comboMethods, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					// Split + Compress: the parts go to Split_Zipped/<name>, the handler zips each
					// one into Split_Zipped, and the chain stops there.
					case 0:
						// "0 Split + Compress"
						File direc = new File(Constants.LocalPath, "Split_Zipped/" + file.getName());
						if (!direc.exists()) {
							direc.mkdirs();
						}
						// 2 MiB is 2,097,152 bytes, so a 5 MiB file gives three parts, the last
						// one 1 MiB.
						int chunkSize = 1024 * 1024 * 2;
						new Thread(new SplitZipThread(file, (int) file.length(), chunkSize, direc.getPath())).start();
						break;

					// Split + Encrypt: 4 MiB parts go to Split_Encrypted/<name>, and each becomes
					// Split_Encrypted/<part>.enc under Constants.key.
					case 1:
						// "1 Split + Encrypt"
						File direc2 = new File(Constants.LocalPath, "Split_Encrypted/" + file.getName());
						if (!direc2.exists()) {
							direc2.mkdirs();
						}
						int chunkSize2 = 1024 * 1024 * 4;
						new Thread(new SplitEncryptThread(file, (int) file.length(), chunkSize2, direc2.getPath())).start();
						break;
					// Starts the clock for the whole chain. After encoding, the handler zips each
					// segment of ErasureCoding/<name>.
					case 2:
						// "2 Encode + Compress",
						totalStartTime = new Date().getTime();
						new Thread(new EncodeThread(file, true, AFTERERASURE_TOZIP)).start();
						break;
					// Encodes the file, then the handler encrypts each segment into
					// Erasure_Encrypted.
					case 3:
						// "3 Encode + Encrypt"
						totalStartTime = new Date().getTime();
						new Thread(new EncodeThread(file, true, AFTERERASURE_TOENCRYPT)).start();
						break;
					// file must be the folder that holds the <name>.splitN.zip archives. The
					// unzipped parts and the joined file go to Unzip_Merged/<folder name>.
					case 4:
						// "4 Unzip + Join"
						String in = file.getPath();
						File direc3 = new File(Constants.LocalPath, "Unzip_Merged/" + file.getName());
						if (!direc3.exists()) {
							direc3.mkdirs();
						}
						String out = direc3.getPath();
						new Thread(new UnZipJoinThread(in, out)).start();
						break;
					// file must be a folder. Only its .enc files are sorted with
					// Util.CustomComparator3 and joined into recovered.dj on external storage.
					case 5:
						// "5 Decrypt + Join"
						File[] fileSegmentList = partsOf(file, ".enc");
						// toArray writes back into fileSegmentList, because the array is exactly
						// the list's size.
						ArrayList<File> fileSegmentsSorted = new ArrayList<File>();

						for (File fileSegment : fileSegmentList) {
							fileSegmentsSorted.add(fileSegment);
						}
						Collections.sort(fileSegmentsSorted, new Util.CustomComparator3());
						new Thread(new DecryptJoinThread(fileSegmentsSorted.toArray(fileSegmentList), new File(Environment.getExternalStorageDirectory(), "recovered.dj"), newkey)).start();
						break;

					// Passes every entry of the folder in listing order. DecryptDecodeThread makes
					// recovered.dj a folder, and DecodeNew rebuilds the file inside it.
					case 7:
						// "7 Decrypt + Decode"
						File[] fileSegmentList2 = file.listFiles();
						ArrayList<File> fileSegmentsSorted2 = new ArrayList<File>();

						for (File fileSegment : fileSegmentList2) {
							fileSegmentsSorted2.add(fileSegment);
						}
						new Thread(new DecryptDecodeThread(fileSegmentList2, new File(Environment.getExternalStorageDirectory(), "recovered.dj"), newkey)).start();
						break;
					// Same split and zip as combo 0, but the folder name Split_Zipped_Encrypted
					// makes the handler encrypt each archive after zipping it.
					case 8:
						// "8 Split + Compress + Encrypt"
						File direc8 = new File(Constants.LocalPath, "Split_Zipped_Encrypted/" + file.getName());
						if (!direc8.exists()) {
							direc8.mkdirs();
						}
						int chunkSize8 = 1024 * 1024 * 2;
						new Thread(new SplitZipThread(file, (int) file.length(), chunkSize8, direc8.getPath())).start();
						break;
					default:
						break;
				}

			}
		});

		builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						// Item 0 opens the combo list built above; the other items act on file
						// directly.
						AlertDialog alert2 = builder2.create();
						alert2.show();
						break;

					// Deletes recursively, then reloads the folder and posts the saved scroll
					// position so it applies once the new rows exist.
					case 1:
						// "1 Delete"
						deleteFile(file);
						changeDirectory(currentPath);

						lv.post(new Runnable() {
							@Override
							public void run() {
								lv.setSelectionFromTop(previousIndex, 0);
							}
						});

						break;

					case 2:
						// "2 Rename"
						renameFile(file);
						break;

					// Copy and Move only remember the file; the bytes are copied at Paste.
					case 3:
						// "3 Copy",
						deleteOnPaste = false;
						fileToPaste = file;
						break;
					case 4:
						// "4 Move",
						deleteOnPaste = true;
						fileToPaste = file;
						break;

					case 5:
						// "5 Paste",
						pasteFile(fileToPaste, file);// paste into the selected folder
						break;
					case 6:
						// "6 Upload Dropbox",
						Upload_DB ul_DB = new Upload_DB(getActivity(), Activity_Main.DB_Api, "", file);
						ul_DB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;
					case 7:
						// "7 Upload Box",
						Box box = Box.getInstance("<BOX_API_KEY>");
						Constants.BOX_FOLDER_ID = Shared_Prefs.getLong("BOX_folderId", 0);
						if (Constants.BOX_FOLDER_ID == 0l) {
							UploadBoxAfterGetId(box, file, 0);
						} else {
							Upload_BOX_Local(box, file, Constants.BOX_FOLDER_ID);
						}
						break;
					case 8:
						// "8 Upload GoogleDrive",
						Upload_G ul_G = new Upload_G(getActivity(), "", file);
						ul_G.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;

					case 9:
						// "9 Upload Skydrive",
						Upload_SKY ul_S = new Upload_SKY(getActivity(), file);
						ul_S.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						break;

					// Plain split with no upload: parts <name>.split0, .split1 and so on go to
					// Split/<name>.
					case 10:
						// "10 Split",
						File direc = new File(Constants.LocalPath, "Split/" + file.getName());
						if (!direc.exists()) {
							direc.mkdirs();
						}
						int chunkSize = 1024 * 1024 * 2;
						new Thread(new SplitThread(false, file, (int) file.length(), chunkSize, direc.getPath())).start();
						break;
					// file must be the folder of parts, and Util.CustomComparator2 sets the join
					// order. The output name is the first part's name before .split:
					// movie.mp4.split0 gives movie.mp4 in Split/<folder name>. An empty folder
					// makes fileSegmentList[0] throw, and the catch logs it.
					case 11:
						// "11 Join",
						File[] fileSegmentList = file.listFiles();
						ArrayList<File> fileSegmentsSorted = new ArrayList<File>();
						for (File fileSegment : fileSegmentList) {
							fileSegmentsSorted.add(fileSegment);
						}
						try {
							Collections.sort(fileSegmentsSorted, new Util.CustomComparator2());
							fileSegmentList = fileSegmentsSorted.toArray(fileSegmentList);
							for (File fs : fileSegmentList) {
								Log.i("SortedJoin", "" + fs.getName());
							}
							File direct = new File(Constants.LocalPath, "Split/" + file.getName());
							if (!direct.exists()) {
								direct.mkdirs();
							}
							new Thread(new JoinThread(fileSegmentList, fileSegmentList[0].getName().substring(0,
									fileSegmentList[0].getName().indexOf(".split")), direct.getPath())).start();
						} catch (Exception e) {
							e.printStackTrace();
						}

						break;
					case 12:
						// "12 Zip",
						List<String> list = new ArrayList<String>();
						list.add(file.getPath());

						// The archive is named <name>.zip and goes to the Zip folder. Compress
						// gets a list holding one path.
						File zip = new File(Constants.LocalPath + "Zip");
						if (!zip.exists()) zip.mkdirs();
						new Thread(new ZipThread(list, file.getName() + ".zip", Constants.LocalPath + "Zip")).start();
						break;
					case 13:
						// "13 Unzip",
						String in = file.getParent() + "/" + file.getName();
						File unzip = new File(Constants.LocalPath, "Unzip");
						if (!unzip.exists()) unzip.mkdirs();
						// Unzips into Unzip/<name without its last extension>: photos.zip goes to
						// Unzip/photos.
						String out = unzip.getPath() + "/" + file.getName().substring(0, file.getName().lastIndexOf("."));
						new Thread(new UnZipThread(in, out)).start();
						break;
					// The folder is made before the password dialog, because the worker thread
					// writes straight into it.
					case 14:
						// "14 Encrypt (AES)",
						File dir1 = new File(Constants.LocalPath + "Encrypted");
						if (!dir1.exists()) dir1.mkdirs();
						EncryptFile(file);
						break;
					case 15:
						// "15 Decrypt (AES)",
						File dir2 = new File(Constants.LocalPath + "Decrypted");
						if (!dir2.exists()) dir2.mkdirs();
						DecryptFile(file);
						break;
					case 16:
						// "16 Encode (Erasure)",
						totalStartTime = new Date().getTime();
						new Thread(new EncodeThread(file, true)).start();
						break;
					case 17:
						// "17 Decode (Erasure)",
						new Thread(new DecodeThread(file, true)).start();
						break;
					case 18:
						// "18 Special", encode the file and upload every segment to Box
						InformationDispersalEncoder encoder;
						try {
							// Runs on the UI thread inside onClick. Each read buffer is encoded,
							// and every returned segment uploads to Box folder 0 as testing1,
							// testing2 and so on.
							encoder = new CauchyInformationDispersalCodec(CRS_Part, CRS_Thresh, CRS_chunkSize).getEncoder();

							Box box2 = Box.getInstance("<BOX_API_KEY>");
							long fileSize = file.length();
							int counter = 0;
							int readBytes = 0;
							byte[] buffer = new byte[bufferSize];
							FileInputStream fis = new FileInputStream(file);
							while ((readBytes = fis.read(buffer)) > 0) { // repeat segment process
								for (byte[] b : encoder.process(buffer)) {
									counter++;
									InputStream bis = new ByteArrayInputStream(b);
									box2.upload(Activity_Main.BOX_AuthToken, "upload", bis, "testing" + counter,
											0L, new FileUploadListener() {

												@Override
												public void onComplete(BoxFile file, String status) {
													if (status.equals("upload_ok"))
														showToast("Upload_BOX_TESTING succesful", Toast.LENGTH_SHORT);
													else if (status.equals("upload_cancelled"))
														showToast("Upload_BOX_TESTING cancelled.", Toast.LENGTH_SHORT);
													else
														showToast("Upload_BOX_TESTING failed - " + status, Toast.LENGTH_SHORT);
												}

												@Override
												public void onIOException(IOException e) {
													e.printStackTrace();
												}

												@Override
												public void onMalformedURLException(MalformedURLException e) {
													e.printStackTrace();
												}

												@Override
												public void onFileNotFoundException(FileNotFoundException e) {
													e.printStackTrace();
												}

												@Override
												public void onProgress(long bytesUploaded) {
												}
											});

								}// processed
								// Shrinks the buffer to what is left. For a 10 MiB file, the first
								// read takes 6 MiB and 4 MiB remain, so the buffer becomes 4 MiB;
								// after that 0 remain, the zero-length read returns 0, and the
								// loop ends.
								fileSize = fileSize - readBytes;
								if (fileSize < bufferSize) {
									buffer = new byte[(int) fileSize];
								}
							}// readBytes

						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
				}// end switch

			}// end onClick

		});
		return builder.create();
	}// end createFunctionDialog(final File file)

	//=========================================
	//createFunctionDialog(ArrayList<File> multiItems) multipleSelected
	public Dialog createFunctionDialog(final ArrayList<File> multiItems) {

		// ================= dialog listener==========================

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The combo list still opens from item 0, but its listener body is empty, so picking a
		// combo does nothing for several files.
		final AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
		builder2.setTitle("Combo methods");
		builder2.setItems(comboMethods, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setAdapter(listAdapter, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case 0:
						//combo dialog
						AlertDialog alert2 = builder2.create();
						alert2.show();
						break;

					case 1:
						// "1 Delete"
						for (File file : multiItems) {
							deleteFile(file);
						}
						break;

					case 2:
						// "2 Rename"
						showToast("TODO:Rename", Toast.LENGTH_SHORT);
						break;

					case 3:
						// "3 Copy"
						showToast("TODO:Copy", Toast.LENGTH_SHORT);
						break;
					case 4:
						// "4 Move"
						showToast("TODO:Move", Toast.LENGTH_SHORT);
						break;

					case 5:
						// "5 Paste",
						showToast("TODO:Paste", Toast.LENGTH_SHORT);
						break;
					case 6:
						// "6 Upload Dropbox",
						for (File file : multiItems) {
							Upload_DB ul_DB = new Upload_DB(getActivity(), Activity_Main.DB_Api, "", file);
							ul_DB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						break;
					case 7:
						// "7 Upload Box",
						for (File file : multiItems) {
							// While the saved id is still 0, each file starts its own folder
							// lookup, because the id arrives later in an asynchronous callback.
							Box box = Box.getInstance("<BOX_API_KEY>");
							Constants.BOX_FOLDER_ID = Shared_Prefs.getLong("BOX_folderId", 0);
							if (Constants.BOX_FOLDER_ID == 0l) {
								UploadBoxAfterGetId(box, file, 0);
							} else {
								Upload_BOX_Local(box, file, Constants.BOX_FOLDER_ID);
							}
						}
						break;
					case 8:
						// "8 Upload GoogleDrive",
						for (File file : multiItems) {
							Upload_G ul_G = new Upload_G(getActivity(), "", file);
							ul_G.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						break;

					case 9:
						// "9 Upload Skydrive",
						for (File file : multiItems) {
							Upload_SKY ul_S = new Upload_SKY(getActivity(), file);
							ul_S.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						break;

					case 10:
						// "10 Split",
						for (File file : multiItems) {
							File direc = new File(Constants.LocalPath, "Split/" + file.getName());
							if (!direc.exists()) {
								direc.mkdirs();
							}
							int chunkSize = 1024 * 1024 * 2;
							new Thread(new SplitThread(false, file, (int) file.length(), chunkSize, direc.getPath())).start();
						}
						break;
					case 11:
						// "11 Join",
						for (File file : multiItems) {
							File[] fileSegmentList = file.listFiles();
							ArrayList<File> fileSegmentsSorted = new ArrayList<File>();
							for (File fileSegment : fileSegmentList) {
								fileSegmentsSorted.add(fileSegment);
							}
							// Same join as the single-file item, run for each collected folder.
							Collections.sort(fileSegmentsSorted, new Util.CustomComparator2());
							fileSegmentList = fileSegmentsSorted.toArray(fileSegmentList);
							for (File fs : fileSegmentList) {
								Log.i("SortedJoin", "" + fs.getName());
							}
							File direct = new File(Constants.LocalPath, "Split/" + file.getName());
							if (!direct.exists()) {
								direct.mkdirs();
							}
							new Thread(new JoinThread(fileSegmentList, fileSegmentList[0].getName().substring(0,
									fileSegmentList[0].getName().indexOf(".split")), direct.getPath())).start();
						}
						break;
					case 12:
						// "12 Zip",
						for (File file : multiItems) {
							List<String> list = new ArrayList<String>();
							list.add(file.getPath());

							File zip = new File(Constants.LocalPath + "Zip");
							if (!zip.exists()) zip.mkdirs();
							new Thread(new ZipThread(list, file.getName() + ".zip", Constants.LocalPath + "Zip")).start();
						}
						break;
					case 13:
						// "13 Unzip",
						for (File file : multiItems) {
							String in = file.getParent() + "/" + file.getName();
							File unzip = new File(Constants.LocalPath, "Unzip");
							if (!unzip.exists()) unzip.mkdirs();
							String out = unzip.getPath() + "/" + file.getName().substring(0, file.getName().lastIndexOf("."));
							new Thread(new UnZipThread(in, out)).start();
						}
						break;
					case 14:
						// "14 Encrypt (AES)",
						for (File file : multiItems) {
							File dir1 = new File(Constants.LocalPath + "Encrypted");
							if (!dir1.exists()) dir1.mkdirs();
							EncryptFile(file); // asks for each file's password
						}
						break;
					case 15:
						// "15 Decrypt (AES)",
						for (File file : multiItems) {
							File dir2 = new File(Constants.LocalPath + "Decrypted");
							if (!dir2.exists()) dir2.mkdirs();
							DecryptFile(file);
						}
						break;
					case 16:
						// "16 Encode (Erasure)",
						for (File file : multiItems) {
							// Each file overwrites totalStartTime, so it ends up holding the last
							// start time.
							totalStartTime = new Date().getTime();
							new Thread(new EncodeThread(file, true)).start();
						}
						break;
					case 17:
						// "17 Decode (Erasure)",
						for (File file : multiItems) {
							new Thread(new DecodeThread(file, true)).start();
						}
						break;
					case 18:
						// "18 Special", encode every file and upload every segment to Box
						for (File file : multiItems) {
							InformationDispersalEncoder encoder;
							try {
								encoder = new CauchyInformationDispersalCodec(CRS_Part, CRS_Thresh, CRS_chunkSize).getEncoder();

								Box box2 = Box.getInstance("<BOX_API_KEY>");
								long fileSize = file.length();
								int counter = 0;
								int readBytes = 0;
								byte[] buffer = new byte[bufferSize];
								FileInputStream fis = new FileInputStream(file);
								while ((readBytes = fis.read(buffer)) > 0) { // repeat segment process
									for (byte[] b : encoder.process(buffer)) {
										counter++;
										InputStream bis = new ByteArrayInputStream(b);
										box2.upload(Activity_Main.BOX_AuthToken, "upload", bis, "testing" + counter,
												0L, new FileUploadListener() {

													@Override
													public void onComplete(BoxFile file, String status) {
														if (status.equals("upload_ok"))
															showToast("Upload_BOX_TESTING succesful", Toast.LENGTH_SHORT);
														else if (status.equals("upload_cancelled"))
															showToast("Upload_BOX_TESTING cancelled.", Toast.LENGTH_SHORT);
														else
															showToast("Upload_BOX_TESTING failed - " + status, Toast.LENGTH_SHORT);
													}

													@Override
													public void onIOException(IOException e) {
														e.printStackTrace();
													}

													@Override
													public void onMalformedURLException(MalformedURLException e) {
														e.printStackTrace();
													}

													@Override
													public void onFileNotFoundException(FileNotFoundException e) {
														e.printStackTrace();
													}

													@Override
													public void onProgress(long bytesUploaded) {
													}
												});

									}// processed
									fileSize = fileSize - readBytes;
									if (fileSize < bufferSize) {
										buffer = new byte[(int) fileSize];
									}
								}// readBytes
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						break;

					default:
						break;
				}// end switch

			}// end onClick

		});
		return builder.create();
	}// end createFunctionDialog(final ArrayList<File> multiItems)

	//===================================================
	public File[] splitEncryptFile(File source, int fileSize, int chunkSize, String dir)
			throws IOException {
		// The part count rounds up: 5,242,880 bytes with 4,194,304-byte chunks gives a remainder
		// of 1,048,576 and 2 parts.
		int remainder = fileSize % chunkSize;
		int counts = fileSize / chunkSize;
		if (remainder != 0)
			counts = counts + 1;
		System.out.println("Split counts: " + counts);
		System.out.println("Remainder: " + remainder);
		System.out.println("File Size: " + fileSize);
		System.out.println("(Counts*FileSize) + Remainder: " + ((counts * chunkSize) + remainder));
		File[] fileFragments = new File[counts];
		FileChannel source1 = null;
		FileChannel destination1 = null;
		long startTime = new Date().getTime();
		try {
			for (int i = 0; i < counts; i++) {
				// Parts are named <source name>.split<i>, counting from 0. The join, unzip and
				// handler paths parse this suffix.
				File destFile1 = new File(dir + "/" + source.getName() + ".split" + i);

				// Each part reopens the source file.
				source1 = new FileInputStream(source).getChannel();
				destination1 = new FileOutputStream(destFile1).getChannel();
				if (i == 0) {
					// Part 0 copies the first chunkSize bytes to the start of the new part file.
					destination1.transferFrom(source1, i * chunkSize, chunkSize);
				} else if (i == counts) {
					source1.transferTo(i * remainder, remainder, destination1);
				} else {
					// transferTo copies at most what the file has left after i * chunkSize, so the
					// last part gets only the remainder.
					source1.transferTo(i * chunkSize, chunkSize, destination1);
				}
				fileFragments[i] = destFile1;

				// Each finished part goes to the handler, which encrypts it with Constants.key
				// into Split_Encrypted. The caller's mkdirs of Split_Encrypted/<name> also creates
				// that folder.
				Message msg = new Message();
				msg.what = AFTERSPLIT_TOENCRYPT;
				Bundle bundle = new Bundle();
				bundle.putString("file", destFile1.getAbsolutePath());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the method returns null. Parts already sent to the handler are still
			// encrypted.
			return null;
		} finally {
			if (remainder != 0)
				source1.transferTo(counts * chunkSize, remainder, destination1);
			if (source1 != null) {
				source1.close();
			}
			if (destination1 != null) {
				destination1.close();
			}
			for (File f : fileFragments) {
				Log.i("FileS", "" + f.getName());
			}
		}
		long endTime = new Date().getTime();
		long difference2 = endTime - startTime;
		Log.e("Split File", "TIME: " + difference2 + "ms");
		// Speed is logged as bytes per millisecond, which is close to KB/s.
		Log.e("Split File", "SPEED:" + source.length() / Math.max(difference2, 1) + "KB/s");

		showToast("split completed", Toast.LENGTH_SHORT);
		return fileFragments;
	}

	/**
	 * Splits the same way as splitEncryptFile, but sends each part to the handler to be zipped.
	 * Split_Zipped is created first because the zip step writes there.
	 */
	public File[] splitZipFile(File source, int fileSize, int chunkSize, String dir)
			throws IOException {
		int remainder = fileSize % chunkSize;
		int counts = fileSize / chunkSize;
		if (remainder != 0)
			counts = counts + 1;
		System.out.println("Split counts: " + counts);
		System.out.println("Remainder: " + remainder);
		System.out.println("File Size: " + fileSize);
		System.out.println("(Counts*FileSize) + Remainder: " + ((counts * chunkSize) + remainder));
		File[] fileFragments = new File[counts];
		FileChannel source1 = null;
		FileChannel destination1 = null;
		long startTime = new Date().getTime();

		File dir2 = new File(Constants.LocalPath, "Split_Zipped");
		if (!dir2.exists()) dir2.mkdirs();
		try {
			for (int i = 0; i < counts; i++) {
				File destFile1 = new File(dir + "/" + source.getName() + ".split" + i);

				source1 = new FileInputStream(source).getChannel();
				destination1 = new FileOutputStream(destFile1).getChannel();
				if (i == 0) {
					destination1.transferFrom(source1, i * chunkSize, chunkSize);
				} else if (i == counts) {
					source1.transferTo(i * remainder, remainder, destination1);
				} else {
					source1.transferTo(i * chunkSize, chunkSize, destination1);
				}
				fileFragments[i] = destFile1;

				// let the handler zip this part
				Message msg = new Message();
				msg.what = AFTERSPLIT_TOZIP;
				Bundle bundle = new Bundle();
				bundle.putString("file", destFile1.getAbsolutePath());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (remainder != 0)
				source1.transferTo(counts * chunkSize, remainder, destination1);
			if (source1 != null) {
				source1.close();
			}
			if (destination1 != null) {
				destination1.close();
			}
			for (File f : fileFragments) {
				Log.i("FileS", "" + f.getName());
			}
		}
		long endTime = new Date().getTime();
		long difference2 = endTime - startTime;
		Log.e("Split File", "TIME: " + difference2 + "ms");
		Log.e("Split File", "SPEED:" + source.length() / Math.max(difference2, 1) + "KB/s");

		showToast("split completed", Toast.LENGTH_SHORT);
		return fileFragments;
	}

	/**
	 * Part count that onStart scales the upload limits to.
	 */
	int noFiles = 16;
	/**
	 * Cycles from 0 to 3 in the AFTERZIP step.
	 */
	int clouds = 0;
	int DB = 0, B = 0, G = 0, S = 0;
	/**
	 * Counter appended to Constants.key to give each zipped part's password. Combos 5 and 7 pass
	 * its current value to their threads.
	 */
	int newkey = 0;

	/**
	 * Splits the same way as splitEncryptFile. With upload set, it also picks a cloud for each
	 * part and posts the part's path to the handler under that cloud's number.
	 */
	public File[] splitFile(boolean upload, File source, int fileSize, int chunkSize, String dir)
			throws IOException {
		int remainder = fileSize % chunkSize;
		int counts = fileSize / chunkSize;
		if (remainder != 0)
			counts = counts + 1;
		System.out.println("Split counts: " + counts);
		System.out.println("Remainder: " + remainder);
		System.out.println("File Size: " + fileSize);
		System.out.println("(Counts*FileSize) + Remainder: " + ((counts * chunkSize) + remainder));

		File[] fileFragments = new File[counts];
		FileChannel source1 = null;
		FileChannel destination1 = null;
		long startTime = new Date().getTime();
		int cloud = 0;
		int DB = 0; // amount of files per cloud
		int B = 0;
		int G = 0;
		int S = 0;
		if (upload) {
			float fratioDB = Math.round(Shared_Prefs.getFloat("ratioDB", 0));
			float fratioB = Math.round(Shared_Prefs.getFloat("ratioB", 0));
			float fratioG = Math.round(Shared_Prefs.getFloat("ratioG", 0));
			float fratioS = Math.round(Shared_Prefs.getFloat("ratioS", 0));
			System.out.println(fratioDB + "," + fratioB + "," + fratioG + "," + fratioS);
			float ftotal = (fratioDB + fratioB + fratioG + fratioS);
			int ratioDB = Math.round(counts * (fratioDB / ftotal));
			int ratioB = Math.round(counts * (fratioB / ftotal));
			int ratioG = Math.round(counts * (fratioG / ftotal));
			int ratioS = Math.round(counts * (fratioS / ftotal));
			System.out.println(ratioDB + "," + ratioB + "," + ratioG + "," + ratioS);

			if ((ratioDB + ratioB + ratioG + ratioS) > counts) {
				Log.e("ratio > counts", (ratioDB + ratioB + ratioG + ratioS) + " vs " + counts);
			}
		}

		try {
			for (int i = 0; i < counts; i++) {
				File destFile1 = new File(dir + "/" + source.getName() + ".split" + i);

				source1 = new FileInputStream(source).getChannel();
				destination1 = new FileOutputStream(destFile1).getChannel();
				if (i == 0) {
					destination1.transferFrom(source1, i * chunkSize, chunkSize);
				} else if (i == counts) {
					source1.transferTo(i * remainder, remainder, destination1);
				} else {
					source1.transferTo(i * chunkSize, chunkSize, destination1);
				}
				fileFragments[i] = destFile1;
				// Cloud routing runs only when upload is set; both Split menu items pass false.
				if (upload) {
					// db1 to s1 make sure each cloud's counter rises at most once for this part.
					boolean db1 = false, b1 = false, g1 = false, s1 = false;

					// pick the cloud for this part according to the ratios
					for (int c = 0; c < 3; c++) {
						// Up to three passes: the current cloud's count rises, and the choice
						// moves to the next cloud once that count passes its limit in
						// this.ratioDB, ratioB, ratioG or ratioS. Example with every limit 0:
						// Dropbox passes its limit, then Box, then Drive, so the part goes to
						// SkyDrive, number 3. The same happens for every part.
						switch (cloud) {
							case 0:
								if (!db1) {
									DB++;
									if (DB > this.ratioDB) {
										cloud = cloud + 1;
									}
									db1 = true;
								}
								break;
							case 1:
								if (!b1) {
									B++;
									if (B > this.ratioB) {
										cloud = cloud + 1;
									}
									b1 = true;
								}
								break;
							case 2:
								if (!g1) {
									G++;
									if (G > this.ratioG) {
										cloud = cloud + 1;
									}
									g1 = true;
								}
								break;
							case 3:
								if (!s1) {
									S++;
									if (S > this.ratioS) {
										cloud = cloud + 1;
									}
									s1 = true;
								}
								break;
							default:
								break;
						}
						// Wraps from past SkyDrive back to Dropbox.
						if (cloud > 3)
							cloud = 0;
					}

					Message msg = new Message();
					msg.what = cloud;
					Bundle bundle = new Bundle();
					bundle.putString("file", destFile1.getAbsolutePath());
					bundle.putInt("cloud", cloud);
					Log.e("msg.what", "cloud? =" + cloud + "   " + destFile1.getAbsolutePath());
					msg.setData(bundle);
					handler.sendMessage(msg);

					// Round robin: the next part starts at the following cloud. With limits 4, 4,
					// 4 and 4, the first four parts go to clouds 0, 1, 2 and 3.
					cloud++; // for next loop
					if (cloud > 3)
						cloud = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (remainder != 0)
				source1.transferTo(counts * chunkSize, remainder, destination1);
			if (source1 != null) {
				source1.close();
			}
			if (destination1 != null) {
				destination1.close();
			}
			for (File f : fileFragments) {
				Log.i("FileS", "" + f.getName());
			}
		}
		long endTime = new Date().getTime();
		long difference2 = endTime - startTime;
		Log.e("Split File", "TIME: " + difference2 + "ms");
		Log.e("Split File", "SPEED:" + source.length() / Math.max(difference2, 1) + "KB/s");
		randomValue = random.nextInt();
		// Reports the folder of the first part; randomValue gives this notification its own id.
		Activity_Main.notification3.contentView.setTextViewText(R.id.status_textNS,
				"Data Striping completed, File: " + fileFragments[0].getParent());
		Activity_Main.nm.notify(randomValue, Activity_Main.notification3);

		showToast("Split completed", Toast.LENGTH_SHORT);
		return fileFragments;
	}

	/**
	 * Joins the fragments in array order into dir/name, creating or overwriting that file. Errors
	 * are logged, and the file is still returned.
	 */
	public File joinFile(File[] fileFragments, String name, String dir) throws IOException {
		File destFile = new File(dir + "/" + name);
		FileChannel source = null;
		FileChannel dest = null;
		long startTime = new Date().getTime();
		try {
			dest = new FileOutputStream(destFile).getChannel();
			for (File f : fileFragments) {
				source = new FileInputStream(f).getChannel();
				// Writing at dest.size() puts each fragment after the previous one: parts of 2 MiB
				// and 1 MiB land at offsets 0 and 2,097,152.
				dest.transferFrom(source, dest.size(), f.length());
				source.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (source != null) {
				source.close();
			}
			if (dest != null) {
				dest.close();
			}
		}
		long endTime = new Date().getTime();
		long difference2 = endTime - startTime;
		Log.e("Join File", "TIME: " + difference2 + "ms");
		Log.e("Join File", "SPEED: " + destFile.length() / Math.max(difference2, 1) + "KB/s");
		randomValue = random.nextInt();
		Activity_Main.notification3.contentView.setTextViewText(R.id.status_textNS,
				"Data Merging completed, File: " + destFile.getPath());
		Activity_Main.nm.notify(randomValue, Activity_Main.notification3);
		showToast("Join File completed: " + destFile.getName(), Toast.LENGTH_SHORT);
		return destFile;
	}

	/**
	 * Asks for a password and encrypts the file into Encrypted/<name>.enc on a new thread. An
	 * empty entry cancels with a toast.
	 */
	public void EncryptFile(final File file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Encryption");
		builder.setMessage("Enter the password");

		final EditText input = new EditText(getActivity());
		input.setId(0);

		builder.setView(input);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String password = input.getText().toString();
				if (password.length() > 0) {
					File outFile1 = new File(Constants.LocalPath + "Encrypted",
							file.getName() + ".enc");
					new Thread(new EncryptThread(file, outFile1, password)).start();
				} else {
					showToast("No password entered, cancel encrypt", Toast.LENGTH_SHORT);
				}
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	public void DecryptFile(final File file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Decryption");
		builder.setMessage("Enter the password");

		final EditText input = new EditText(getActivity());
		input.setId(0);

		builder.setView(input);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				String password = input.getText().toString();
				if (password.length() > 0) {
					// replace removes every ".enc" in the name: a.enc.txt.enc becomes a.txt.
					File outFile2 = new File(Constants.LocalPath + "Decrypted",
							file.getName().replace(".enc", ""));
					new Thread(new DecryptThread(file, outFile2, password)).start();
				} else {
					showToast("No password entered, cancel decrypt", Toast.LENGTH_SHORT);
				}
			}
		});

		AlertDialog alert = builder.create();

		alert.show();
	}

	/**
	 * Encodes sourceFile in reads of bufferSize bytes with a Cauchy codec built from CRS_Part,
	 * CRS_Thresh and CRS_chunkSize, and writes each segment to its own file in
	 * ErasureCoding/<name>. With writeOut false the segments are computed but not written. A
	 * missing source throws inside the method and is only logged.
	 */
	private void Encode(File sourceFile, boolean writeOut) {
		try {

			if (sourceFile.exists()) {
				File destFolder = new File(Constants.LocalPath,
						"ErasureCoding" + "/" + sourceFile.getName());

				if (!destFolder.exists())
					destFolder.mkdirs();

				String hexString = null;
				long checksumValue = 0L;

				InformationDispersalCodec crsidacodec = new CauchyInformationDispersalCodec(
						CRS_Part, CRS_Thresh, CRS_chunkSize);
				InformationDispersalEncoder encoder = crsidacodec.getEncoder();

				long fileSize = sourceFile.length();
				byte[] buffer = new byte[bufferSize];

				// A file smaller than one buffer gets a buffer of its exact length, so the first
				// process call sees only the file's bytes.
				if (fileSize < bufferSize) {
					buffer = new byte[(int) fileSize];
				}

				FileInputStream in = new FileInputStream(sourceFile);

				int readBytes = 0;
				long startTime = new Date().getTime();
				int currentChunk = 1;

				// Example: a 10,485,760-byte file needs two reads, so totalChunks is 2 * 4 = 8
				// with CRS_Part 4.
				int remainder = (int) (sourceFile.length() % bufferSize);
				int totalChunks = (int) (sourceFile.length() / bufferSize);
				if (remainder != 0)
					totalChunks = totalChunks + 1;
				totalChunks = (totalChunks * CRS_Part);

				int append = 0;
				for (File fileSegment : destFolder.listFiles()) // remove segments of an earlier run
					if (fileSegment.exists()) {
						if (fileSegment.getName().contains(".mc")) { // .mcx
							fileSegment.delete();
						}
					}

				while ((readBytes = in.read(buffer)) > 0) {
					for (byte[] b : encoder.process(buffer)) {
						Log.i("jigDFS", "segment size: " + b.length + " bytes");
						// Segment numbers start at 1 and carry the expected total, from
						// movie.mp4.mcx1o8 to movie.mp4.mcx8o8. DecodeNew parses both numbers back
						// out.
						File fileSegment = new File(destFolder, sourceFile.getName() + ".mcx"
								+ currentChunk + "o" + totalChunks);
						if (writeOut) {
							ByteBuffer byteBuffer = ByteBuffer.wrap(b);
							RandomAccessFile raf = new RandomAccessFile(fileSegment, "rw");
							FileChannel ofc = raf.getChannel();
							while (byteBuffer.hasRemaining()) {
								// Writes at the file's current length until the buffer is drained.
								// Earlier segments were deleted above, so each file starts empty
								// and the segment begins at offset 0.
								ofc.write(byteBuffer, fileSegment.length());

							}
							ofc.close();
							raf.close();
						}
						currentChunk++;
						append++;

					}
					// As in the Special item, the next buffer holds exactly the bytes left, and a
					// zero-length buffer ends the loop.
					fileSize = fileSize - readBytes;
					if (fileSize < bufferSize) {
						buffer = new byte[(int) fileSize];
					}
				}// end while

				in.close();
				Log.e("Append times", append + " but currentChunk: " + (currentChunk - 1)
						+ " and totalChunks: " + totalChunks);

				long endTime = new Date().getTime();
				long ldifference = endTime - startTime;

				Log.e("Encode TOTAL TIME", ldifference + "ms");
				Log.e("Encode SPEED", sourceFile.length() / Math.max(ldifference, 1) + "KB/s");
				Log.w("jigDFS", "file: " + sourceFile.getName() + "; hash: " + hexString
						+ "; checksum: " + checksumValue);
				fileHash = hexString;
				randomValue = random.nextInt();
				Activity_Main.notification3.contentView.setTextViewText(R.id.status_textNS,
						"Erasure Encode completed, File: " + destFolder.getPath());
				Activity_Main.nm.notify(randomValue, Activity_Main.notification3);

				showToast("Encode Completed", Toast.LENGTH_SHORT);
				return;

			} else {
				throw new IOException("Encode, File " + sourceFile.getName() + "doesn't exist!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// --------------Erasure Code Methods--------------------
	// ====================================================

	private void Decode2(File fileSegmentFolder) {
		// Decodes in repeatTimes rounds. Each round reads the same window from CRS_Thresh segment
		// files and appends the decoded bytes to fileName in the folder.
		try {
			long startTime = new Date().getTime();

			InformationDispersalCodec crsidacodec = new CauchyInformationDispersalCodec(
					CRS_Part, CRS_Thresh, CRS_chunkSize);
			InformationDispersalDecoder decoder = crsidacodec.getDecoder();

			if (fileSegmentFolder.exists()) {

				int erasureSize = 2100046;
				int bufferSize2 = erasureSize;
				int repeatTimes = 0;
				int remainder = 0;
				// work out how many reads are needed per segment file
				for (File fileSegment : fileSegmentFolder.listFiles()) {
					repeatTimes = 0;
					// Estimates repeatTimes for each segment: its length times CRS_Thresh, counted
					// in bufferSize2 steps, divided by 3, plus one if there is a remainder. Only
					// the last segment's values survive the loop. A segment of exactly erasureSize
					// bytes gives two positive steps, 2 / 3 = 0 and no remainder, so repeatTimes
					// becomes 1 below.
					long oriSize = fileSegment.length() * CRS_Thresh;
					remainder = (int) (oriSize % bufferSize2);

					if (remainder != 0) {
						Log.e("remainder!", remainder + "");
					}

					while (true) {
						oriSize = oriSize - bufferSize2;
						if (oriSize <= 0)
							break;
						repeatTimes++;
					}
					repeatTimes = repeatTimes / 3;
					if (remainder != 0)
						repeatTimes++;
					Log.e("repeatTimes!", repeatTimes + "");

					long fileSize = fileSegment.length();
					// bufferSize2 drops to the length of any segment shorter than it and never
					// grows back.
					if (fileSize < bufferSize2) {
						bufferSize2 = (int) fileSize;

						Log.w("fileSize", fileSize + "");
						Log.w("bufferSize2", bufferSize2 + "");
					}
				}
				if (repeatTimes == 0)
					repeatTimes = 1;

				File file = new File(fileSegmentFolder, fileName);

				for (int k = 0; k < repeatTimes; k++) { // repeat segment process
					int validSegment = 0;
					List<byte[]> receivedFileSegments = new ArrayList<byte[]>();
					for (File fileSegment : fileSegmentFolder.listFiles()) { // read
						if (fileSegment.exists() && fileSegment.isFile()) {
							InputStream in = new FileInputStream(fileSegment);

							byte[] segmentBuffer = new byte[bufferSize2];
							if (k == repeatTimes - 1) {
								if (bufferSize2 != erasureSize) {
									segmentBuffer = new byte[bufferSize2];
								} else
									segmentBuffer = new byte[remainder];
							}

							// Round k reads from offset k * bufferSize2 of each segment; the break
							// stops after CRS_Thresh files.
							in.skip(k * bufferSize2);
							in.read(segmentBuffer);
							receivedFileSegments.add(segmentBuffer);
							validSegment++;
							if (validSegment > CRS_Thresh - 1)
								break;
							in.close();

						}
					}

					byte[] recoveredFile = decoder.process(receivedFileSegments);
					if (k == repeatTimes - 1)
						Log.e("OUTvsIN", recoveredFile.length + " vs " + (remainder * 2));
					else
						Log.e("OUTvsIN", recoveredFile.length + " vs " + (bufferSize2 * 2));
					receivedFileSegments.clear();

					ByteBuffer byteBuffer = ByteBuffer.wrap(recoveredFile);
					RandomAccessFile raf = new RandomAccessFile(file, "rw");
					FileChannel ofc = raf.getChannel();
					while (byteBuffer.hasRemaining()) {
						ofc.write(byteBuffer, file.length());
					}
					ofc.close();
					raf.close();
				}

				long endTime = new Date().getTime();
				long ldifference = endTime - startTime;
				Log.e("Decode TOTAL TIME", ldifference + "");
				Log.e("Decode Speed", file.length() / Math.max(ldifference, 1) + "KB/s");
				System.out.println("Elapsed time Decode: " + ldifference);
			} else {
				throw new IOException(fileSegmentFolder + " doesn't exist!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.i("CRS", "Decode Ending");
		showToast("Decode completed", Toast.LENGTH_SHORT);

	}

	/**
	 * Decodes one group. For a segment named like a.bin.crs6, it reads a.bin.crs3, .crs4 and
	 * .crs5, the CRS_Thresh files numbered before it, and appends the result to a.bin in the
	 * folder.
	 */
	private void Decode5(File fileSegmentFolder, File fileSegment) {
		try {
			InformationDispersalCodec crsidacodec = new CauchyInformationDispersalCodec(
					CRS_Part, CRS_Thresh, CRS_chunkSize);
			InformationDispersalDecoder decoder = crsidacodec.getDecoder();

			if (fileSegmentFolder.exists()) {
				String name = fileSegment.getName();
				String path = fileSegment.getPath().substring(0,
						fileSegment.getPath().lastIndexOf(".crs") + 4);
				int pos = name.lastIndexOf(".crs") + 4;
				int count = Integer.valueOf(fileSegment.getName().substring(pos,
						fileSegment.getName().length()));
				count = count - CRS_Thresh;

				List<byte[]> receivedFileSegments = new ArrayList<byte[]>();
				for (int i = count; i < count + CRS_Thresh; i++) {
					File newfile = new File(path + i);
					InputStream in = new FileInputStream(newfile);
					// Every file in the group is read into a buffer the size of the given segment,
					// so all members must have that length.
					byte[] segmentBuffer = new byte[(int) fileSegment.length()];
					in.read(segmentBuffer);
					receivedFileSegments.add(segmentBuffer);
					in.close();
				}
				File file = new File(fileSegmentFolder,
						name.substring(0, name.lastIndexOf(".")));
				byte[] recoveredFile = decoder.process(receivedFileSegments);
				receivedFileSegments.clear();

				ByteBuffer byteBuffer = ByteBuffer.wrap(recoveredFile);
				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				FileChannel ofc = raf.getChannel();
				while (byteBuffer.hasRemaining()) {
					ofc.write(byteBuffer, file.length());
				}
				ofc.close();
				raf.close();
			} else {
				throw new IOException(fileSegmentFolder + " doesn't exist!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Decodes every group of four sorted segments from its first three. Files are read in
	 * Util.CustomComparator order; the third file triggers a decode call, and the fourth only
	 * clears the list and the counter.
	 */
	private void Decode3(File fileSegmentFolder, boolean writeOut) {
		try {
			long startTime = new Date().getTime();
			int erasureSize = 2100046;
			InformationDispersalCodec crsidacodec = new CauchyInformationDispersalCodec(
					CRS_Part, CRS_Thresh, CRS_chunkSize);
			InformationDispersalDecoder decoder = crsidacodec.getDecoder();

			if (fileSegmentFolder.exists()) {
				long oriSize = 0L;
				int count1 = 0, count2 = 0;
				ArrayList<File> fileSorted = new ArrayList<File>();
				for (File fileSegment : fileSegmentFolder.listFiles()) {
					fileSorted.add(fileSegment);
				}
				Collections.sort(fileSorted, new Util.CustomComparator());

				// oriSize only estimates the source size for the speed log. Every fourth full-size
				// segment adds CRS_Thresh * erasureSize, and up to CRS_Thresh shorter segments add
				// their own length.
				for (File fileSegment : fileSorted) {
					if (fileSegment.length() == erasureSize) {
						if (count1 % CRS_Part == 0)
							oriSize += (CRS_Thresh * erasureSize);
						count1++;
					} else if (count2 < CRS_Thresh) {
						oriSize += fileSegment.length();
						count2++;
					}
				}
				Log.e("count1", count1 + "");
				Log.e("count2", count2 + "");
				Log.e("oriSize", oriSize + "");

				// The output is named after the folder and placed inside it. With writeOut false,
				// the decoded blocks are only kept in memory.
				File file = new File(fileSegmentFolder, fileSegmentFolder.getName());
				List<byte[]> receivedFileSegments = new ArrayList<byte[]>();
				List<byte[]> recoveredSegments = new ArrayList<byte[]>();

				int validSegment = 0;
				for (File fileSegment : fileSorted) { // read
					if (fileSegment.exists() && fileSegment.isFile()) {
						InputStream in = new FileInputStream(fileSegment);

						byte[] segmentBuffer = new byte[(int) fileSegment.length()];
						in.read(segmentBuffer);
						receivedFileSegments.add(segmentBuffer);
						in.close();
						validSegment++;

						// Trace for eight files: s1 to s3 are decoded, s4 resets, s5 to s7 are
						// decoded, s8 resets.
						if (validSegment == CRS_Thresh) {

							if (writeOut) {
								byte[] recoveredFile = decoder.process(receivedFileSegments);
								ByteBuffer byteBuffer = ByteBuffer.wrap(recoveredFile);
								RandomAccessFile raf = new RandomAccessFile(file, "rw");
								FileChannel ofc = raf.getChannel();
								while (byteBuffer.hasRemaining()) {
									ofc.write(byteBuffer, file.length());
								}
								ofc.close();
								raf.close();
							} else {
								byte[] recoveredFile = decoder.process(receivedFileSegments);
								recoveredSegments.add(recoveredFile);
							}
							receivedFileSegments.clear();
						} else if (validSegment > CRS_Thresh) {
							validSegment = 0;
							receivedFileSegments.clear();
						}
					}
				}

				long endTime = new Date().getTime();
				long ldifference = endTime - startTime;
				Log.e("Decode TOTAL TIME", ldifference + "ms");
				Log.e("Decode SPEED Write", file.length() / Math.max(ldifference, 1) + "KB/s");
				Log.e("Decode SPEED NoWrite", oriSize / Math.max(ldifference, 1) + "KB/s");
			} else {
				throw new IOException(fileSegmentFolder + " doesn't exist!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		showToast("Decode completed", Toast.LENGTH_SHORT);

	}

	/**
	 * Like Decode3, but it resets after every decode, so each three consecutive sorted files form
	 * one decode call, and it writes to fileName.
	 */
	private void Decode4(File fileSegmentFolder) {
		try {
			int erasureSize = 2100046;
			InformationDispersalCodec crsidacodec = new CauchyInformationDispersalCodec(
					CRS_Part, CRS_Thresh, CRS_chunkSize);
			InformationDispersalDecoder decoder = crsidacodec.getDecoder();

			if (fileSegmentFolder.exists()) {
				long oriSize = 0L;
				int count1 = 0, count2 = 0;
				ArrayList<File> fileSorted = new ArrayList<File>();
				for (File fileSegment : fileSegmentFolder.listFiles()) {
					fileSorted.add(fileSegment);
				}
				Collections.sort(fileSorted, new Util.CustomComparator());

				for (File fileSegment : fileSorted) {
					Log.e("fileSegment", "name= " + fileSegment + " len= " + fileSegment.length());
					if (fileSegment.length() == erasureSize) {
						// Precedence makes this (count1 % CRS_Part) - 1, so a full-size segment
						// counts when count1 % CRS_Part is 1.
						if (count1 % CRS_Part - 1 == 0)
							oriSize += (CRS_Thresh * erasureSize);
						count1++;
					} else if (count2 < CRS_Thresh) {
						oriSize += fileSegment.length();
						count2++;
					}
				}
				Log.e("count1", count1 + "");
				Log.e("count2", count2 + "");
				Log.e("oriSize", oriSize + "");

				File file = new File(fileSegmentFolder, fileName);
				List<byte[]> receivedFileSegments = new ArrayList<byte[]>();

				int validSegment = 0;
				for (File fileSegment : fileSorted) { // read
					if (fileSegment.exists() && fileSegment.isFile()) {
						InputStream in = new FileInputStream(fileSegment);

						byte[] segmentBuffer = new byte[(int) fileSegment.length()];
						in.read(segmentBuffer);
						receivedFileSegments.add(segmentBuffer);
						in.close();
						validSegment++;

						if (validSegment == CRS_Thresh) {
							byte[] recoveredFile = decoder.process(receivedFileSegments);
							receivedFileSegments.clear();
							ByteBuffer byteBuffer = ByteBuffer.wrap(recoveredFile);
							RandomAccessFile raf = new RandomAccessFile(file, "rw");
							FileChannel ofc = raf.getChannel();
							while (byteBuffer.hasRemaining()) {
								ofc.write(byteBuffer, file.length());
							}
							ofc.close();
							raf.close();

							validSegment = 0;
						}
					}
				}
			} else {
				throw new IOException(fileSegmentFolder + " doesn't exist!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Log.i("CRS", "Decode Ending");
		showToast("Decode completed", Toast.LENGTH_SHORT);
	}

	/**
	 * Decodes a folder of Encode segments and tolerates missing ones. It reads the expected total
	 * from the last sorted name, keeps at most CRS_Thresh segments from each container of
	 * CRS_Part, decodes the kept ones CRS_Thresh at a time, and appends the result to a file named
	 * after the folder inside it.
	 */
	private void DecodeNew(File fileSegmentFolder, boolean writeOut) {

		try {
			long startTime = new Date().getTime();
			int erasureSize = 2100046;
			InformationDispersalCodec crsidacodec = new CauchyInformationDispersalCodec(
					CRS_Part, CRS_Thresh, CRS_chunkSize);
			InformationDispersalDecoder decoder = crsidacodec.getDecoder();

			if (fileSegmentFolder.exists()) {
				long oriSize = 0L;
				int count1 = 0, count2 = 0;
				ArrayList<File> fileSorted = new ArrayList<File>();
				ArrayList<File> fileSortedReal = new ArrayList<File>();
				for (File fileSegment : fileSegmentFolder.listFiles()) {
					fileSorted.add(fileSegment);
				}
				Collections.sort(fileSorted, new Util.CustomComparator());
				int listSize = fileSorted.size() - 1;
				// An empty folder makes get(-1) throw, and the catch logs it.
				String lastName = fileSorted.get(listSize).getName();

				// segment names end with ".mcx<current>o<total>"
				lastName = lastName.substring(lastName.indexOf(".mcx") + 4);
				// Example: movie.mp4.mcx7o8 gives current 7 and total 8.
				String current = lastName.substring(0, lastName.indexOf("o"));
				String total = lastName.substring(lastName.indexOf("o") + 1);
				int currentPart = Integer.valueOf(current);
				int totalParts = Integer.valueOf(total);
				Log.e("currentPart", "" + currentPart);
				Log.e("totalParts", "" + totalParts);

				// A container holds CRS_Part segments, so a total of 8 gives 2 containers that
				// need 2 * 3 = 6 segments.
				int totalContainer = totalParts / CRS_Part;
				if (totalParts % CRS_Part != 0) {
					totalContainer++;
					Log.e("totalContainer++", "the last part is not last part??");
				}
				int totalRequired = totalContainer * CRS_Thresh;
				Log.e("totalContainer", "" + totalContainer);
				Log.e("totalRequired", "" + totalRequired);

				for (int k = 0; k < totalContainer; k++) {
					for (int l = 0; l < CRS_Part; l++) {

					}
				}

				// keep only the first CRS_Thresh segments of each container
				int[] containerCounter = new int[totalContainer];
				List<Integer> realCounter = new ArrayList<Integer>();
				for (int i = 0; i < fileSorted.size(); i++) {
					String name = fileSorted.get(i).getName();
					name = name.substring(name.indexOf(".mcx") + 4);
					int value = Integer.valueOf(name.substring(0, name.indexOf("o")));
					// Segment numbers start at 1, so 1 to 4 fall in container 0 and 5 to 8 in
					// container 1. With segment 2 missing, container 0 keeps 1, 3 and 4.
					int pos = (value - 1) / CRS_Part;
					if (containerCounter[pos] < CRS_Thresh) {
						realCounter.add(value);
						fileSortedReal.add(fileSorted.get(i));
					}
					containerCounter[pos]++;
				}
				for (int i = 0; i < containerCounter.length; i++) {
					// A short container is only logged; decoding still runs with the segments that
					// were kept.
					if (containerCounter[i] < CRS_Thresh) {
						Log.e("decode error", "not enough segments for this container: " + i
								+ " ,segments:" + containerCounter[i]);
					}
				}
				if (realCounter.size() < totalRequired)
					Log.e("decode error", "not enough segments for this container: "
							+ realCounter + " ,but require: " + totalRequired);

				for (int i : realCounter)
					Log.e("realCounter", "" + i);

				// Same size estimate as Decode3, used only in the speed log.
				for (File fileSegment : fileSorted) {
					if (fileSegment.length() == erasureSize) {
						if (count1 % CRS_Part == 0)
							oriSize += (CRS_Thresh * erasureSize);
						count1++;
					} else if (count2 < CRS_Thresh) {
						oriSize += fileSegment.length();
						count2++;
					}
				}
				Log.e("count1", count1 + "");
				Log.e("count2", count2 + "");
				Log.e("oriSize", oriSize + " not 100% accurate becoz should be "
						+ "slightly smaller due to encode overhead");

				File file = new File(fileSegmentFolder, fileSegmentFolder.getName());
				List<byte[]> receivedFileSegments = new ArrayList<byte[]>();
				List<byte[]> recoveredSegments = new ArrayList<byte[]>();

				int validSegment = 0;
				// Each run of CRS_Thresh kept files is one decode call. If a container kept fewer,
				// later groups mix segments from two containers.
				for (File fileSegment : fileSortedReal) { // read
					if (fileSegment.exists() && fileSegment.isFile()) {
						InputStream in = new FileInputStream(fileSegment);

						byte[] segmentBuffer = new byte[(int) fileSegment.length()];
						in.read(segmentBuffer);
						receivedFileSegments.add(segmentBuffer);
						in.close();
						validSegment++;

						if (validSegment == CRS_Thresh) {

							if (writeOut) {
								byte[] recoveredFile = decoder.process(receivedFileSegments);
								ByteBuffer byteBuffer = ByteBuffer.wrap(recoveredFile);
								RandomAccessFile raf = new RandomAccessFile(file, "rw");
								FileChannel ofc = raf.getChannel();
								while (byteBuffer.hasRemaining()) {
									ofc.write(byteBuffer, file.length());
								}
								ofc.close();
								raf.close();
							} else {
								byte[] recoveredFile = decoder.process(receivedFileSegments);
								recoveredSegments.add(recoveredFile);
							}
							validSegment = 0;
							receivedFileSegments.clear();
						}
					}
				}

				long endTime = new Date().getTime();
				long ldifference = endTime - startTime;
				Log.e("Decode TOTAL TIME", ldifference + "ms");
				Log.e("Decode SPEED Write", file.length() / Math.max(ldifference, 1) + "KB/s");
				Log.e("Decode SPEED NoWrite", oriSize / Math.max(ldifference, 1) + "KB/s");
				randomValue = random.nextInt();
				Activity_Main.notification3.contentView.setTextViewText(R.id.status_textNS,
						"Erasure Decode completed, File: " + file.getPath());
				Activity_Main.nm.notify(randomValue, Activity_Main.notification3);

				showToast("Decode completed", Toast.LENGTH_SHORT);
			} else {
				throw new IOException(fileSegmentFolder + " doesn't exist!");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes the file and, for a folder, everything under it, then returns whether the file is
	 * gone.
	 */
	public boolean deleteFile(File file) {
		boolean delete = false;
		List<String> l = new ArrayList<String>();
		// loopFiles lists each folder after its contents. For folder A listing file a, then folder
		// B holding b, the order is a, b, B, A, so every folder is empty when its turn comes.
		loopFiles(file, l);
		for (String s : l) {
			File f = new File(s);
			boolean deleted = f.delete();
			Log.i("Delete file", deleted + " , " + s);
		}

		// The count is the number of entries tried, not the number deleted.
		showToast(l.size() + " File deleted: " + !file.exists() + " " + file.getName(), Toast.LENGTH_SHORT);
		return !file.exists() ? true : delete;
	}

	/**
	 * Appends to l every file under f, and each folder after its contents. A plain file adds only
	 * itself.
	 */
	public void loopFiles(File f, List<String> l) {
		if (f.isDirectory()) {
			for (File ff : f.listFiles()) {
				if (ff.isDirectory()) {
					loopFiles(ff, l);
				} else {
					l.add(ff.getPath());
				}
			}
			l.add(f.getPath());
		} else {
			l.add(f.getPath());
		}
	}

	private void ItemChooser(File file, String item_ext) {
		Util u = new Util();
		Intent localIntent = u.IntentChooser(file, item_ext);
		if (localIntent == null) {
			if (file.exists())
				showToast("Sorry, couldn't find default application to open " + file.getName(), Toast.LENGTH_LONG);
			localIntent = new Intent();
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setDataAndType(Uri.fromFile(file), "*/*");

		}
		startActivity(localIntent);
	}

	// appends the contents of so to the end of de
	public File appendFile(File de, File so) throws IOException {

		FileChannel source = null;
		FileChannel dest = null;
		try {
			// Append mode plus writing at de.length() puts so's bytes after de's current end. de
			// is returned even if the copy failed.
			dest = new FileOutputStream(de, true).getChannel();
			source = new FileInputStream(so).getChannel();
			Log.e("dest.size", dest.size() + "");
			Log.e("de.length()", de.length() + "");
			dest.transferFrom(source, de.length(), so.length());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (source != null) {
				source.close();
			}
			if (dest != null) {
				dest.close();
			}
		}
		return de;
	}

	// paste file
	private void pasteFile(File f, File loc) {
		// loc must be a directory, and f set by Copy or Move. The copy keeps f's name and replaces
		// any other file of that name in loc; f itself, or a directory as f, shows the error toast.
		if (f != null && loc.isDirectory()) {

			FileChannel source = null;
			FileChannel destination = null;
			File loc1 = new File(loc, f.getName());
			try {
				// Comparing canonical paths catches the same file reached through two paths, which
				// the output stream would otherwise truncate before it is read.
				if (loc1.getCanonicalFile().equals(f.getCanonicalFile()))
					throw new IOException("Source and target are the same file: " + f);
				source = new FileInputStream(f).getChannel();
				destination = new FileOutputStream(loc1).getChannel();
				// Copies the whole source from position 0 in one call.
				destination.transferFrom(source, 0, source.size());
			} catch (Exception e) {
				showToast("Cannot Paste, Error", Toast.LENGTH_SHORT);
				e.printStackTrace();
				return;
			} finally {
				try {
					if (source != null) {
						source.close();
					}
					if (destination != null) {
						destination.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}// end finally

			// Set by the Move item (true) or the Copy item (false). Move deletes the source after
			// a copy that succeeded.
			if (deleteOnPaste) {
				f.delete();
			}
			showToast("Paste Completed", Toast.LENGTH_SHORT);
			// Reloads the folder on screen, which is not always loc when pasting from the function
			// dialog.
			if (currentPath != null)
				changeDirectory(currentPath);
		} else {
			showToast("Cannot Paste, Error", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Asks for a new name, filled in with the current one, and renames the file inside the same
	 * parent folder.
	 */
	private void renameFile(File f) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Rename File");
		builder.setMessage("Enter the file name");

		final EditText input = new EditText(getActivity());
		input.setId(0);
		input.setText(f.getName());
		builder.setView(input);

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				if (value != null) {
					try {
						File f_new = new File(f.getParent(), value);
						f.renameTo(f_new);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		});
		AlertDialog alert = builder.create();

		alert.show();

	}

	/**
	 * Uses the fragment's activity. Worker threads call it after Looper.prepare, because a Toast
	 * needs a Looper on the calling thread.
	 */
	private void showToast(String msg, int len) {
		Toast t = Toast.makeText(getActivity(), msg, len);
		t.show();
	}

	// helper
	private class IconItem {
		/**
		 * ArrayAdapter shows text through toString; icon is a drawable id drawn beside it.
		 */
		public final String text;
		/** The icon associated with the item. */
		public final int icon;

		public IconItem(String text, Integer icon) {
			this.text = text;
			this.icon = icon;
		}

		@Override
		public String toString() {
			return text;
		}
	}

	/**
	 * Uppercase hex of buf, zero-padded to two digits per byte, so leading zero bytes are kept:
	 * {0x00, 0x1F} gives 001F.
	 */
	public static String asHex(byte buf[]) {
		BigInteger bi = new BigInteger(1, buf);
		return String.format("%0" + (buf.length << 1) + "X", bi);
	}

	// output layout: iv, salt, AES/CBC ciphertext (key derived with PBKDF2)
	public File encryptLoop(File in, File out, String password) {
		// decryptLoop must use the same 10000 iterations, 8-byte salt and 256-bit key length, or
		// it derives a different key.
		int iterationCount = 10000;
		int saltLength = 8; // bytes
		int keyLength = 256;

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {

			fis = new FileInputStream(in);
			fos = new FileOutputStream(out);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			// A fresh random salt and IV for each file mean that encrypting the same file twice
			// gives different output.
			SecureRandom random = new SecureRandom();
			byte[] salt = new byte[saltLength];
			random.nextBytes(salt);

			// Generate IV
			byte[] iv = new byte[cipher.getBlockSize()];
			random.nextBytes(iv);
			IvParameterSpec ivParams = new IvParameterSpec(iv);

			KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, iterationCount, keyLength);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
			SecretKey key = new SecretKeySpec(keyBytes, "AES");

			cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);

			// The header is the 16-byte AES IV and then the 8-byte salt. Example: a 100-byte file
			// pads to 112 bytes, so the output is 16 + 8 + 112 = 136 bytes.
			fos.write(iv);
			fos.write(salt);

			int bufferSize = 1024 * 1024 * 4;
			byte[] buffer = new byte[bufferSize];
			int read = 0;

			// Streams in 4 MiB reads. update may hold back a partial block, which doFinal pads and
			// writes out.
			while ((read = fis.read(buffer)) > 0) { // repeat segment process
				byte[] tmp = cipher.update(buffer, 0, read);
				if (tmp != null)
					fos.write(tmp);

			}

			byte[] finalbuf = cipher.doFinal();
			if (finalbuf != null)
				fos.write(finalbuf);

			fos.flush();
			fis.close();
			fos.close();

		} catch (Exception e) {
			// Errors are shown as a toast on the UI thread and logged. out is returned either way.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showToast("Encrypt Error: " + e.getMessage(), Toast.LENGTH_LONG);
				}
			});
			e.printStackTrace();
		} finally {
			try {
				fos.flush();
				fis.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return out;
	}

	/**
	 * Reverses encryptLoop: reads the IV and salt from the start of in, derives the key from the
	 * password the same way, and decrypts the rest into out.
	 */
	public File decryptLoop(File in, File out, String password) {
		int iterationCount = 10000;
		int saltLength = 8; // bytes
		int keyLength = 256;

		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {

			fis = new FileInputStream(in);
			fos = new FileOutputStream(out);

			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

			byte[] iv = new byte[cipher.getBlockSize()];
			byte[] salt = new byte[saltLength];

			// The header is read in the order encryptLoop wrote it: IV first, then salt.
			fis.read(iv);
			fis.read(salt);

			IvParameterSpec ivParams = new IvParameterSpec(iv);

			KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, iterationCount, keyLength);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
			SecretKey key = new SecretKeySpec(keyBytes, "AES");

			cipher.init(Cipher.DECRYPT_MODE, key, ivParams);

			int bufferSize = 1024 * 1024 * 4;
			byte[] buffer = new byte[bufferSize];
			int read = 0;

			while ((read = fis.read(buffer)) > 0) { // repeat segment process
				byte[] tmp = cipher.update(buffer, 0, read);
				if (tmp != null)
					fos.write(tmp);
			}

			// doFinal checks and removes the padding. A wrong password usually fails here with a
			// padding error, which the catch reports as a toast.
			byte[] finalbuf = cipher.doFinal();
			if (finalbuf != null)
				fos.write(finalbuf);

		} catch (Exception e) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showToast("Decrypt Error: " + e.getMessage(), Toast.LENGTH_LONG);
				}
			});
			e.printStackTrace();
		} finally {
			try {
				fos.flush();
				fis.close();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return out;
	}

	// The files of dir whose names end with ext: the parts a combo left there beside its folders.
	private static File[] partsOf(File dir, final String ext) {
		return dir.listFiles(new FilenameFilter() {
			public boolean accept(File folder, String name) {
				return name.endsWith(ext);
			}
		});
	}

	/**
	 * Encrypts one file off the UI thread with encryptLoop, then posts a completion notification
	 * with a fresh id.
	 */
	class EncryptThread implements Runnable {
		File in, out;
		String password;

		public EncryptThread(File in, File out, String password) {
			this.in = in;
			this.out = out;
			this.password = password;
		}

		@Override
		public void run() {
			long start = new Date().getTime();
			Looper.prepare();
			Aes aes = new Aes();

			try {
				encryptLoop(in, out, password);
				System.out.println(out.getName() + "   " + out.length());

			} catch (Exception e) {
				e.printStackTrace();
			}

			long end = new Date().getTime();
			long diff = end - start;
			Log.e("Encrypt TIME", diff + "");
			Log.e("Encrypt SPEED", (out.length() / diff) + "KB/s");
			randomValue = random.nextInt();
			Activity_Main.notification3.contentView.setTextViewText(R.id.status_textNS,
					"Encryption completed, File: " + out.getPath());
			Activity_Main.nm.notify(randomValue, Activity_Main.notification3);

		}
	}

	class DecryptThread implements Runnable {
		File in, out;
		String password;

		public DecryptThread(File in, File out, String password) {
			this.in = in;
			this.out = out;
			this.password = password;
		}

		@Override
		public void run() {
			long start = new Date().getTime();
			Looper.prepare();
			Aes aes = new Aes();

			decryptLoop(in, out, password);

			long end = new Date().getTime();
			long diff = end - start;
			Log.e("Decrypt Time", diff + "");
			Log.e("Decrypt Speed", (out.length() / diff) + "KB/s");
			randomValue = random.nextInt();
			Activity_Main.notification3.contentView.setTextViewText(R.id.status_textNS,
					"Decryption completed, File: " + out.getPath());
			Activity_Main.nm.notify(randomValue, Activity_Main.notification3);
		}
	}

	/**
	 * Decrypts each segment with Constants.key into the folder out, then, after the last one, asks
	 * the handler to decode that folder.
	 */
	class DecryptDecodeThread implements Runnable {

		File[] in;
		File out;
		int keys;

		public DecryptDecodeThread(File[] in, File out, int keys) {
			this.in = in;
			this.out = out;
			this.keys = keys;

		}

		@Override
		public void run() {
			long start = new Date().getTime();
			Looper.prepare();
			Aes aes = new Aes();
			try {
				keys = keys + 1;
				Log.w("Constants.key+keys", "" + keys);

				out.mkdirs(); // the decrypted segments go into this folder, which DecodeNew decodes
				for (int i = 0; i < in.length; i++) {
					File f = in[i];

					// decryptLoop reads what encryptLoop wrote: IV, salt, then the data under the
					// key derived from Constants.key, the password the encrypting combos use.
					System.out.println("decrypting part: " + i);
					// Only a trailing .enc is removed: movie.mp4.mcx3o8.enc becomes
					// movie.mp4.mcx3o8, the name DecodeNew parses.
					decryptLoop(f, new File(out, f.getName().replaceAll("\\.enc$", "")), Constants.key);

					Message msg = new Message();
					msg.what = AFTERDECRYPT_TODECODE;
					Bundle bundle = new Bundle();
					bundle.putString("file", out.getAbsolutePath());
					Log.e("", out.getAbsolutePath() + "");
					msg.setData(bundle);
					// Only the last iteration sends its message, so decoding starts after every
					// segment on this thread is decrypted.
					if (i == in.length - 1)
						handler.sendMessage(msg);

					keys = keys + 1;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			long end = new Date().getTime();
			long diff = end - start;
			Log.e("DecryptDecode Time", diff + "");
			Log.e("DecryptDecode Speed", (out.length() / diff) + "KB/s");
		}
	}

	/**
	 * Decrypts the parts in the given order and appends each plain part to out, giving one joined
	 * file.
	 */
	class DecryptJoinThread implements Runnable {

		File[] in;
		File out;
		int keys;

		public DecryptJoinThread(File[] in, File out, int keys) {
			this.in = in;
			this.out = out;
			this.keys = keys;

		}

		@Override
		public void run() {
			long start = new Date().getTime();
			Looper.prepare();
			Aes aes = new Aes();
			try {
				keys = keys + 1;
				Log.w("Constants.key+keys", "" + keys);

				FileOutputStream fos = new FileOutputStream(out);
				FileChannel destination = fos.getChannel();
				for (int i = 0; i < in.length; i++) {
					File f = in[i];

					// Each part is decrypted as encryptLoop wrote it (see DecryptDecodeThread),
					// then appended.
					System.out.println("decrypting part: " + i);
					// Every part decrypts to the same <out>.part file, which is read fully into
					// memory, deleted, and then written to the end of out.
					File part = decryptLoop(f, new File(out.getPath() + ".part"), Constants.key);
					FileInputStream fis = new FileInputStream(part);
					byte[] buffer = new byte[(int) part.length()];
					fis.read(buffer);
					fis.close();
					part.delete();

					ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
					destination.write(byteBuffer);

					keys = keys + 1;
				}
				destination.close();
				fos.close();

			} catch (Exception e) {
				e.printStackTrace();
			}

			long end = new Date().getTime();
			long diff = end - start;
			Log.e("DecryptJoin Time", diff + "");
			Log.e("DecryptJoin Speed", (out.length() / diff) + "KB/s");
		}
	}

	class EncodeThread implements Runnable {
		File file;
		boolean write;
		int next; // AFTERERASURE_TOZIP or AFTERERASURE_TOENCRYPT: the step after encoding, 0 for none

		public EncodeThread(File file, boolean write) {
			this(file, write, 0);
		}

		public EncodeThread(File file, boolean write, int next) {
			this.file = file;
			this.write = write;
			this.next = next;
		}

		@Override
		public void run() {
			// Encode finishes on this thread before any message is sent, so the next step sees
			// every segment file.
			Looper.prepare();
			Encode(file, write);
			// The folder of segments goes to the zip step; each segment to the encrypt step.
			File segments = new File(Constants.LocalPath, "ErasureCoding/" + file.getName());
			// With next 0 the array is empty and nothing is sent.
			File[] toSend = next == AFTERERASURE_TOZIP ? new File[] { segments }
					: next == AFTERERASURE_TOENCRYPT ? segments.listFiles() : new File[0];
			for (File f : toSend) {
				Message msg = new Message();
				msg.what = next;
				Bundle bundle = new Bundle();
				bundle.putString("file", f.getAbsolutePath());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Runs DecodeNew on the folder file on a new thread; with write false the decoded data stays
	 * in memory.
	 */
	class DecodeThread implements Runnable {
		File file;
		boolean write;

		public DecodeThread(File file, boolean write) {
			this.file = file;
			this.write = write;
		}

		@Override
		public void run() {
			Looper.prepare();
			DecodeNew(file, write);
		}
	}

	/**
	 * Runs Decode5 for one unzipped segment and its folder; the constructor takes the folder
	 * first.
	 */
	class DecodeThread2 implements Runnable {
		File file;
		File dir;

		public DecodeThread2(File dir, File file) {
			this.file = file;
			this.dir = dir;
		}

		@Override
		public void run() {
			Looper.prepare();
			Decode5(dir, file);
		}
	}

	/**
	 * Splits in into noFile fragments of equal size under dir, named <name>.split0 onward.
	 */
	class SplitEncrypt implements Runnable {

		File in;

		File[] out;
		String keys;
		int noFile;
		int lsize;
		String dir;

		public SplitEncrypt(File in, File[] out, String keys, int noFile, String dir) {
			this.in = in;
			this.out = out;
			this.keys = keys;
			this.noFile = noFile;
			lsize = (int) in.length();
			this.dir = dir;

		}

		@Override
		public void run() {
			Looper.prepare();
			Aes aes = new Aes();
			int s = lsize % noFile;
			System.out.println("s: " + s);
			// Example: 1,000 bytes in 16 fragments gives s = 8 and 62 bytes each, since 16 * 62 +
			// 8 = 1,000.
			int FRG_FSIZE = (lsize - s) / noFile;
			System.out.println("Fragment Size: " + FRG_FSIZE);
			System.out.println("File Size: " + lsize);
			System.out.println("noFilexFileSize + Remainder: " + ((noFile * FRG_FSIZE) + s));
			File[] fileFragments = new File[noFile];
			String[] ss = new String[noFile];
			FileChannel source1 = null;
			FileChannel destination1 = null;
			long startTime = new Date().getTime();
			try {
				byte[] key = keys.getBytes("UTF-8");

				MessageDigest sha = MessageDigest.getInstance("SHA-256");
				key = sha.digest(key);

				byte[] keyBytes = aes.getKeyBytes(asHex(key));
				byte[] keyBytes32 = aes.getKeyBytes32(asHex(key));

				byte[] bs = new byte[(int) in.length()];

				String sourceFName = in.getName();
				for (int i = 0; i < noFile; i++) {
					File destFile1 = new File(dir + "/" + sourceFName + ".split" + i);

					source1 = new FileInputStream(in).getChannel();
					destination1 = new FileOutputStream(destFile1).getChannel();
					if (i == 0) {
						destination1.transferFrom(source1, i * FRG_FSIZE, FRG_FSIZE);
					} else {
						source1.transferTo(i * FRG_FSIZE, FRG_FSIZE, destination1);
					}
					fileFragments[i] = destFile1;
					System.out.println(destFile1.length() + "," + destFile1.getAbsolutePath());
				}

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Error in Splitting" + e);
			} finally {
				try {
					// The s leftover bytes go onto the end of the last fragment through its
					// still-open channels, so in the example it holds 70 bytes.
					if (s != 0)
						source1.transferTo(noFile * FRG_FSIZE, s, destination1);
					if (source1 != null) {
						source1.close();
					}
					if (destination1 != null) {
						destination1.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			long endTime = new Date().getTime();
			long difference2 = endTime - startTime;
			Log.e("Split File", "TIME: " + difference2 + "ms");
			Log.e("Split File", "SPEED:" + in.length() / Math.max(difference2, 1) + "KB/s");

			showToast("split completed", Toast.LENGTH_SHORT);

		}
	}

	/**
	 * Runs splitEncryptFile on its own thread. Looper.prepare is needed because splitEncryptFile
	 * calls showToast from this thread.
	 */
	class SplitEncryptThread implements Runnable {

		File source;
		int lsize;
		int chunksize;
		String dir;

		public SplitEncryptThread(File source, int lsize, int chunksize, String dir) {
			this.source = source;
			this.lsize = lsize;
			this.chunksize = chunksize;
			this.dir = dir;
		}

		@Override
		public void run() {
			Looper.prepare();
			try {
				splitEncryptFile(source, (int) source.length(), chunksize, dir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs splitZipFile on its own thread; the Looper serves its showToast call.
	 */
	class SplitZipThread implements Runnable {

		File source;
		int lsize;
		int chunksize;
		String dir;

		public SplitZipThread(File source, int lsize, int chunksize, String dir) {
			this.source = source;
			this.lsize = lsize;
			this.chunksize = chunksize;
			this.dir = dir;
		}

		@Override
		public void run() {
			Looper.prepare();
			try {
				splitZipFile(source, (int) source.length(), chunksize, dir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs splitFile on its own thread; the Looper serves its showToast call. Both Split menu
	 * items pass upload false.
	 */
	class SplitThread implements Runnable {
		boolean upload;
		File source;
		int lsize;
		int chunksize;
		String dir;

		public SplitThread(boolean upload, File source, int lsize, int chunksize, String dir) {
			this.upload = upload;
			this.source = source;
			this.lsize = lsize;
			this.chunksize = chunksize;
			this.dir = dir;
		}

		@Override
		public void run() {
			Looper.prepare();
			try {
				splitFile(upload, source, (int) source.length(), chunksize, dir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs joinFile on its own thread; the Looper serves its showToast call.
	 */
	class JoinThread implements Runnable {

		File[] files;
		String name;
		String dir;

		public JoinThread(File[] files, String name, String dir) {
			this.files = files;
			this.name = name;
			this.dir = dir;
		}

		@Override
		public void run() {
			Looper.prepare();
			try {
				joinFile(files, name, dir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Holds one Box folder entry during the multi folder lookup.
	 */
	private class TreeListItem {
		public static final int TYPE_FILE = 1;
		public static final int TYPE_FOLDER = 2;
		public BoxFile file;
		public BoxFolder folder;
		public long id;
		public String name;
		public int type;
		public long updated;
	}

	/**
	 * Zips the paths in in into loc/out with Compress, posts a notification, then passes loc/out
	 * to the handler when next is set.
	 */
	class ZipThread implements Runnable {

		List<String> in;
		String out;
		String loc;
		int next; // AFTERZIP: the step after zipping, 0 for none

		public ZipThread(List<String> in, String out, String loc) {
			this(in, out, loc, 0);
		}

		public ZipThread(List<String> in, String out, String loc, int next) {
			this.in = in;
			this.out = out;
			this.loc = loc;
			this.next = next;
		}

		@Override
		public void run() {
			long start = new Date().getTime();
			Looper.prepare();
			Compress c = new Compress(in, out, loc);
			c.zip();
			long end = new Date().getTime();
			long diff = end - start;
			Log.e("Zip Time", diff + "");
			File f = new File(in.get(0));
			Log.e("Zip Speed", (f.length() / Math.max(diff, 1)) + "KB/s");
			randomValue = random.nextInt();
			Activity_Main.notification3.contentView.setTextViewText(R.id.status_textNS,
					"Compression completed, File: " + loc + "/" + out);
			Activity_Main.nm.notify(randomValue, Activity_Main.notification3);
			// next is AFTERZIP only for parts of the "8 Split + Compress + Encrypt" combo; 0 ends
			// the chain.
			if (next != 0) {
				Message msg = new Message();
				msg.what = next;
				Bundle bundle = new Bundle();
				bundle.putString("file", loc + "/" + out);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Unzips in into the folder out, then logs a speed based on the sizes of out's top-level
	 * entries and posts a notification.
	 */
	class UnZipThread implements Runnable {

		String in;
		String out;

		public UnZipThread(String in, String out) {
			this.in = in;
			this.out = out;
		}

		@Override
		public void run() {
			long start = new Date().getTime();
			Looper.prepare();
			Decompress d = new Decompress(in, out + "/"); // entry names are joined to the folder
			d.unzip();
			long end = new Date().getTime();
			long diff = end - start;
			Log.e("UnZip Time", diff + "");
			File f = new File(out);
			long size = 0;
			for (File ff : f.listFiles()) {
				size = size + ff.length();
			}
			Log.e("UnZip Speed", (size / Math.max(diff, 1)) + "KB/s");
			randomValue = random.nextInt();
			Activity_Main.notification3.contentView.setTextViewText(R.id.status_textNS,
					"Decompression completed, File: " + out);
			Activity_Main.nm.notify(randomValue, Activity_Main.notification3);
		}
	}

	/**
	 * Unzips every archive in the folder in. For archive indexes 3, 6 and so on, that is each
	 * CRS_Thresh-th one after the first, it sends the file produced to the handler for Decode5.
	 */
	class UnZipThread2 implements Runnable {

		String in;
		String out;

		public UnZipThread2(String in, String out) {
			this.in = in;
			this.out = out;
		}

		@Override
		public void run() {
			long start = new Date().getTime();
			Looper.prepare();
			File dir = new File(in);
			int count = 0;
			for (File f : dir.listFiles()) {
				Decompress d = new Decompress(f.getPath(), "");
				File ff = d.unzip();
				if (count != 0) {
					if (count % CRS_Thresh == 0) {
						Message msg = new Message();
						msg.what = AFTERUNZIP;
						Bundle bundle = new Bundle();
						bundle.putString("file", ff.getAbsolutePath());
						Log.e("", ff.getAbsolutePath() + "");
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}
				count++;
			}

			long end = new Date().getTime();
			long diff = end - start;
			Log.e("UnZip Time", diff + "");
			File f = new File(out);
			Log.e("UnZip Speed", (f.length() / Math.max(diff, 1)) + "KB/s");
		}
	}

	/**
	 * Unpacks a folder of split archives in part order and rebuilds the original file in out.
	 */
	class UnZipJoinThread implements Runnable {

		String in;
		String out;

		public UnZipJoinThread(String in, String out) {
			this.in = in;
			this.out = out;
		}

		@Override
		public void run() {
			Looper.prepare();
			// Each archive of in is unpacked into out, where the parts are joined. The part number
			// after ".split" decides what happens next.
			File dir = new File(in);
			File[] parts = partsOf(dir, ".zip");
			Arrays.sort(parts, new Util.CustomComparator5()); // <name>.splitN.zip in part order
			for (File f : parts) {
				Decompress d = new Decompress(f.getPath(), out + "/");
				File ff = d.unzip();
				// Example: movie.mp4.split2 gives s "2" and ori "movie.mp4".
				String s = ff.getName().substring(ff.getName().indexOf(".split") + 6);
				String ori = ff.getName().substring(0, ff.getName().indexOf(".split"));
				File fff = new File(ff.getParent(), ori);
				int i = Integer.parseInt(s);
				// Part 0 becomes the joined file by a rename. Each later part is appended at the
				// file's current size, which is why the archives are sorted first. Part files from
				// 1 on stay in out after being appended.
				if (i == 0) {
					ff.renameTo(new File(ff.getParent(), ori));
				} else {
					Log.e("part no", "" + s);
					Log.e("fff.size", fff.length() + fff.getName());
					Log.e("ff.size", ff.length() + ff.getName());

					FileChannel source = null;
					FileChannel dest = null;

					try {
						RandomAccessFile raf1 = new RandomAccessFile(fff, "rw");
						RandomAccessFile raf2 = new RandomAccessFile(ff, "rw");
						dest = raf1.getChannel();
						source = raf2.getChannel();
						Log.e("dest.size", dest.size() + "");
						Log.e("dest.position", dest.position() + "");
						Log.e("fff.size", fff.length() + "");
						// transferFrom at dest.size() appends: a 2 MiB joined file receives part 1
						// at offset 2,097,152.
						dest.transferFrom(source, dest.size(), ff.length());

					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (source != null) {
							try {
								source.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (dest != null) {
							try {
								dest.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

				}

			}
		}
	}

	/**
	 * Reloads currentPath when the refresh icon is tapped; does nothing before the first listing.
	 */
	public class RefreshClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (currentPath != null)
				changeDirectory(currentPath);
		}
	}

	/**
	 * A folder opens one level deeper and saves the scroll position for onKeyDown. A file shows
	 * its name in a toast and is then opened, or collected while multi select is on.
	 */
	private class ShortClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			File file = fileList.get(arg2);
			if (file != null) {
				if (file.isDirectory()) {
					level = level + 1;
					// The position is saved before changeDirectory replaces the rows.
					previousIndex = lv.getFirstVisiblePosition();
					changeDirectory(file);
				} else {
					String item_ext;
					try {
						// The extension is taken from the last dot of the full path; with no dot,
						// substring throws and the extension is empty.
						item_ext = file.toString();
						item_ext = item_ext.substring(item_ext.lastIndexOf("."), item_ext.length());
					} catch (IndexOutOfBoundsException e) {
						item_ext = "";
					}
					showToast("" + file.getName(), Toast.LENGTH_SHORT);
					// open the file, or collect it while multi select is on
					if (!multiSelect)
						ItemChooser(file, item_ext);
					else
						multiItems.add(file);
				}
			}

		}

	}

	/**
	 * Opens the single-file function dialog for the pressed row, folder or file. fileList indices
	 * match the rows because fillFile builds both together.
	 */
	private class LongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			File file = fileList.get(arg2);
			if (file != null)
				createFunctionDialog(file).show();
			else
				Log.i("LongClickListener", "onItemLongClick file == null");
			return false;
		}

	}

}
