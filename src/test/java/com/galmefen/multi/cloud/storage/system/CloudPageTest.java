package com.galmefen.multi.cloud.storage.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import cloud.stubs.Store;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class CloudPageTest {
	private static final String[] STORES = { "dropbox", "box/multi", "gdrive", "skydrive" };
	private UserDriver app;
	private Fragment_Cloud cloud;
	private byte[] testBytes = new byte[30000];

	@Before
	public void logInAndFillTheClouds() throws Exception {
		app = new UserDriver();
		new Random(1).nextBytes(testBytes);
		for (String store : STORES) {
			File dir = new File(Store.root(), store);
			write(new File(dir, "testfile.bin"), testBytes);
			write(new File(dir, "folder/inner.txt"), "inner".getBytes());
			new File(dir, "folder/sub").mkdirs();
		}
		write(new File(Store.root(), "dropbox/v.mp4.split0"), new byte[10]);
		write(new File(Store.root(), "dropbox/v.mp4.split1"), new byte[10]);
		app.logInAll();
		app.pager().setCurrentItem(3);
		cloud = (Fragment_Cloud) app.page(3);
		UserDriver.waitFor(() -> names().size() == 4 * 2 + 2);
	}

	private static void write(File f, byte[] bytes) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
	}

	private ListView list() {
		return (ListView) cloud.getView().findViewById(android.R.id.list);
	}

	private HashMap<?, ?> row(int i) {
		return (HashMap<?, ?>) list().getAdapter().getItem(i);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getCount(); i++) {
			names.add(row(i).get("cloud") + ":" + row(i).get("name"));
		}
		return names;
	}

	private int position(String cloudName, String name) {
		int at = names().indexOf(cloudName + ":" + name);
		assertTrue(cloudName + ":" + name + " in " + names(), at >= 0);
		return at;
	}

	@Test
	public void listsEveryCloudInOneListAndRefreshesWithoutDuplicates() {
		for (String c : new String[] { "dropbox", "box", "google", "skydrive" }) {
			position(c, "testfile.bin");
			position(c, "folder");
		}
		cloud.getView().findViewById(R.id.imageView1).performClick();
		UserDriver.waitFor(() -> names().size() == 10);
		assertEquals(10, names().size());
	}

	@Test
	public void opensAFolderOfEachCloudAndGoesBack() {
		for (String c : new String[] { "dropbox", "box", "google", "skydrive" }) {
			int at = position(c, "folder");
			list().performItemClick(null, at, at);
			UserDriver.waitFor(() -> names().contains(c + ":inner.txt") && names().contains(c + ":sub"));
			cloud.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			UserDriver.waitFor(() -> names().size() == 10);
		}
	}

	@Test
	public void sortsByCloud() {
		cloud.onOptionsItemSelected(new RoboMenuItem(1));
		UserDriver.pick(4);
		List<String> sorted = new ArrayList<String>(names());
		List<String> clouds = new ArrayList<String>();
		for (String n : sorted) {
			clouds.add(n.substring(0, n.indexOf(':')));
		}
		List<String> expected = new ArrayList<String>(clouds);
		java.util.Collections.sort(expected);
		assertEquals(expected, clouds);
	}

	@Test
	public void downloadTestFetchesEveryCloudsTestFile() throws Exception {
		cloud.onOptionsItemSelected(new RoboMenuItem(4));
		for (String local : new String[] { "DBtest.bin", "BOXtest.bin", "GDRIVEtest.bin", "SKYtest.bin" }) {
			File f = new File(Constants.LocalPath, local);
			UserDriver.waitFor(() -> f.length() == testBytes.length);
			assertArrayEquals(testBytes, Files.readAllBytes(f.toPath()));
		}
	}

	@Test
	public void storeDbWritesTheListedRows() {
		cloud.onOptionsItemSelected(new RoboMenuItem(6));
		SqlAdapter db = new SqlAdapter(RuntimeEnvironment.getApplication()).open();
		assertTrue(db.getCurrent() >= 10);
		assertEquals(1, db.fetchSomeNotes("name='inner.txt' OR (name='testfile.bin' AND cloud='skydrive')").getCount());
		db.close();
	}

	@Test
	public void longClickDownloadsAndDeletesOnEachCloud() throws Exception {
		for (String c : new String[] { "dropbox", "box", "google", "skydrive" }) {
			int at = position(c, "testfile.bin");
			list().getOnItemLongClickListener().onItemLongClick(list(), null, at, at);
			UserDriver.pick(2);
			File f = new File(Constants.LocalPath, "testfile.bin");
			UserDriver.waitFor(() -> f.length() == testBytes.length);
			f.delete();
		}
		for (int i = 0; i < STORES.length; i++) {
			String c = new String[] { "dropbox", "box", "google", "skydrive" }[i];
			int at = position(c, "testfile.bin");
			list().getOnItemLongClickListener().onItemLongClick(list(), null, at, at);
			UserDriver.pick(6);
			File stored = new File(Store.root(), STORES[i] + "/testfile.bin");
			UserDriver.waitFor(() -> !stored.exists());
			assertFalse(stored.exists());
		}
	}
}
