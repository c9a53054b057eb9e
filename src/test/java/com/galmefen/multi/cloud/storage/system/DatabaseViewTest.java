package com.galmefen.multi.cloud.storage.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatabaseViewTest {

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

	@Test
	public void listsAddsCountsFiltersBrowsesAndDrops() {
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		rows.add(row("docs", "docs/", true));
		rows.add(row("a.txt", "docs/a.txt", false));
		SqlAdapter db = new SqlAdapter(RuntimeEnvironment.getApplication()).open();
		db.createMulti(rows);
		db.close();

		Activity_DatabaseView view = Robolectric.buildActivity(Activity_DatabaseView.class).setup().get();
		ListView list = view.getListView();
		assertEquals(2, list.getCount());

		shadowOf(view).clickMenuItem(Activity_DatabaseView.INSERT_ID);
		assertEquals(3, list.getCount());
		assertEquals("Note 1", name(list, 2));
		shadowOf(view).clickMenuItem(3);
		assertEquals("Total row counts: 3", ShadowToast.getTextOfLatestToast());

		list.performItemClick(null, 0, 0);
		assertEquals(1, list.getCount());
		assertEquals("a.txt", name(list, 0));
		view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(3, list.getCount());

		shadowOf(view).clickMenuItem(7);
		AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) filter.findViewById(0)).setText("cloud='dropbox'");
		filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UserDriver.idle();
		assertEquals(2, list.getCount());

		shadowOf(view).clickMenuItem(6);
		assertEquals("TODO SORT", ShadowToast.getTextOfLatestToast());

		shadowOf(view).clickMenuItem(2);
		assertEquals("Total rows deleted: 3", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getCount());
	}
}
