/*
 * Drives Activity_Main for the tests: the constructor wipes the local service folders, resets the
 * app's static login state and starts a fresh activity, and every later step ends by idling the
 * main looper so posted work and listener calls run. Login helpers go through the add-account
 * dialog in its fixed order, 0 Dropbox, 1 Box, 2 Google Drive, 3 SkyDrive, and each waits for that
 * service's size total in Constants to become non-zero. logInAll builds on logInDropboxAndBox, so
 * Dropbox and Box are always logged in first.
 */
package com.galmefen.multi.cloud.storage.system;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.box.androidlib.activities.BoxAuthentication;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app from its launcher activity as a user would, for the tests. */
class UserDriver {
	static final String GOOGLE_ACCOUNT = "user@gmail.com";

	/**
	 * Kept so tests can pause, stop and resume the same activity.
	 */
	final ActivityController<Activity_Main> controller;
	final Activity_Main activity;

	UserDriver() {
		// Deletes the whole store root, dot files such as issued token lists included, so no login
		// from an earlier test is still accepted.
		cloud.stubs.Store.delete(cloud.stubs.Store.root());
		// A new process: the app's statics as they start.
		Fragment_Main.dbLoggedIn = Fragment_Main.bLoggedIn = Fragment_Main.gLoggedIn = Fragment_Main.sLoggedIn = false;
		Activity_Main.G_DriveService = null;
		Activity_Main.BOX_AuthToken = null;
		Activity_Main.SKY_Client = null;
		// LocalPath is rebuilt from the current external storage folder, keeping the trailing
		// slash.
		Constants.LocalPath = android.os.Environment.getExternalStorageDirectory() + "/1_MULTI_CLOUD/";
		// New fragment objects for f1 and f3, so none left from an earlier test's activity is
		// reused.
		Activity_Main.f1 = new Fragment_Local();
		Activity_Main.f3 = new Fragment_Cloud();
		Constants.GOOGLE_ACCESS_TOKEN = null;
		controller = Robolectric.buildActivity(Activity_Main.class).setup();
		activity = controller.get();
		// Runs work posted while the activity was set up, before the test reads any view.
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, while AsyncTasks and workers finish. */
	static void waitFor(BooleanSupplier condition) {
		// Gives up after 20 seconds; between checks it idles the main looper and sleeps 20 ms so
		// background threads can progress.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting");
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle so callbacks posted just as the condition turned true have also run.
		idle();
	}

	ViewPager pager() {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	Fragment page(int position) {
		// The tag FragmentPagerAdapter gives its pages, built from the pager's id and the
		// position; a page not yet created is not found.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	Fragment_Main main() {
		return (Fragment_Main) page(2);
	}

	/** Picks an entry of the dialog on screen. */
	static void pick(int position) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		// A row view is made from the adapter and passed in, with the position used as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Leaves the app for a sign-in screen and comes back. */
	void pauseAndResume() {
		controller.pause().resume();
		idle();
	}

	/** Hands the result of the activity the app started last back to it. */
	void deliver(int resultCode, Intent data) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// receiveResult calls the activity's onActivityResult for the recorded request, with the
		// given code and data.
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		idle();
	}

	/** Logs Dropbox and Box in through the "Add Cloud Storage Accounts" dialog. */
	void logInDropboxAndBox() {
		Fragment_Main main = main();
		main.addCloudAccountDialog().show();
		// Dropbox's sign-in is played as leaving the app and coming back, then the driver waits on
		// size1total.
		pick(0);
		pauseAndResume();
		waitFor(() -> Constants.size1total > 0);

		main.addCloudAccountDialog().show();
		pick(1);
		ShadowActivity.IntentForResult box = shadowOf(activity).getNextStartedActivityForResult();
		// The Box sign-in activity is actually built from the app's intent, and its result code
		// and intent are handed back as if the user returned from it.
		Activity signIn = Robolectric.buildActivity(BoxAuthentication.class, box.intent).setup().get();
		shadowOf(activity).receiveResult(box.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
		pauseAndResume();
		waitFor(() -> Constants.size2total > 0);
	}

	/** Logs each of the four services in through the "Add Cloud Storage Accounts" dialog. */
	void logInAll() {
		logInDropboxAndBox();
		Fragment_Main main = main();
		// The Google account must exist in AccountManager before Google Drive is picked.
		shadowOf(AccountManager.get(activity)).addAccount(new Account(GOOGLE_ACCOUNT, "com.google"));
		main.addCloudAccountDialog().show();
		pick(2);
		deliver(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, GOOGLE_ACCOUNT));
		waitFor(() -> Constants.size3total > 0);

		main.addCloudAccountDialog().show();
		// SkyDrive needs no result handed back; the driver only waits on size4total.
		pick(3);
		waitFor(() -> Constants.size4total > 0);
	}

	/** Types text into the dialog on screen and presses its OK button. */
	static void answer(String text) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(0)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The bytes of a file, none when it is missing. */
	static byte[] read(File f) {
		try {
			// A read error also gives an empty array, so a caller cannot tell it from a missing or
			// empty file.
			return f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** Puts a sparse file of the given size into a stand-in store. */
	static File storeFile(String service, String path, long size) throws Exception {
		File f = new File(cloud.stubs.Store.service(service), path);
		f.getParentFile().mkdirs();
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			// setLength makes the file report the full size without writing its bytes; an existing
			// file is cut or grown to that size.
			raf.setLength(size);
		}
		return f;
	}
}
