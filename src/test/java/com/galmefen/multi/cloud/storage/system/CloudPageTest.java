/*
 * Drives the page that lists every cloud, against stores seeded on disk. Before each test, every
 * store directory under Store.root() gets the same files, all clouds are logged in, and the pager
 * is moved to page 3. Tests act through the fragment's menu ids, its list's click and long-click
 * listeners, and the dialogs that UserDriver picks from or answers. They then poll with
 * UserDriver.waitFor for the asynchronous outcome: list rows, files under Constants.LocalPath, log
 * lines, toasts, notifications, or replies from the proxy on port 8888.
 */
package com.galmefen.multi.cloud.storage.system;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.ListView;

import cloud.stubs.Store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudPageTest {
	/**
	 * Parallel to CLOUDS: STORES[i] is the directory behind the cloud labelled CLOUDS[i], which
	 * the delete loop at the end relies on.
	 */
	private static final String[] STORES = { "dropbox", "box/multi", "gdrive", "skydrive" };
	private static final String[] CLOUDS = { "dropbox", "box", "google", "skydrive" };
	/** Rows at the top: testfile.bin and folder on each cloud, two split parts, notes.txt and "my clip#1.mp4". */
	private static final int TOP = 12;
	private UserDriver app;
	private Fragment_Cloud cloud;
	/**
	 * The content of every testfile.bin and of the clip; downloads, and the proxy's Content-Range,
	 * are checked against its 30000 bytes.
	 */
	private byte[] testBytes = new byte[30000];

	@Before
	public void logInAndFillTheClouds() throws Exception {
		app = new UserDriver();
		// Seeded, so the bytes are the same on every run.
		new Random(1).nextBytes(testBytes);
		for (String store : STORES) {
			File dir = new File(Store.root(), store);
			write(new File(dir, "testfile.bin"), testBytes);
			write(new File(dir, "folder/inner.txt"), "inner".getBytes());
			write(new File(dir, "folder/sub/deep.txt"), "deep".getBytes());
		}
		write(new File(Store.root(), "dropbox/v.mp4.split0"), new byte[10]);
		write(new File(Store.root(), "dropbox/v.mp4.split1"), new byte[20]);
		write(new File(Store.root(), "dropbox/notes.txt"), "notes".getBytes());
		write(new File(Store.root(), "dropbox/my clip#1.mp4"), testBytes);
		app.logInAll();
		app.pager().setCurrentItem(3);
		cloud = (Fragment_Cloud) app.page(3);
		// The listing arrives asynchronously, so a test starts only once all TOP rows (4 × 2 + 2 +
		// 1 + 1) are shown.
		UserDriver.waitFor(() -> names().size() == TOP);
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

	/** "cloud:name" of each row shown, from the listing or from the index. */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list().getCount(); i++) {
			Object item = list().getAdapter().getItem(i);
			// Rows read from the index come through a cursor adapter, whose getItem returns the
			// cursor already moved to row i. Listing rows are HashMaps instead.
			if (item instanceof Cursor) {
				Cursor c = (Cursor) item;
				names.add(c.getString(c.getColumnIndex("cloud")) + ":" + c.getString(c.getColumnIndex("name")));
			} else {
				names.add(row(i).get("cloud") + ":" + row(i).get("name"));
			}
		}
		return names;
	}

	private void longClick(String cloudName, String name, int option) {
		int at = position(cloudName, name);
		// Calls the listener directly, with no view and the position as id. option is the index
		// picked in the dialog that opens: here 0 opens, 1 streams, 2 downloads and 6 deletes.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, at, at);
		UserDriver.pick(option);
	}

	private static File local(String name) {
		return new File(Constants.LocalPath, name);
	}

	private int position(String cloudName, String name) {
		int at = names().indexOf(cloudName + ":" + name);
		// The failure message lists every row, so a missing row shows what was listed instead.
		assertTrue(cloudName + ":" + name + " in " + names(), at >= 0);
		return at;
	}

	@Test
	public void listsEveryCloudInOneListAndRefreshesWithoutDuplicates() {
		for (String c : CLOUDS) {
			position(c, "testfile.bin");
			position(c, "folder");
		}
		// imageView1 refreshes the listing. The count must come back to exactly TOP, so rows
		// appended to the old ones instead of replacing them would fail.
		cloud.getView().findViewById(R.id.imageView1).performClick();
		UserDriver.waitFor(() -> names().size() == TOP);
		assertEquals(TOP, names().size());
	}

	@Test
	public void opensAFolderOfEachCloudAndGoesBack() {
		for (String c : CLOUDS) {
			int at = position(c, "folder");
			list().performItemClick(null, at, at);
			UserDriver.waitFor(() -> names().contains(c + ":inner.txt") && names().contains(c + ":sub"));
			// Back from a folder must restore the top listing of every cloud, not only this
			// cloud's rows.
			cloud.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			UserDriver.waitFor(() -> names().size() == TOP);
		}
	}

	private List<Object> column(String key) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < list().getCount(); i++) {
			values.add(row(i).get(key));
		}
		return values;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void assertSorted(String key) {
		List values = column(key);
		List sorted = new ArrayList(values);
		// Sorts by natural order: Strings compare case-sensitively and Longs compare numerically.
		// Mixed types in one column would throw ClassCastException.
		java.util.Collections.sort(sorted);
		assertEquals(sorted, values);
	}

	private void sort(int by) {
		// Menu id 1 opens the sort dialog, and by is the index of the order picked.
		cloud.onOptionsItemSelected(new RoboMenuItem(1));
		UserDriver.pick(by);
	}

	@Test
	public void sortsByNameSizeDateTypeCloudAndFoldsParts() {
		sort(0);
		assertSorted("name");
		sort(1);
		assertSorted("size");
		List<String> bySize = names();
		sort(2);
		// For these files, date order is expected to equal size order.
		assertEquals(bySize, names());
		sort(3);
		assertSorted("type");
		sort(4);
		assertSorted("cloud");

		// Order 5 folds v.mp4.split0 and split1 into one row, so the 12 rows become 11.
		sort(5);
		assertEquals(TOP - 1, list().getCount());
		int folded = column("name").indexOf("v.mp4");
		assertEquals("SPLIT", row(folded).get("mode"));
		assertEquals(4000000L, row(folded).get("size")); // two parts
		// 4000000 / 1048576 = 3.8147, shown with two decimals as 3.81MB.
		assertEquals("3.81MB", row(folded).get("ssize"));
	}

	@Test
	public void searchLogsTheDropboxEntriesMatchingTheName() {
		cloud.onOptionsItemSelected(new RoboMenuItem(2));
		UserDriver.pick(0);
		UserDriver.answer("inner");
		// Polls the log for the match's name, size and path, joined by " , "; inner.txt holds 5
		// bytes.
		UserDriver.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.equals("inner.txt , 5 , /folder/inner.txt")));
	}

	@Test
	public void filterShowsTheIndexedRowsOfAWhereClause() {
		// Menu 6 writes the listed rows to the index. Menu 3 then shows the index rows matching
		// the typed SQL WHERE clause, here the two box rows.
		cloud.onOptionsItemSelected(new RoboMenuItem(6));
		cloud.onOptionsItemSelected(new RoboMenuItem(3));
		UserDriver.answer("cloud='box'");
		List<String> shown = names();
		java.util.Collections.sort(shown);
		assertEquals(Arrays.asList("box:folder", "box:testfile.bin"), shown);
		tap("box", "folder"); // a row read from the index, its rows listed from the cloud
		UserDriver.waitFor(() -> names().contains("box:inner.txt"));
		assertEquals(Arrays.asList("box:inner.txt", "box:sub"), sortedNames());
	}

	@Test
	public void multiSelectDownloadsTheTappedRows() {
		// Menu 5 enters selection mode, so taps select rows; pressing 5 again downloads the
		// selection.
		cloud.onOptionsItemSelected(new RoboMenuItem(5));
		for (String c : new String[] { "box", "skydrive" }) {
			int at = position(c, "testfile.bin");
			list().performItemClick(null, at, at);
		}
		int at = position("dropbox", "notes.txt");
		list().performItemClick(null, at, at);
		cloud.onOptionsItemSelected(new RoboMenuItem(5));
		// Both testfile.bin rows save to the same local name, so only the length is awaited.
		UserDriver.waitFor(() -> local("testfile.bin").length() == testBytes.length && local("notes.txt").length() == 5);
	}

	@Test
	public void getPartsDownloadsEveryRowWhoseNameHasTheText() {
		// Menu 7 asks for a text and downloads every row whose name contains it: both split parts,
		// and not testfile.bin.
		cloud.onOptionsItemSelected(new RoboMenuItem(7));
		UserDriver.answer("v.mp4");
		UserDriver.waitFor(() -> local("v.mp4.split0").length() == 10 && local("v.mp4.split1").length() == 20);
		assertFalse(local("testfile.bin").exists());
	}

	private void getAllFiles() {
		// Menu 8 lists the files inside every folder of every cloud; it is done once each cloud's
		// inner.txt and sub/deep.txt are shown.
		cloud.onOptionsItemSelected(new RoboMenuItem(8));
		UserDriver.waitFor(() -> {
			List<String> all = names();
			for (String c : CLOUDS) {
				if (!all.contains(c + ":inner.txt") || !all.contains(c + ":deep.txt")) {
					return false;
				}
			}
			return true;
		});
	}

	private void tap(String cloudName, String name) {
		int at = position(cloudName, name);
		list().performItemClick(null, at, at);
	}

	private List<String> sortedNames() {
		List<String> shown = names();
		java.util.Collections.sort(shown);
		return shown;
	}

	@Test
	public void getAllRowsActOnThemselvesAndRefreshShowsTheListing() {
		getAllFiles();
		// A nested row from get-all downloads by its own path: deep.txt, 4 bytes.
		longClick("dropbox", "deep.txt", 2);
		UserDriver.waitFor(() -> local("deep.txt").length() == 4);
		assertArrayEquals("deep".getBytes(), UserDriver.read(local("deep.txt")));
		cloud.getView().findViewById(R.id.imageView1).performClick();
		UserDriver.waitFor(() -> names().size() == TOP);
		// Refresh brings back the top listing, which holds no nested rows.
		assertFalse(names().contains("dropbox:deep.txt"));
	}

	@Test
	public void indexedFoldersListTheirOwnRowsTwoLevelsDownAndBackAndTheirRowsDownload() {
		getAllFiles();
		cloud.onOptionsItemSelected(new RoboMenuItem(6));
		// Menu 6 stores the get-all rows in the index, and menu 10 reloads the top listing.
		cloud.onOptionsItemSelected(new RoboMenuItem(10));
		UserDriver.waitFor(() -> names().size() == TOP);
		Store.delete(new File(Store.root(), "dropbox/folder/inner.txt")); // read from the index from here on

		tap("dropbox", "folder");
		assertEquals(Arrays.asList("dropbox:inner.txt", "dropbox:sub"), sortedNames());
		tap("dropbox", "sub");
		// Two levels down, sub shows only deep.txt. The file itself is still in the store, so it
		// downloads.
		assertEquals(Arrays.asList("dropbox:deep.txt"), names());
		longClick("dropbox", "deep.txt", 2);
		UserDriver.waitFor(() -> local("deep.txt").length() == 4);
		assertArrayEquals("deep".getBytes(), UserDriver.read(local("deep.txt")));

		cloud.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(Arrays.asList("dropbox:inner.txt", "dropbox:sub"), sortedNames());
		cloud.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The second back returns to the top listing of every cloud.
		assertTrue(names().contains("google:testfile.bin"));
		assertFalse(names().contains("dropbox:inner.txt"));
	}

	@Test
	public void showingThePageAgainListsEachFileOnce() {
		// Without it, box contributes neither of its two rows: TOP - 2 = 10.
		Store.delete(new File(Store.root(), "box/multi")); // Box lists nothing: three clouds reported
		cloud.onOptionsItemSelected(new RoboMenuItem(10));
		UserDriver.waitFor(() -> names().size() == TOP - 2);
		for (int i = 0; i < 2; i++) {
			app.pager().setCurrentItem(2);
			app.pager().setCurrentItem(3);
			// This is AsyncTask's shared pool. Waiting until nothing runs or is queued makes sure
			// every listing started by showing the page has finished before the rows are counted.
			ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			UserDriver.waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
			// Each return to the page must still show 10 rows, not a second copy appended to them.
			assertEquals(TOP - 2, names().size());
		}
	}

	@Test
	public void openDownloadsADropboxFileThenViewsIt() {
		// Drains the intents started earlier, so the next one read is the viewer.
		while (shadowOf(app.activity).getNextStartedActivity() != null) {
			// the sign-in screens started while logging in
		}
		longClick("dropbox", "notes.txt", 0);
		UserDriver.waitFor(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
		Intent view = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertArrayEquals("notes".getBytes(), UserDriver.read(local("notes.txt")));
	}

	/** The reply of the local proxy to one request. */
	private static String ask(String request) throws Exception {
		// A 10 s read timeout makes a silent proxy fail with SocketTimeoutException instead of
		// hanging.
		try (Socket socket = new Socket("127.0.0.1", 8888)) {
			socket.setSoTimeout(10000);
			socket.getOutputStream().write(request.getBytes("US-ASCII"));
			// The reply is read to end of stream. ISO-8859-1 maps each byte to one char, so
			// getBytes("ISO-8859-1") gives back the same body bytes.
			return new String(readAll(socket.getInputStream()), "ISO-8859-1");
		}
	}

	@Test
	public void streamServesTheDownloadOnTheLocalProxyFromTheRangeAsked() throws Exception {
		longClick("dropbox", "my clip#1.mp4", 1);
		UserDriver.waitFor(() -> local("my clip#1.mp4").length() == testBytes.length);
		// Streaming starts an activity for result whose intent carries the player's intent in
		// EXTRA_INTENT. Its data URI points at the proxy.
		Intent player = shadowOf(app.activity).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		// The encoded path keeps the space and # of the name escaped, so the request line stays
		// valid.
		String path = player.getData().getEncodedPath();
		// One connection is closed without a request, and one opened below asks for another path
		// and stays open. Neither may stop the proxy from answering the next requests.
		new Socket("127.0.0.1", 8888).close(); // no request
		Socket inFolder = new Socket("127.0.0.1", 8888);
		inFolder.getOutputStream().write("GET /sub/a.mp4 HTTP/1.1\r\n\r\n".getBytes("US-ASCII"));

		// The suffix range bytes=-500 is answered with 200 and the whole 30000 bytes.
		String whole = ask("GET " + path + " HTTP/1.1\r\nRange: bytes=-500\r\n\r\n");
		assertTrue(whole.startsWith("HTTP/1.1 200 OK"));
		assertArrayEquals(testBytes, whole.substring(whole.indexOf("\r\n\r\n") + 4).getBytes("ISO-8859-1"));

		String text = ask("GET " + path + " HTTP/1.1\r\nRange: bytes=1000-\r\n\r\n");
		assertTrue(text.startsWith("HTTP/1.1 206 Partial Content"));
		// From byte 1000 to the end is 30000 - 1000 = 29000 bytes, and the last index is 29999.
		assertTrue(text.contains("Content-Length: 29000\r\n") && text.contains("Content-Range: bytes 1000-29999/30000\r\n"));
		byte[] body = text.substring(text.indexOf("\r\n\r\n") + 4).getBytes("ISO-8859-1");
		assertArrayEquals(Arrays.copyOfRange(testBytes, 1000, testBytes.length), body);
		inFolder.close();
		// Returning from the player ends streaming.
		app.deliver(android.app.Activity.RESULT_OK, null);
		assertFalse(Fragment_Cloud.isStreaming);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Store.copy(in, out, null);
		return out.toByteArray();
	}

	@Test
	public void downloadTestFetchesEveryCloudsTestFile() throws Exception {
		// Menu 4 downloads each cloud's testfile.bin to a fixed local name per cloud.
		cloud.onOptionsItemSelected(new RoboMenuItem(4));
		for (String local : new String[] { "DBtest.bin", "BOXtest.bin", "GDRIVEtest.bin", "SKYtest.bin" }) {
			File f = new File(Constants.LocalPath, local);
			UserDriver.waitFor(() -> f.length() == testBytes.length);
			assertArrayEquals(testBytes, Files.readAllBytes(f.toPath()));
		}
		NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// At least one notification per cloud, 4 in all.
		UserDriver.waitFor(() -> shadowOf(nm).getAllNotifications().size() >= 4);
	}

	@Test
	public void storeDbWritesTheListedRows() {
		cloud.onOptionsItemSelected(new RoboMenuItem(6));
		SqlAdapter db = new SqlAdapter(RuntimeEnvironment.getApplication()).open();
		assertTrue(db.getCurrent() >= 10);
		// The clause is raw SQL. inner.txt is never in the top listing, so only skydrive's
		// testfile.bin row matches: a count of 1.
		assertEquals(1, db.fetchSomeNotes("name='inner.txt' OR (name='testfile.bin' AND cloud='skydrive')").getCount());
		db.close();
	}

	@Test
	public void aDownloadOrOpenThatFailsSaysSoAndTakesNoSpeedSample() {
		while (shadowOf(app.activity).getNextStartedActivity() != null) {
			// the sign-in screens started while logging in
		}
		// Removing the stored file makes the dropbox download fail.
		new File(Store.root(), "dropbox/testfile.bin").delete();
		longClick("dropbox", "testfile.bin", 2);
		UserDriver.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Download_DB failed"));

		NotificationManager nm = (NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		int notifications = shadowOf(nm).size();
		new File(Store.root(), "gdrive/testfile.bin").delete();
		longClick("google", "testfile.bin", 2);
		// The failed Google download is reported by a new notification, and no speed is saved
		// under rate_G2.
		UserDriver.waitFor(() -> shadowOf(nm).size() > notifications); // "Download failed: ..."
		assertEquals(0, Fragment_Main.Shared_Prefs.getInt("rate_G2", 0));

		// Opening a missing file (option 0) toasts the failure and starts no viewer.
		longClick("dropbox", "testfile.bin", 0);
		UserDriver.waitFor(() -> "Download failed, testfile.bin".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(app.activity).getNextStartedActivity());
	}

	@Test
	public void longClickDownloadsAndDeletesOnEachCloud() throws Exception {
		for (String c : CLOUDS) {
			longClick(c, "testfile.bin", 2);
			// Every cloud saves to the same local name, so the file is deleted before the next
			// cloud's download is awaited.
			File f = new File(Constants.LocalPath, "testfile.bin");
			UserDriver.waitFor(() -> f.length() == testBytes.length);
			f.delete();
		}
		for (int i = 0; i < STORES.length; i++) {
			// Option 6 deletes the stored file, which for CLOUDS[i] lives under STORES[i].
			longClick(CLOUDS[i], "testfile.bin", 6);
			File stored = new File(Store.root(), STORES[i] + "/testfile.bin");
			UserDriver.waitFor(() -> !stored.exists());
			assertFalse(stored.exists());
		}
	}
}
