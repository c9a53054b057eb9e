/*
 * Exercises the activity that browses the index, over rows written beforehand with
 * SqlAdapter.createMulti. Menu ids insert, count, filter, sort, delete, export and import; item
 * clicks open folder rows, and back goes up a level. Each outcome is read from the ListView's
 * adapter or from the latest toast or dialog.
 */
package com.galmefen.multi.cloud.storage.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatabaseViewTest {

	/**
	 * Builds a row in the map shape that createMulti takes. Folder globalpaths end in "/", and
	 * path is the globalpath with a leading "/".
	 */
	private static HashMap<String, Object> row(String name, String globalpath, boolean isdir) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("path", "/" + globalpath);
		map.put("size", 10L);
		map.put("type", isdir ? "folder" : "file");
		map.put("cloud_pic", R.drawable.dropbox);
		map.put("mode", "normal");
		map.put("cloud", "dropbox");
		map.put("pic", R.drawable.dir);
		map.put("id", 0L);
		map.put("ssize", "0.00MB");
		map.put("ischild", false);
		map.put("isdir", isdir);
		map.put("globalpath", globalpath);
		return map;
	}

	private static String name(ListView list, int position) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) list.getAdapter().getItem(position);
		return (String) map.get("name");
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(name(list, i));
		}
		return names;
	}

	@Test
	public void listsAddsCountsFiltersBrowsesAndDrops() {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		rows.add(row("docs", "docs/", true));
		rows.add(row("a.txt", "docs/a.txt", false));
		rows.add(row("sub", "docs/sub/", true));
		rows.add(row("b.txt", "docs/sub/b.txt", false));
		SqlAdapter db = new SqlAdapter(RuntimeEnvironment.getApplication()).open();
		db.createMulti(rows);
		db.close();

		Activity_DatabaseView view = Robolectric.buildActivity(Activity_DatabaseView.class).setup().get();
		ListView list = view.getListView();
		// All four seeded rows show at the top level, whatever folder they are in.
		assertEquals(4, list.getCount());

		shadowOf(view).clickMenuItem(Activity_DatabaseView.INSERT_ID);
		assertEquals(5, list.getCount());
		// The inserted row is appended last, at position 4.
		assertEquals("Note 1", name(list, 4));
		list.performItemClick(null, 4, 4); // a file row: nothing happens
		assertEquals(5, list.getCount());
		shadowOf(view).clickMenuItem(3);
		assertEquals("Total row counts: 5", ShadowToast.getTextOfLatestToast());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Opening docs/ shows only the rows directly inside it: a.txt and sub, not sub/b.txt.
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("a.txt", "sub"), names(list));
		for (int i = 0; i < 2; i++) { // down to docs/sub/ and back, twice
			list.performItemClick(null, 1, 1);
			assertEquals(Arrays.asList("b.txt"), names(list));
			// Back from sub returns to docs, not to the top.
			view.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertEquals(Arrays.asList("a.txt", "sub"), names(list));
		}
		// Back from docs shows every row again, the inserted one included.
		view.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(5, list.getCount());

		shadowOf(view).clickMenuItem(7);
		AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) filter.findViewById(0)).setText("cloud='dropbox'");
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UserDriver.idle();
		// Four rows match cloud='dropbox'; the inserted Note 1 row is the one left out.
		assertEquals(4, list.getCount());

		shadowOf(view).clickMenuItem(6);
		assertEquals("TODO SORT", ShadowToast.getTextOfLatestToast());

		shadowOf(view).clickMenuItem(2);
		// All 5 rows are deleted, and the list empties.
		assertEquals("Total rows deleted: 5", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
	}

	@Test
	public void exportsTheIndexAndImportsItBack() throws Exception {
		// The device's path of the app's database, under ANDROID_DATA, is the database Robolectric keeps.
		File device = new File(Environment.getDataDirectory(), "data/com.galmefen.multi.cloud.storage.system/databases/data");
		device.getParentFile().mkdirs();
		// Removes a link left by an earlier run, because createSymbolicLink fails when the path
		// already exists.
		device.delete();
		Files.createSymbolicLink(device.toPath(), RuntimeEnvironment.getApplication().getDatabasePath("data").toPath());
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		rows.add(row("docs", "docs/", true));
		rows.add(row("a.txt", "docs/a.txt", false));
		SqlAdapter db = new SqlAdapter(RuntimeEnvironment.getApplication()).open();
		db.createMulti(rows);
		db.close();

		ActivityController<Activity_DatabaseView> controller = Robolectric.buildActivity(Activity_DatabaseView.class).setup();
		Activity_DatabaseView view = controller.get();
		// Menu 4 exports the database as data.sqlite at the top of external storage.
		shadowOf(view).clickMenuItem(4);
		File exported = new File(Environment.getExternalStorageDirectory(), "data.sqlite");
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(exported.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The export holds the two seeded rows in table notes.
		assertEquals(2, copy.rawQuery("SELECT name FROM notes", null).getCount());
		copy.close();

		shadowOf(view).clickMenuItem(Activity_DatabaseView.INSERT_ID);
		assertEquals(3, view.getListView().getCount());
		// Menu 5 imports the export over the current data, so the inserted third row is gone.
		shadowOf(view).clickMenuItem(5);
		assertEquals(Arrays.asList("docs", "a.txt"), names(view.getListView()));
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A fresh activity built after this one is destroyed still lists the two imported rows, so
		// the import was stored in the database and not only shown.
		controller.pause().stop().destroy();

		view = Robolectric.buildActivity(Activity_DatabaseView.class).setup().get();
		assertEquals(Arrays.asList("docs", "a.txt"), names(view.getListView()));
	}
}
