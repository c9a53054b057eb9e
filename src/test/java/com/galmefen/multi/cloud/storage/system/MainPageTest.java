/*
 * Robolectric tests that drive the app through UserDriver and check what a user would see: pager
 * wrapping and the back key, action bar and menu items, logging the four accounts in and out,
 * refresh, the upload test, the preference screen, ratio computation and the account info screen.
 * Each test starts with a new UserDriver, which resets the app's statics and empties the local
 * service folders, then seeds files with storeFile so the quota figures are known in advance. The
 * expected figures assume 2 GiB per account, so a 1 GiB file shows as 50 percent and four accounts
 * add up to 8 GB.
 */
package com.galmefen.multi.cloud.storage.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	/**
	 * One gibibyte, 1073741824 bytes; seeded files are sized in it so the shown quotas come out in
	 * whole gigabytes.
	 */
	private static final long GIB = 1024L * 1024 * 1024;

	/**
	 * Reads a checkbox by view id; checkBox1 to checkBox4 are the logged-in marks of the accounts,
	 * in the order of the add-account dialog.
	 */
	private static boolean checked(Activity activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	/**
	 * The private preferences file named prefs, where the tests expect the app to keep its tokens,
	 * rates and ratios.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	@Test
	public void placeholderPagesWrapAndBackClimbsToTheMainPage() throws Exception {
		UserDriver app = new UserDriver();
		// Pages 0 and 4 only wrap: selecting 0 must land on 3 and selecting 4 on 1, and idle runs
		// the posted work before each check.
		app.pager().setCurrentItem(0);
		UserDriver.idle();
		assertEquals(3, app.pager().getCurrentItem());
		app.pager().setCurrentItem(4);
		UserDriver.idle();
		assertEquals(1, app.pager().getCurrentItem());

		// A folder named docs is made in external storage so the listing has a known entry to
		// open.
		File storage = android.os.Environment.getExternalStorageDirectory();
		new File(storage, "docs").mkdirs();
		// Menu item 10 of page 1 is expected to bring its listing to the storage root, where the
		// loop below looks for docs.
		app.page(1).onOptionsItemSelected(new RoboMenuItem(10));
		ListView list = (ListView) app.page(1).getView().findViewById(android.R.id.list);
		int docs = 0;
		// Each list item is a map whose name key holds the entry's name; the loop stops only when
		// docs is found, so that entry must be listed.
		while (!"docs".equals(((java.util.HashMap<?, ?>) list.getAdapter().getItem(docs)).get("name"))) {
			docs++;
		}
		// Clicking the entry opens the folder, and currentPath must then show its absolute path.
		list.performItemClick(null, docs, docs);
		TextView path = (TextView) app.page(1).getView().findViewById(R.id.currentPath);
		assertEquals(new File(storage, "docs").getAbsolutePath(), path.getText().toString());

		// The first back press goes up one folder inside page 1 rather than leaving the page.
		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both sides go through File, which drops a trailing separator, so a shown path ending in
		// a slash still matches.
		assertEquals(storage.getAbsolutePath(), new File(path.getText().toString()).getAbsolutePath());
		assertEquals(1, app.pager().getCurrentItem());
		// At the storage root, back leaves page 1 for the main page at position 2.
		app.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, app.pager().getCurrentItem());
	}

	@Test
	public void actionBarItemsOpenWifiPreferencesAndDatabase() {
		UserDriver app = new UserDriver();
		// A real MenuBuilder is filled by the activity's own onCreateOptionsMenu, so
		// performIdentifierAction reaches its item handling with the inflated items.
		MenuBuilder menu = new MenuBuilder(app.activity);
		app.activity.onCreateOptionsMenu(menu);

		menu.performIdentifierAction(R.id.action2, 0);
		// getNextStartedActivity takes started intents off the queue one at a time, so each check
		// sees only the intent of the item clicked just before it.
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app.activity).getNextStartedActivity().getAction());
		menu.performIdentifierAction(R.id.action4, 0);
		assertEquals(Activity_Preference.class.getName(),
				shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
		menu.performIdentifierAction(R.id.action5, 0);
		assertEquals(Activity_DatabaseView.class.getName(),
				shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accountsLogInWithTheirQuotaAndLogOutAgain() throws Exception {
		UserDriver app = new UserDriver();
		// 1 GiB is seeded in Dropbox before login so the figures below are known.
		UserDriver.storeFile("dropbox", "big.bin", GIB);
		app.logInAll();

		for (int id : new int[] { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4 }) {
			assertTrue(checked(app.activity, id));
		}
		// 1 GiB used of a 2 GiB plan gives 50 percent.
		assertEquals(50, ((ProgressBar) app.activity.findViewById(R.id.progressBar1)).getProgress());
		// Four accounts of 2 GB make 8; only the Dropbox file is used, so 1.
		assertEquals("Total Size : 1/8GB", ((TextView) app.activity.findViewById(R.id.textView1)).getText().toString());
		LinearLayout pane = (LinearLayout) app.activity.findViewById(R.id.pane);
		// With every account logged in, the pane's first child must be the pie chart view.
		assertTrue(pane.getChildAt(0) instanceof Fragment_Main.PieChartView);
		// Tokens saved by the logins; both must be gone after the logouts below.
		assertNotNull(prefs(app.activity).getString("ACCESS_KEY", null));
		assertNotNull(prefs(app.activity).getString("AUTH_TOKEN", null));

		Fragment_Main main = app.main();
		// Picking an account that is already logged in logs it out: entries 0, 1 and 3 must clear
		// checkBox1, checkBox2 and checkBox4, while entry 2, not picked, keeps its login.
		main.addCloudAccountDialog().show();
		UserDriver.pick(0);
		main.addCloudAccountDialog().show();
		UserDriver.pick(1);
		main.addCloudAccountDialog().show();
		UserDriver.pick(3);
		assertFalse(checked(app.activity, R.id.checkBox1));
		assertFalse(checked(app.activity, R.id.checkBox2));
		assertFalse(checked(app.activity, R.id.checkBox4));
		assertFalse(prefs(app.activity).contains("ACCESS_KEY"));
		assertFalse(prefs(app.activity).contains("AUTH_TOKEN"));
		// Box's saved folder id must be reset to 0, the root folder, rather than removed; the
		// default of -1 tells the two apart.
		assertEquals(0, prefs(app.activity).getLong("BOX_folderId", -1));
	}

	@Test
	public void dropboxSignInSurvivesLeavingTheApp() throws Exception {
		UserDriver app = new UserDriver();
		UserDriver.storeFile("dropbox", "big.bin", GIB);
		app.main().addCloudAccountDialog().show();
		UserDriver.pick(0);
		app.controller.pause().stop().start().resume(); // away on the sign-in screen and back
		// Unlike logInDropboxAndBox, which only pauses and resumes, the activity is also stopped
		// and restarted; the login must still finish, seen as Dropbox's total becoming non-zero.
		UserDriver.waitFor(() -> Constants.size1total > 0);
		assertTrue(checked(app.activity, R.id.checkBox1));
		assertEquals(50, ((ProgressBar) app.activity.findViewById(R.id.progressBar1)).getProgress());
	}

	@Test
	public void refreshClearsTheFiguresAndLogsInAgain() throws Exception {
		UserDriver app = new UserDriver();
		UserDriver.storeFile("box", "big.bin", GIB);
		app.logInAll();

		// imageView2 is the refresh control: the Box bar and checkbox must be cleared at once,
		// before any login runs again.
		app.activity.findViewById(R.id.imageView2).performClick();
		assertEquals(0, ((ProgressBar) app.activity.findViewById(R.id.progressBar2)).getProgress());
		assertFalse(checked(app.activity, R.id.checkBox2));

		// The refresh starts the Google account chooser for a result again, so the account is
		// handed back as a user pick would be.
		app.deliver(Activity.RESULT_OK, new Intent().putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME,
				UserDriver.GOOGLE_ACCOUNT));
		// Plays the return from a sign-in screen, as logInDropboxAndBox does after picking
		// Dropbox.
		app.pauseAndResume();
		UserDriver.waitFor(() -> checked(app.activity, R.id.checkBox1) && checked(app.activity, R.id.checkBox2)
				&& checked(app.activity, R.id.checkBox3) && checked(app.activity, R.id.checkBox4));
		// The Box file, 1 GiB of 2 GiB, must show as 50 percent again once the logins are redone.
		assertEquals(50, ((ProgressBar) app.activity.findViewById(R.id.progressBar2)).getProgress());
	}

	@Test
	public void uploadTestSendsTenMegabytesToEveryCloudAndStoresTheRates() throws Exception {
		UserDriver app = new UserDriver();
		app.logInAll();
		// The Box copy is expected in a folder named multi, which must exist first, since Box's
		// upload answers e_folder_id for a missing folder.
		new File(cloud.stubs.Store.service("box"), "multi").mkdirs();

		// Menu item 4 of the main page starts the upload test.
		app.main().onOptionsItemSelected(new RoboMenuItem(4));
		// 10 MiB, 10485760 bytes, the length each uploaded copy must have.
		long size = 10L * 1024 * 1024;
		File[] uploaded = { new File(cloud.stubs.Store.service("dropbox"), "testfile.bin"),
				new File(cloud.stubs.Store.service("box"), "multi/testfile.bin"),
				new File(cloud.stubs.Store.service("gdrive"), "testfile.bin"),
				new File(cloud.stubs.Store.service("skydrive"), "testfile.bin") };
		SharedPreferences prefs = prefs(app.activity);
		// The test waits on the four stored rates; once all keys exist, the uploaded files are
		// expected to be complete.
		UserDriver.waitFor(() -> prefs.contains("rate_DB") && prefs.contains("rate_B") && prefs.contains("rate_G")
				&& prefs.contains("rate_S"));
		for (File f : uploaded) {
			// The path is the failure message, naming the cloud whose copy came out short.
			assertEquals(f.getPath(), size, f.length());
		}
		assertTrue(prefs.getInt("rate_DB", 0) > 0);
		NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// At least three notifications must have been posted; the exact count is not pinned.
		assertTrue(shadowOf(nm).getAllNotifications().size() >= 3);
	}

	@Test
	public void settingsOpensThePreferences() {
		UserDriver app = new UserDriver();
		// Menu item 2 of the main page opens the preference screen.
		app.main().onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals(Activity_Preference.class.getName(),
				shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void preferencesClearOpenAndResetRatio() throws Exception {
		// Built only for its resets of statics, local folders and LocalPath; the preference screen
		// is started on its own below.
		new UserDriver();
		Activity_Preference pref = Robolectric.buildActivity(Activity_Preference.class).setup().get();
		// A split piece under LocalPath, so clearing has something to remove.
		new File(Constants.LocalPath, "Split/a").mkdirs();
		new File(Constants.LocalPath, "Split/a/a.split0").createNewFile();
		ListView list = pref.getListView();

		list.performItemClick(null, 0, 0);
		// Item 0 must remove LocalPath as a whole, not only its contents.
		assertFalse(new File(Constants.LocalPath).exists());
		list.performItemClick(null, 1, 1);
		assertEquals(Activity_UserInfo.class.getName(),
				shadowOf(pref).getNextStartedActivity().getComponent().getClassName());
		list.performItemClick(null, 2, 2);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(pref).getNextStartedActivity().getAction());

		// Non-zero values so a reset shows; the -1 defaults below tell a key reset to 0 apart from
		// one that was removed.
		prefs(pref).edit().putInt("rate_DB", 300).putInt("rate_S2", 9).putFloat("ratioG", 4).commit();
		list.performItemClick(null, 3, 3);
		assertEquals(0, prefs(pref).getInt("rate_DB", -1));
		assertEquals(0, prefs(pref).getInt("rate_S2", -1));
		assertEquals(0, prefs(pref).getFloat("ratioG", -1), 0);
	}

	@Test
	public void ratiosFromStoredRatesUnderACommaDecimalLocale() {
		// The default locale is saved and restored in finally, since setDefault changes it for the
		// whole JVM and so for later tests.
		Locale locale = Locale.getDefault();
		// Under Germany's locale, numbers formatted by default use a decimal comma; the ratios
		// must still come out as under a dot locale.
		Locale.setDefault(Locale.GERMANY);
		try {
			// The rates are written before the driver starts Activity_Main, which computes the
			// ratios at launch; the driver does not clear preferences.
			SharedPreferences stored = prefs(RuntimeEnvironment.getApplication());
			stored.edit().putInt("rate_DB", 1).putInt("rate_B", 2).commit(); // averages 0.33 and 0.67
			new UserDriver();
			// The ratios are kept in tenths: 0.33 rounds to 3 and 0.67 to 7, which add up to 10.
			assertEquals(3, stored.getFloat("ratioDB", -1), 0);
			assertEquals(7, stored.getFloat("ratioB", -1), 0);
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void userInfoShowsEveryAccountOrLeavesWhenNotLoggedIn() throws Exception {
		UserDriver app = new UserDriver();
		// Started before any login, so it must show a toast, start Activity_Main and finish
		// itself.
		Activity_UserInfo away = Robolectric.buildActivity(Activity_UserInfo.class).setup().get();
		assertEquals("You are not logged in.", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity_Main.class.getName(),
				shadowOf(away).getNextStartedActivity().getComponent().getClassName());
		assertTrue(away.isFinishing());

		// 2 GiB in Google Drive fills its 2 GiB plan, giving the 100 percent and 2/8GB below.
		UserDriver.storeFile("gdrive", "big.bin", 2 * GIB);
		app.logInAll();
		Activity_UserInfo info = Robolectric.buildActivity(Activity_UserInfo.class).setup().get();
		TextView total = (TextView) info.findViewById(R.id.totalSize);
		// The four info texts are filled by background work in any order, so all of them are
		// awaited before checking.
		UserDriver.waitFor(() -> ((TextView) info.findViewById(R.id.userInfoText4)).getText().toString().contains("quota")
				&& ((TextView) info.findViewById(R.id.userInfoText)).length() > 0
				&& ((TextView) info.findViewById(R.id.userInfoText3)).length() > 0
				&& ((TextView) info.findViewById(R.id.userInfoText2)).length() > 0);
		assertTrue(((TextView) info.findViewById(R.id.userInfoText)).getText().toString().contains("---Dropbox account---"));
		assertTrue(((TextView) info.findViewById(R.id.userInfoText2)).getText().toString().contains("---Box account---"));
		// 2 * GIB is 2147483648, the bytes used on Google Drive.
		assertTrue(((TextView) info.findViewById(R.id.userInfoText3)).getText().toString().contains("Used quota (bytes): " + 2 * GIB));
		assertEquals("Total Size : 2/8GB", total.getText().toString());
		assertEquals(100, ((ProgressBar) info.findViewById(R.id.ProgressBar3)).getProgress());
	}

	@Test
	public void userInfoWithGoogleDriveAndSkyDriveLoggedOutShowsTheOthersAndTheirTotal() throws Exception {
		UserDriver app = new UserDriver();
		UserDriver.storeFile("dropbox", "big.bin", GIB);
		app.logInDropboxAndBox();
		Activity_UserInfo info = Robolectric.buildActivity(Activity_UserInfo.class).setup().get();
		// Besides text2, it waits for the AsyncTask pool to have no active task, so nothing still
		// running could fill the fourth text after the checks.
		UserDriver.waitFor(() -> ((TextView) info.findViewById(R.id.userInfoText2)).length() > 0
				&& ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		assertTrue(((TextView) info.findViewById(R.id.userInfoText)).getText().toString().contains("---Dropbox account---"));
		// Two logged-in accounts of 2 GB make 4, with Dropbox's 1 GB used.
		assertEquals("Total Size : 1/4GB", ((TextView) info.findViewById(R.id.totalSize)).getText().toString());
		// Google Drive is not logged in, so its bar stays at 0 and the fourth account's text stays
		// empty.
		assertEquals(0, ((ProgressBar) info.findViewById(R.id.ProgressBar3)).getProgress());
		assertEquals(0, ((TextView) info.findViewById(R.id.userInfoText4)).length());
	}
}
